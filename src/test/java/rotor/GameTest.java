/*
 * Drives rotor's Game through a real container and the recording Screen. render reads the recorded
 * tinted images back into a grid by column and row, plus the ball held in the middle. turn plays
 * one update and keeps its own copy of the arm angle, spin count and speed, so point can aim the
 * arm at a column before click grabs or places a ball. arm, divisor and spins must only change
 * through turn, or point and wave fall out of step with the game.
 */
package rotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;

import util.Screen;

public class GameTest
{
	// colours of the placeholder images in res/rotor
	private static final int INTRO = 0x205030;
	private static final int GAME_OVER = 0x602020;
	
	private static final String INTRO_TEXT = "Click to grab and move balls\ntry to make stacks of 3";
	private static final String TRY_AGAIN = "Click to try again!";
	private static final double TURN = Math.PI*2;
	private static final double STEP = TURN/Game.GRID_LENGTH; // angle from one column to the next
	
	private Game game;
	private AppGameContainer container;
	private Screen screen;
	
	// the balls that render shows, by column and row, and the one in the middle
	private Color[][] grid;
	private Color held;
	
	// where the arm is, kept by the same sums as update
	private double arm;
	/**
	 * Milliseconds per radian: a delta divided by it gives the radians the arm moves, and it drops
	 * by RADAR_OFFTIME every NEW_BALLS_TIME spins.
	 */
	private float divisor = Game.DEFAULT_RADAR_TIME;
	private int spins;
	
	@Before
	public void start() throws Exception
	{
		game = new Game(Game.NAME);
		container = new AppGameContainer(game, Game.WIDTH, Game.HEIGHT, false);
		screen = Screen.open(Game.WIDTH, Game.HEIGHT);
		game.init(container);
	}
	
	private void render() throws SlickException
	{
		screen.clear();
		game.render(container, screen);
		grid = new Color[Game.GRID_LENGTH][Game.GRID_HEIGHT];
		held = null;
		for(int i = 0; i < screen.tints.size(); i ++)
		{
			// Offsets from the screen centre; a ball within one pixel of it is the held one.
			double x = screen.centres.get(i)[0] - Game.WIDTH/2;
			double y = screen.centres.get(i)[1] - Game.HEIGHT/2;
			double radius = Math.hypot(x, y);
			if(radius < 1)
				held = screen.tints.get(i);
			else
			{
				// atan2 gives an angle from -π to π, so GRID_LENGTH is added before the modulo to
				// keep the column non-negative: an angle of -STEP gives -1 + GRID_LENGTH, the last
				// column. Row 0 lies at radius MAX_OFFSET and each row is WIDTH/16 nearer the
				// centre.
				int column = (int) Math.round(Math.atan2(y, x)/STEP + Game.GRID_LENGTH) % Game.GRID_LENGTH;
				grid[column][(int) Math.round((Game.MAX_OFFSET - radius)/(Game.WIDTH/16))] = screen.tints.get(i);
			}
		}
	}
	
	private int at(int x, int y)
	{
		return screen.pixels()[y*Game.WIDTH + x];
	}
	
	private void click() throws SlickException
	{
		// Button 0 at the screen centre; the tests use it to start, grab, place and retry.
		game.mousePressed(0, Game.WIDTH/2, Game.HEIGHT/2);
	}
	
	/**
	 * Turns the arm on by angle through one update, as the game loop would.
	 */
	private void turn(double angle) throws SlickException
	{
		// Rounding up means the arm never turns less than asked, and arm then advances by the
		// rounded delta actually played rather than by angle.
		int delta = (int) Math.ceil(angle*divisor);
		game.update(container, delta);
		arm += delta/divisor;
		// Wrapping past a full turn counts one spin, mirroring the game's wave countdown.
		if(arm > TURN)
		{
			arm %= TURN;
			if(++ spins % Game.NEW_BALLS_TIME == 0)
				divisor -= Game.RADAR_OFFTIME;
		}
	}
	
	private void point(int column) throws SlickException
	{
		// Angle from the arm forward to the column, kept in [-STEP/2, TURN - STEP/2). Java's % can
		// be negative, so TURN is added first. A small negative angle means the ceil in turn left
		// the arm just past the column, and max turns that into a zero delta.
		double angle = ((column*STEP - arm) % TURN + TURN + STEP/2) % TURN - STEP/2;
		turn(Math.max(0, angle));
	}
	
	private void wave() throws SlickException
	{
		// Plays whole turns until spins reaches the next multiple of NEW_BALLS_TIME, which brings
		// on a wave.
		for(int i = spins % Game.NEW_BALLS_TIME; i < Game.NEW_BALLS_TIME; i ++)
			turn(TURN);
	}
	
	private int score()
	{
		for(String string : screen.strings)
		{
			if(string.startsWith("Score: "))
				return Integer.parseInt(string.substring(7));
		}
		// -1 when no score is drawn, as on the intro and game over screens.
		return -1;
	}
	
	/**
	 * How many balls a column holds.
	 */
	private int height(int column)
	{
		int height = 0;
		// Counts rows from 0 outward up to the first empty cell.
		while(height < Game.GRID_HEIGHT && grid[column][height] != null)
			height ++;
		return height;
	}
	
