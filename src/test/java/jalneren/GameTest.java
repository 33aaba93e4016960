package jalneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

import util.Screen;

public class GameTest
{
	// colours of the placeholder images in res/jalneren
	private static final int PLAYER_RIGHT = 0x30D030;
	private static final int PLAYER_LEFT = 0x30C0D0;
	private static final int MINE = 0xA030C0;
	private static final int SPIKES = 0xB0B0B0;
	private static final int BLOOD = 0xC01818;
	private static final int WALL = 0x7A5230;
	private static final int BACKGROUND = 0x182038;
	
	private static final String AGAIN = "Press space to try again\n    Use the arrow keys";
	
	private Set<Integer> held = new HashSet<Integer>(); // keys the player holds down
	private int steps; // updates since the game started
	
	private Game game;
	private AppGameContainer container;
	private Screen screen;
	private int[] pixels;
	
	@Before
	public void start() throws Exception
	{
		game = new Game(Game.NAME);
		// Key state comes from the held set rather than a keyboard, so a test presses keys by
		// filling that set.
		final Input keys = new Input(Game.HEIGHT)
		{
			@Override
			public boolean isKeyDown(int code)
			{
				return held.contains(code);
			}
		};
		// The game reads its input through the container, so this override is what makes the held
		// keys reach update.
		container = new AppGameContainer(game, Game.WIDTH, Game.HEIGHT, false)
		{
			@Override
			public Input getInput()
			{
				return keys;
			}
		};
		// The display has to exist before init, as the container would have made it by then.
		screen = Screen.open(Game.WIDTH, Game.HEIGHT);
		game.init(container);
	}
	
	/**
	 * Plays ms milliseconds in the 5 ms updates that main's container makes, holding keys; when
	 * flying, up is tapped every half second from 300 ms on, which keeps the player off the spikes.
	 */
	private void play(int ms, boolean fly, Integer... keys) throws SlickException
	{
		// One update per 5 ms, so a remainder below 5 ms is dropped. Steps run on across calls and
		// only restart zeroes them.
		for(int i = 0; i < ms/5; i ++, steps ++)
		{
			// The set is rebuilt every update, so a tapped up key lasts exactly one 5 ms update.
			held.clear();
			held.addAll(Arrays.asList(keys));
			// Every 100 updates is every 500 ms, and remainder 60 puts the first tap at 300 ms.
			if(fly && steps % 100 == 60)
				held.add(Input.KEY_UP);
			game.update(container, 5);
		}
	}
	
	private void restart()
	{
		game.keyPressed(Input.KEY_SPACE, ' ');
		// Zeroing steps makes the flying taps start again 300 ms after the restart.
		steps = 0;
	}
	
	private void render() throws SlickException
	{
		screen.clear();
		game.render(container, screen);
		pixels = screen.pixels();
	}
	
	private int at(int x, int y)
	{
		// Pixels are stored row by row, so (x, y) sits at y*WIDTH + x.
		return pixels[y*Game.WIDTH + x];
	}
	
	/**
	 * The top-left corner of what shows in one colour, or null where nothing does.
	 */
	private Point find(int color)
	{
		// The scan goes row by row, so the match is the topmost row's leftmost pixel of that
		// colour.
		for(int i = 0; i < pixels.length; i ++)
		{
			if(pixels[i] == color)
				return new Point(i % Game.WIDTH, i/Game.WIDTH);
		}
		return null;
	}
	
	@Test
	public void startShowsTheSceneAndTheTimer() throws Exception
	{
		container.setIcons(new String[] {"res/icons/16.png", "res/icons/32.png"});
		render();
		assertEquals(Arrays.asList("Time: 0.000"), screen.strings);
		assertEquals(BACKGROUND, at(100, 100));
		assertEquals(WALL, at(10, 160));
		assertEquals(WALL, at(310, 160));
		assertEquals(SPIKES, at(160, 10));
		assertEquals(SPIKES, at(160, 310));
		assertEquals(new Point(144, 254), find(PLAYER_RIGHT));
		
		play(100, false);
		render();
		assertEquals(Arrays.asList("Time: 0.100"), screen.strings);
	}
	
	@Test
	public void controlsAreMirroredAndWallsStopThePlayer() throws Exception
	{
		play(300, true, Input.KEY_RIGHT);
		render();
		// Holding right shows the left-facing image and moves the player left.
		assertNull(find(PLAYER_RIGHT));
		assertTrue(find(PLAYER_LEFT).x < 144);
		play(700, true, Input.KEY_RIGHT);
		render();
		// Holding right longer only gets as far as x 31, where the wall stops the player.
		assertEquals(31, find(PLAYER_LEFT).x);
		
		play(1500, true, Input.KEY_LEFT);
		render();
		assertNull(find(PLAYER_LEFT));
		assertEquals(257, find(PLAYER_RIGHT).x);
		
		// with no key the sideways speed dies away
		play(200, true, Input.KEY_RIGHT);
		play(200, true);
		render();
		int x = find(PLAYER_LEFT).x;
		assertTrue(x < 257);
		play(100, true);
		render();
		assertEquals(x, find(PLAYER_LEFT).x);
		
		// up pushes the player down, against the pull
		int y = find(PLAYER_LEFT).y;
		play(50, false, Input.KEY_UP);
		render();
		assertTrue(find(PLAYER_LEFT).y > y);
	}
	
