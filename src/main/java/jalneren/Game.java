package jalneren;

import java.util.ArrayList;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.BasicGame;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class Game extends BasicGame
{
	public static final String NAME = "jalneRen - by Sam Porter";
	
	// width and height of window
	public static final int WIDTH = 320;
	public static final int HEIGHT = 320;
	
	/**
	 * Starting divisors; reset copies them into spikeSpeed and wallSpeed, which are the values
	 * update actually divides by.
	 */
	private float SPIKE_SPEED = 10; // divisor for the spike movement, higher is slower
	private float WALL_SPEED = 50; // divisor for the wall movement, higher is slower
	
	private float spikeSpeed;
	private float wallSpeed;
	
	private Image up;
	private Image down;
	private Image upBlood;
	private Image downBlood;
	private Image left;
	private Image right;
	private Image background;
	private Image mine;
	
	/**
	 * Kept in [0, 32) by update, one tile height, so the repeating spike strip looks continuous
	 * without drawing more tiles.
	 */
	private float spikeOffset; // how much offset the spikes will make, adjusted every tick
	private float wallOffset; // how much offset the wall will make, adjusted every tick
	/**
	 * Milliseconds since the wall last sped up; cleared once it passes 1000.
	 */
	private float wallTime;
	/**
	 * Survival time in milliseconds, shown by render as seconds with three decimals, e.g. 12345
	 * gives "Time: 12.345".
	 */
	private long ms;
	/**
	 * Grows by delta/wallSpeed, so platforms spawn more often as the wall speeds up; a new
	 * platform appears once it passes 100.
	 */
	private float platformTime;
	
	private Player player;
	
	private float backgroundOffset; // how much offset the background will make, adjusted every tick
	
	private ArrayList<Platform> platforms; // contains all the platforms in the game

	public ArrayList<Platform> getPlatforms()
	{
		return platforms;
	}

	public float getWallSpeed()
	{
		return wallSpeed;
	}
	
	@Override
	public void render(GameContainer container, Graphics g) throws SlickException
	{
		// draw the background images and offset it according to its rules
		for(int i = 0; i < 2; i ++)
		{
			// Two stacked copies cover the screen while backgroundOffset runs from 0 to 320,
			// assuming the image is 320 tall like the window.
			background.draw(0, i*(background.getHeight()) - backgroundOffset);
		}
		
		// draw the walls and offset it according to its rules
		for(int i = 0; i < 11; i ++)
		{
			// Eleven tiles span 352 pixels, enough to fill the 320-pixel window at any offset
			// below 32.
			left.draw(0, i*left.getHeight() - wallOffset);
			right.draw(WIDTH - right.getWidth(), i*(right.getHeight()) - wallOffset);
		}
		
		// draw all the platforms
		for(Platform platform : platforms)
		{
			mine.draw(platform.getX(), platform.getY());
		}
		
		// draw the requested ammount of spikes
		for(int i = 0; i < 12; i ++)
		{
			// Starting at i - 1 puts one tile off the left edge, so sliding by up to 32 pixels
			// either way never leaves a gap; twelve tiles cover 384 pixels.
			if(player.isDead())
			{
				if(player.diedTop())
				{
					// spikes at top have blood
					upBlood.draw(((i - 1)*up.getWidth() - spikeOffset),0);
					// spikes at the bottom don't
					down.draw(((i - 1)*down.getWidth() + spikeOffset),HEIGHT - down.getHeight());
				}
				else if(player.diedBottom())
				{
					// spikes at top don't have blood
					up.draw(((i - 1)*(up.getWidth()) - spikeOffset),0);
					// spikes at the bottom do have blood
					downBlood.draw(((i - 1)*down.getWidth() + spikeOffset),HEIGHT - down.getHeight());
				}
				else
				{
					// everything has blood
					upBlood.draw(((i - 1)*up.getWidth() - spikeOffset),0);
					downBlood.draw(((i - 1)*down.getWidth() + spikeOffset),HEIGHT - down.getHeight());
				}
			}
			else
			{
				// everything is normal, and doesn't have blood
				up.draw(((i - 1)*up.getWidth() - spikeOffset),0);
				down.draw(((i - 1)*down.getWidth() + spikeOffset),HEIGHT - down.getHeight());
			}
		}
		
		player.render(container, g);
		// Clears any transform the player drawing may have left, so the timer text is drawn at the
		// real top-left corner.
		g.resetTransform();
		// draw the timer
		g.drawString(String.format("Time: %d.%03d", ms/1000, ms % 1000), 0, 0);
		if(player.isDead())
		{
			// draw the instructions when the player dies
			g.drawString("Press space to try again\n    Use the arrow keys", 50, 145);
		}
	}

	@Override
	public void keyPressed(int key, char c)
	{
		// Only space restarts, and only after death, so a live run cannot be reset by accident.
		if(player.isDead() && c == ' ')
			reset(); // press space to reset
		
	}


	@Override
	public void init(GameContainer container) throws SlickException
	{
		// make all the images and store them
		up = new Image("/res/jalneren/up.png", false, Image.FILTER_NEAREST);
		down = new Image("/res/jalneren/down.png", false, Image.FILTER_NEAREST);
		upBlood = new Image("/res/jalneren/upBlood.png", false, Image.FILTER_NEAREST);
		downBlood = new Image("/res/jalneren/downBlood.png", false, Image.FILTER_NEAREST);
		left = new Image("/res/jalneren/left.png", false, Image.FILTER_NEAREST);
		right = new Image("/res/jalneren/right.png", false, Image.FILTER_NEAREST);
		background = new Image("/res/jalneren/background.png", false, Image.FILTER_NEAREST);
		mine = new Image("/res/jalneren/mine.png", false, Image.FILTER_NEAREST);
		// Player must exist before reset, since reset calls player.reset.
		player = new Player(this);
		reset();
	}


	private void reset()
	{
		platformTime = 0;
		// A fresh list drops every platform from the previous run.
		platforms = new ArrayList<Platform>();
		
		ms = 0;
		wallTime = 0;
		
		// set initial speed to the defined speed
		spikeSpeed = SPIKE_SPEED;
		wallSpeed = WALL_SPEED;
		
		player.reset();
		
	}


	@Override
	public void update(GameContainer container, int delta) throws SlickException
	{

		// keeps the spike moving
		spikeOffset += delta/spikeSpeed;
		// keeps spike within its bounds
		spikeOffset %= 32;
		
		// keeps the wall moving
		wallOffset += delta/wallSpeed;
		// keeps wall within its bounds
		wallOffset %= 32;
		
		// keeps the background moving
		backgroundOffset += delta/wallSpeed;
		// keeps background within its bounds
		backgroundOffset %= 320;
		
		// The offsets above keep moving after death so the scene stays animated, but the timer,
		// speed-up and spawning stop.
		if(!player.isDead())
		{
			// update the timer and the counter until the wall speeds up
			ms += delta;
			wallTime += delta;
			
			// update the player
			player.update(container, delta);
			
			// adjust the wall speed every time wallTime is 1000
			if(wallTime > 1000)
			{
				wallTime = 0;
				// Dividing by 1.1 each second makes the wall about 10% faster each time; with no
				// lower limit it keeps getting faster for as long as the player lives.
				wallSpeed /= 1.1;
			}
			
			platformTime += delta/wallSpeed;
			
			if(platformTime > 100)
			{
				platformTime = 0;
				// Random x from -32 up to WIDTH - 32; the low end can be negative, and any value
				// left of 32 lies at least partly under the left wall.
				float x = (float) (Math.random()*WIDTH - 32);
				platforms.add(new Platform(this, x));
			}
			
		}

		// update the platforms
		ArrayList<Platform> removed = new ArrayList<Platform>();
		// Platforms keep updating after death, so they drift off and get removed.
		for(Platform platform : platforms)
		{
			platform.update(container, delta);
			
			if(platform.isDisposed()) // if a platform is disposed, it should be removed from the list
				removed.add(platform);
		}
		
		// because you can't modify an arraylist while looping through it, we have to make a temporary array and make sure it has all the disposed objects. This way, they are removed once the programs finishes looping through arraylists
		platforms.removeAll(removed);
	}
	
	public Game(String title)
	{
		super(title);
	}
	
	public static void main(String[] args) throws SlickException
	{
        AppGameContainer container = new AppGameContainer(new Game(Game.NAME), Game.WIDTH, Game.HEIGHT, false);
        container.setIcons(new String[] {"res/icons/16.png", "res/icons/32.png"});
        container.setVerbose(true);
        container.setShowFPS(false);
        container.setAlwaysRender(true);
        container.setSmoothDeltas(true);
        container.setMaximumLogicUpdateInterval(5);
        container.setVSync(true);
        container.start();
	}

}
