package util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.opengl.renderer.Renderer;

/**
 * Test helper: the one GL display of the test run, and a Graphics that records the text and the
 * tinted images that a game's render draws on it.
 */
public class Screen extends Graphics
{
	public final List<String> strings = new ArrayList<String>();
	public final List<float[]> centres = new ArrayList<float[]>(); // centre of each tinted image
	public final List<Color> tints = new ArrayList<Color>();
	
	/**
	 * Creates the display on first use, at the size that the game's container has set, and sets
	 * up its view as the container does before init.
	 */
	public static Screen open(int width, int height) throws Exception
	{
		// The display is created once per run, and later tests reuse it.
		if(!Display.isCreated())
			Display.create();
		// The view is set up on every call, so it always matches the size given.
		Renderer.get().initDisplay(width, height);
		Renderer.get().enterOrtho(width, height);
		return new Screen(width, height);
	}
	
	private Screen(int width, int height)
	{
		super(width, height);
	}
	
	public void clear()
	{
		strings.clear();
		centres.clear();
		tints.clear();
	}
	
	@Override
	public void drawString(String str, float x, float y)
	{
		strings.add(str);
		// The text is recorded and still drawn, so pixel reads include it.
		super.drawString(str, x, y);
	}
	
	@Override
	public void drawImage(Image image, float x, float y, Color col)
	{
		// Only this tinted overload is recorded. The centre comes from the image's own width and
		// height.
		centres.add(new float[] {x + image.getWidth()/2, y + image.getHeight()/2});
		tints.add(col);
		super.drawImage(image, x, y, col);
	}
	
	/**
	 * Reads what has been drawn, as RGB values row by row from the top-left corner.
	 */
	public int[] pixels()
	{
		ByteBuffer buffer = BufferUtils.createByteBuffer(screenWidth*screenHeight*3);
		GL11.glReadPixels(0, 0, screenWidth, screenHeight, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, buffer);
		int[] pixels = new int[screenWidth*screenHeight];
		for(int i = 0; i < pixels.length; i ++)
		{
			// GL counts rows from the bottom
			int row = screenHeight - 1 - i/screenWidth;
			// Masking with 0xFF stops Java's signed bytes from spreading sign bits. The result is
			// packed 0xRRGGBB, matching the test colours.
			pixels[row*screenWidth + i % screenWidth] = (buffer.get(i*3) & 0xFF) << 16 | (buffer.get(i*3 + 1) & 0xFF) << 8 | (buffer.get(i*3 + 2) & 0xFF);
		}
		return pixels;
	}
}