	@Test
	public void timerCountsAndTheWallSpeedsUpEachSecond() throws Exception
	{
		play(2500, true);
		render();
		assertEquals(Arrays.asList("Time: 2.500"), screen.strings);
		// Two whole seconds have passed, so 50 is divided by 1.1 twice, about 41.32.
		assertEquals(50/1.1/1.1, game.getWallSpeed(), 0.001);
	}
	
	@Test
	public void minesRiseKillAndDriftOff() throws Exception
	{
		// a mine in the player's way kills the player and is removed
		Platform mine = new Platform(game, 144);
		game.getPlatforms().add(mine);
		play(1900, true);
		render();
		assertEquals(MINE, at(160, 286));
		// The bound of 1000 updates makes a mine that never hits fail the assert instead of
		// hanging.
		for(int i = 0; i < 1000 && !mine.isDisposed(); i ++)
			play(5, true);
		assertFalse(game.getPlatforms().contains(mine));
		render();
		assertTrue(screen.strings.contains(AGAIN));
		assertEquals(BLOOD, at(160, 10));
		assertEquals(BLOOD, at(160, 310));
		
		// mines appear at the bottom edge at random and rise with the wall
		restart();
		// Waits at most 2000 updates, 10 seconds, for the first random mine.
		while(game.getPlatforms().isEmpty() && steps < 2000)
			play(5, true);
		mine = game.getPlatforms().get(0);
		assertTrue(mine.getX() >= -32 && mine.getX() < Game.WIDTH - 32);
		float y = mine.getY();
		assertTrue(y < Game.HEIGHT && y > Game.HEIGHT - 1);
		play(5, true);
		// Each 5 ms update raises a mine by 5/speed pixels, 0.1 at a speed of 50.
		assertEquals(y - 5/game.getWallSpeed(), mine.getY(), 0.0001);
		
		// and go once past the top, after the player's death too
		play(1000, false);
		for(int i = 0; i < 10000 && mine.getY() >= 0; i ++)
			play(5, false);
		assertTrue(mine.isDisposed());
		assertTrue(game.getPlatforms().isEmpty());
	}
	
	@Test
	public void spikesKillAndStopTheClock() throws Exception
	{
		play(800, false);
		render();
		assertTrue(screen.strings.contains(AGAIN));
		assertEquals(BLOOD, at(160, 10));
		assertEquals(SPIKES, at(160, 310));
		assertNull(find(PLAYER_RIGHT));
		String time = screen.strings.get(0);
		float speed = game.getWallSpeed();
		play(2000, false);
		render();
		assertEquals(time, screen.strings.get(0));
		// A zero tolerance checks that the speed is exactly frozen after death.
		assertEquals(speed, game.getWallSpeed(), 0);
		
		restart();
		// Holding up pushes the player down into the bottom spikes.
		play(100, false, Input.KEY_UP);
		render();
		assertTrue(screen.strings.contains(AGAIN));
		assertEquals(SPIKES, at(160, 10));
		assertEquals(BLOOD, at(160, 310));
	}
	
	@Test
	public void spaceRestartsOnlyAfterDeath() throws Exception
	{
		play(300, true);
		// Space while alive is ignored, so the timer keeps its 0.300.
		game.keyPressed(Input.KEY_SPACE, ' ');
		render();
		assertEquals("Time: 0.300", screen.strings.get(0));
		
		game.getPlatforms().add(new Platform(game, 40));
		play(1200, false);
		// Only space restarts; any other key leaves the death screen up.
		game.keyPressed(Input.KEY_A, 'a');
		render();
		assertTrue(screen.strings.contains(AGAIN));
		
		restart();
		render();
		assertEquals(Arrays.asList("Time: 0.000"), screen.strings);
		assertEquals(50, game.getWallSpeed(), 0);
		assertTrue(game.getPlatforms().isEmpty());
		assertEquals(new Point(144, 254), find(PLAYER_RIGHT));
	}
	
	@Test
	public void speedsAreCapped() throws Exception
	{
		// rising at 25, 50 pixels in 100 ms
		play(640, false);
		render();
		int y = find(PLAYER_RIGHT).y;
		play(100, false);
		render();
		assertEquals(y - 50, find(PLAYER_RIGHT).y);
		
		// restart only acts after death, so the player is first sent into the spikes.
		play(100, false); // into the top spikes
		restart();
		// sideways at 10 a time unit, 20 pixels in 100 ms, both ways
		play(300, true, Input.KEY_LEFT);
		render();
		int x = find(PLAYER_RIGHT).x;
		play(100, true, Input.KEY_LEFT);
		render();
		assertEquals(x + 20, find(PLAYER_RIGHT).x);
		// The first part of the 400 ms cancels the leftward speed, and the rest builds up to the
		// rightward cap.
		play(400, true, Input.KEY_RIGHT); // braking then speeding up
		render();
		x = find(PLAYER_LEFT).x;
		play(100, true, Input.KEY_RIGHT);
		render();
		assertEquals(x - 20, find(PLAYER_LEFT).x);
	}
}