	@Test
	public void introWaitsForAClickThatStartsAGame() throws Exception
	{
		render();
		assertTrue(screen.strings.contains(INTRO_TEXT));
		assertEquals(INTRO, at(Game.WIDTH/2, 200));
		assertTrue(screen.tints.isEmpty());
		game.update(container, 1000); // the radar waits
		
		click();
		render();
		assertFalse(screen.strings.contains(INTRO_TEXT));
		assertEquals(0, score());
		assertTrue(screen.strings.contains("Spins until \nnext wave: 5"));
		assertEquals(Game.GRID_LENGTH, screen.tints.size());
		for(int column = 0; column < Game.GRID_LENGTH; column ++)
			assertNotNull(grid[column][0]);
		
		// the arm is still at column 0
		Color first = grid[0][0];
		click();
		render();
		assertEquals(first, held);
		assertNull(grid[0][0]);
	}
	
	@Test
	public void spinsCountDownToAWaveThatSpeedsUpTheRadar() throws Exception
	{
		click();
		render();
		Color[] outer = new Color[Game.GRID_LENGTH];
		for(int column = 0; column < Game.GRID_LENGTH; column ++)
			outer[column] = grid[column][0];
		turn(TURN);
		render();
		assertTrue(screen.strings.contains("Spins until \nnext wave: 4"));
		
		wave();
		render();
		assertTrue(screen.strings.contains("Spins until \nnext wave: 5"));
		for(int column = 0; column < Game.GRID_LENGTH; column ++)
		{
			assertEquals(outer[column], grid[column][1]);
			assertNotNull(grid[column][0]);
		}
		
		// a turn now takes RADAR_OFFTIME less per radian
		game.update(container, (int) (TURN*(Game.DEFAULT_RADAR_TIME - Game.RADAR_OFFTIME/2)));
		render();
		assertTrue(screen.strings.contains("Spins until \nnext wave: 4"));
	}
	
	@Test
	public void clicksGrabTheInnermostBallAndPlaceItOutermost() throws Exception
	{
		click();
		render();
		Color ball = grid[3][0];
		point(3);
		click();
		render();
		assertEquals(ball, held);
		assertNull(grid[3][0]);
		
		// onto a column of another colour
		int to = 4;
		// Finds a column whose outer ball has another colour, so the placed ball lands on a
		// different colour.
		while(grid[to][0].equals(ball))
			to ++;
		point(to);
		click();
		render();
		assertNull(held);
		assertEquals(ball, grid[to][1]);
		
		// the next click takes back the innermost
		click();
		render();
		assertEquals(ball, held);
		assertEquals(1, height(to));
	}
	
	@Test
	public void threeOfAColourInAColumnClear() throws Exception
	{
		click();
		render();
		// three columns whose balls have one colour
		int[] columns = null;
		// Finds the first colour that the outer balls of three columns share.
		for(int first = 0; first < Game.GRID_LENGTH && columns == null; first ++)
		{
			int[] found = new int[3];
			int count = 0;
			for(int column = first; column < Game.GRID_LENGTH && count < 3; column ++)
			{
				if(grid[column][0].equals(grid[first][0]))
					found[count ++] = column;
			}
			if(count == 3)
				columns = found;
		}
		assertNotNull(columns);
		
		// Moves the balls of the second and third columns onto the first, making a stack of three.
		for(int i = 1; i < 3; i ++)
		{
			point(columns[i]);
			click();
			point(columns[0]);
			click();
		}
		render();
		assertEquals(0, height(columns[0]));
		assertEquals(100, score());
	}
	
	@Test
	public void placingOnAFullColumnEndsTheGameAndAClickRetries() throws Exception
	{
		click();
		for(int i = 0; i < 5; i ++)
			wave();
		render();
		int score = score();
		int full = 0;
		// Five waves fill at least one column, which the next test checks.
		while(height(full) < Game.GRID_HEIGHT)
			full ++;
		// Searches onward from the full column, wrapping around, for one with a ball to take.
		int from = (full + 1) % Game.GRID_LENGTH;
		while(height(from) == 0)
			from = (from + 1) % Game.GRID_LENGTH;
		point(from);
		click();
		point(full);
		click();
		render();
		assertEquals(GAME_OVER, at(Game.WIDTH/2, 200));
		assertTrue(screen.strings.contains("Final score: " + score));
		assertTrue(screen.strings.contains(TRY_AGAIN));
		game.update(container, 1000); // the radar has stopped
		
		click();
		render();
		assertFalse(screen.strings.contains(TRY_AGAIN));
		assertEquals(0, score());
		assertEquals(Game.GRID_LENGTH, screen.tints.size());
		// the arm still points at the full column
		Color ball = grid[full][0];
		click();
		render();
		assertEquals(ball, held);
	}
	
	@Test
	public void aWaveOnAFullColumnEndsTheGame() throws Exception
	{
		click();
		for(int i = 0; i < 5; i ++)
			wave();
		render();
		assertFalse(screen.strings.contains(TRY_AGAIN));
		boolean full = false;
		for(int column = 0; column < Game.GRID_LENGTH; column ++)
			full |= height(column) == Game.GRID_HEIGHT;
		assertTrue(full);
		wave();
		render();
		assertTrue(screen.strings.contains(TRY_AGAIN));
	}
}
