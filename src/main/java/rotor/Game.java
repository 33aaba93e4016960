package rotor;

import java.util.ArrayList;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.BasicGame;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.util.FastTrig;

public class Game extends BasicGame
{
	public static final String NAME = "Radar - by Sam Porter";
	
	private Image ball;
	private Image background;
	private Image gameover;
	private Image introImage;
	
	private Sound baap;
	private Sound bip;
	private Sound boom;
	private Sound boop;
	private Sound bop;
	private Sound plop;
	
	private int[][] grid;
	public static final int EMPTY = -1;
	
	
	public static final int GRID_LENGTH = 16;
	public static final int GRID_HEIGHT = 6;
	public static final int WIDTH = 480;
	public static final int HEIGHT = 480;
	
	/**
	 * Radius in pixels of the outermost ball ring (row 0); each higher row is 30 pixels (WIDTH/16)
	 * closer to the centre.
	 */
	public static final int MAX_OFFSET = 223;
	public static final int MIN_OFFSET = 30;
	public static final int ARROW_LENGTH = MAX_OFFSET + 13;
	
	public static final int COMBO_LENGTH = 3;
	/**
	 * Full arrow turns between new waves of balls.
	 */
	public static final int NEW_BALLS_TIME = 5;
	public static final float DEFAULT_RADAR_TIME = 1000.0f;
	/**
	 * Taken off speedDivisor every wave, so the radar speeds up, until the divisor is down to
	 * RADAR_OFFTIME after 19 waves.
	 */
	public static final float RADAR_OFFTIME = 50.0f;
	
	/**
	 * True when the next click picks up a ball and false when it places the held ball.
	 */
	private boolean sucking;
	private boolean intro;
	
	private double arrowRotation;
	private double arrowX;
	private double arrowY;
	
	private float speedDivisor;
	
	private int score;
	private int turnsLeft;
	
	private int currentBall;
	
	private boolean gameOver;

	/**
	 * Colours 0 to 7 match the values dealt by Math.round(random*7); anything else draws black.
	 */
	private Color getColor(int color)
	{
		switch(color)
		{
		case 0:
			return Color.green;
		case 1:
			return Color.blue;
		case 2:
			return Color.cyan;
		case 3:
			return Color.magenta;
		case 4:
			return Color.orange;
		case 5:
			return Color.white;
		case 6:
			return Color.red;
		case 7:
			return Color.yellow;
		default:
			return Color.black;
		}
	}
	
	@Override
	public void render(GameContainer container, Graphics g) throws SlickException
	{
		background.draw(0, 0);
		g.setAntiAlias(true);
		
		g.setColor(Color.white); // set the color to white
		for(int i = 1; i < 6; i ++)
		{
			g.drawOval(i*(WIDTH/16), i*(HEIGHT/16), WIDTH - i*2*(WIDTH/16), HEIGHT - i*2*(HEIGHT/16));
		}
		
		g.setColor(Color.white); // set the color to white
		for(int i = 0; i < GRID_LENGTH; i ++)
		{
			// The half-step offset puts the dividing lines between columns, so each ball sits in
			// the middle of its wedge.
			double rot = (i - 0.5f)*((Math.PI*2)/GRID_LENGTH);
			int x = (int) (FastTrig.cos(rot)*ARROW_LENGTH + WIDTH/2);
			int y = (int) (FastTrig.sin(rot)*ARROW_LENGTH + HEIGHT/2);
			g.drawLine(WIDTH/2, HEIGHT/2, x, y);
		}
		
		if(!intro)
		{
			g.setAntiAlias(true);
			for(int column = 0; column < grid.length; column ++)
			{
				int[] sub = grid[column];
				for(int row = 0; row < sub.length; row ++)
				{
					if(grid[column][row] != EMPTY)
					{
						double angle = (Math.PI*2)/GRID_LENGTH*column; // calculate the on screen angle vector
						// Row 0 is on the outer ring and each row moves 30 pixels inward.
						double x = FastTrig.cos(angle)*((MAX_OFFSET) - row*(WIDTH/16)) + WIDTH/2; // calculate x/y of the current column and row
						double y = FastTrig.sin(angle)*((MAX_OFFSET) - row*(HEIGHT/16)) + HEIGHT/2;
						g.setAntiAlias(false);
						g.drawImage(ball, (float) x - ball.getWidth()/2, (float)y - ball.getHeight()/2, getColor(grid[column][row]));
						g.setAntiAlias(true);
					}
				}
			}
			
			g.setColor(Color.white); // set the color to white (again)
			g.setLineWidth(2);
			g.drawLine(WIDTH/2, HEIGHT/2, (float) arrowX, (float) arrowY); // draw the arrow
			
			if(currentBall != EMPTY) // there's a ball in the arrow, show it
				g.drawImage(ball, WIDTH/2 - ball.getWidth()/2, HEIGHT/2 - ball.getHeight()/2, getColor(currentBall));
			
			g.drawString("Spins until \nnext wave: " + turnsLeft, WIDTH - 110, HEIGHT - 40);
		}
		else // show intro
		{
			g.setAntiAlias(false);
			introImage.draw(WIDTH/2 - introImage.getWidth()/2, HEIGHT/2 - introImage.getHeight()/2);
			g.drawString("Click to grab and move balls\ntry to make stacks of 3", 115, 225);
		}
		
		if(gameOver) // player has died
		{
			gameover.draw(WIDTH/2 - gameover.getWidth()/2, HEIGHT/2 - gameover.getHeight()/2);
			g.drawString("Final score: " + String.valueOf(score), 160, 235);
			g.drawString("Click to try again!", 160, 255);
		}
		else
		{
			g.drawString("Score: " + String.valueOf(score), 5, HEIGHT - 30);
		}
		
		
	}
	
	@Override
	public void mousePressed(int button, int x, int y)
	{
		
		if(intro)
		{
			intro = false;
			reset();
			return;
		}
		
		if(gameOver)
		{
			gameOver = false;
			reset();
		}
		else
		{
			// left
			if(button == 0)
			{
				// get the closest of the steps the arrow can be
				int selectedColumn = (int) Math.round(arrowRotation / ((Math.PI*2)/Game.GRID_LENGTH));
				if(selectedColumn == Game.GRID_LENGTH) // out of bounds
					selectedColumn = 0;
				
				if(sucking)
				{
					// do the sucking stuff
					for(int i = 0; i < GRID_HEIGHT; i ++)
					{
						// this is because we're actually going HEIGHT - 1 to 0, because, when you think about it, the hitbox is between the last block and the wall, so no matter what, it would be empty
						int j = GRID_HEIGHT - i - 1;
						
						if(grid[selectedColumn][j] != EMPTY)
						{
							// the ball should become our current ball
							currentBall = grid[selectedColumn][j];
							grid[selectedColumn][j] = EMPTY;
							bip.play();
							sucking = false;
							break;
						}
					}
				}
				else
				{
					// we're holding a ball, put it in the first empty slot
					for(int i = 0; i < GRID_HEIGHT; i ++)
					{
						if(grid[selectedColumn][i] == EMPTY)
						{
							// the ball should be put here
							grid[selectedColumn][i] = currentBall;
							currentBall = EMPTY;
							bop.play();
							sucking = true;
							break;
						}
					}
					
					// we looped through the whole row and couldn't find anything, so GAME OVER
					if(!sucking)
					{
						boom.play();
						gameOver = true;
					}
				}
				
				// now check for the stacks
				boolean loop = false;
				// Removing matches can let balls fall into new matches, so gravity and checking
				// repeat until nothing more clears.
				do
				{
					applyGravity();
					loop = checkGrid();
				}
				while(loop);
			}
		}
	}
	
	private void applyGravity() // shifts all columns
	{
		for(int column = 0; column < GRID_LENGTH; column ++)
		{
			// One shiftColumn pass may not close every gap, so it runs GRID_HEIGHT times to be
			// sure each column ends up packed toward row 0.
			for(int height = 0; height < GRID_HEIGHT; height++)
				shiftColumn(column);
		}
	}
	
	private void shiftColumn(int column)
	{
		int amount = -1; // the amount we're gonna shift this column
		boolean clear = false;
		for(int i = 0; i < GRID_HEIGHT; i ++)
		{
			// The first pass scans upward with amount -1, so each empty cell takes the value from
			// the row above.
			int current = amount >= 0 ? GRID_HEIGHT - 1 - i : i;
			int source = current - amount;
			if (grid[column][current] == EMPTY || clear)
			{
				if ((source < GRID_HEIGHT && source >= 0))
				{
					clear = true;
					grid[column][current] = grid[column][source];
				}
				else
				{
					clear = true;
					grid[column][current] = EMPTY;
				}
			}
			else
				clear = false;
		}
	}
	
	private boolean checkGrid()
	{
		boolean change = false;
		ArrayList<int[]> marked = new ArrayList<int[]>();
		ArrayList<int[]> potential = new ArrayList<int[]>();
		
		for(int column = 0; column < GRID_LENGTH; column ++)
		{
			int combo = 0;
			int prev = EMPTY;
			
			for(int i = 0; i < GRID_HEIGHT; i ++)
			{
				int current = grid[column][i];
				
				// Only runs of 3 or more identical colours in one column are cleared; stacks wrap
				// on no other axis.
				if(current == EMPTY) // it's an empty slot
				{
					if(combo >= COMBO_LENGTH) // we just got to a completion!
						marked.addAll(potential);
					combo = 0; // this combo has ended anyway
					potential.clear();
				}
				else if(current != prev) // it's not the same type as the last one
				{
					if(combo >= COMBO_LENGTH) // we just got to a completion!
						marked.addAll(potential);
					combo = 1; // ok, new combo just started
					potential.clear();
					potential.add(new int[]{column, i});
				}
				else // it's the same as the last one!!
				{
					combo ++; // combo incremented!
					potential.add(new int[]{column, i});
				}
				
				prev = current; // change the current type in the array

			}
			
			// Catches a run that reaches the innermost row, since no empty cell comes after it to
			// end it.
			if(combo >= COMBO_LENGTH) // we just got to a completion!
				marked.addAll(potential);
			combo = 0;
			potential.clear();
		}

		// now erase marked balls
		for(int[] coords : marked)
		{
			change = true;
			grid[coords[0]][coords[1]] = EMPTY;
		}
		
		if(change)
		{
			// Scores 100 per three balls cleared, using integer division, so a run of 4 or 5 still
			// scores 100.
			score += 100*(marked.size()/3);
			plop.play();
		}
		
		return change;
	}
	

	@Override
	public void init(GameContainer container) throws SlickException
	{
		baap = new Sound("res/rotor/baap.wav");
		bip = new Sound("res/rotor/bip.wav");
		boom = new Sound("res/rotor/boom.wav");
		boop = new Sound("res/rotor/boop.wav");
		bop = new Sound("res/rotor/bop.wav");
		plop = new Sound("res/rotor/plop.wav");
			
		ball = new Image("res/rotor/ball.png");
		background = new Image("res/rotor/background.png");
		
		gameover = new Image("/res/rotor/gameover.png");
		introImage = new Image("res/rotor/intro.png");

		intro = true;
	}

	private void reset() // resets the game as if just started
	{
		speedDivisor = DEFAULT_RADAR_TIME;
		turnsLeft = NEW_BALLS_TIME;
		score = 0;
		sucking = true;
		currentBall = EMPTY;
		
		// create a new 2D array for the grid and assign all values to contain nothing
		grid = new int[GRID_LENGTH][GRID_HEIGHT];
		
		for(int i = 0; i < GRID_LENGTH; i ++)
		{
			for(int j = 0; j < GRID_HEIGHT; j ++)
			{
				grid[i][j] = EMPTY;
			}
		}
		
		// now assign random values to the first row
		for(int i = 0; i < GRID_LENGTH; i ++)
			grid[i][0] =(int) Math.round(Math.random()*7);
		
	}

	@Override
	public void update(GameContainer container, int delta) throws SlickException
	{
		if(gameOver || intro) // the radar only spins while playing
			return;
		
		arrowRotation += delta/speedDivisor; // the angle this is at is how far from being right the arrow is
		// Only one wrap can be counted per update, which holds as long as delta/speedDivisor stays
		// under 2*PI.
		if(arrowRotation > (Math.PI*2)) // it's back at the top, decrease turnsleft
		{
			turnsLeft --;
			if(turnsLeft == 0) // time for a new wave
			{
				baap.play();
				
				turnsLeft = NEW_BALLS_TIME;
				if(speedDivisor > RADAR_OFFTIME) // never down to 0, which would stop the radar
					speedDivisor -= RADAR_OFFTIME;
				insertBalls(); // adds a new wave of balls
			}
			else
				boop.play();
		}
		
		arrowRotation %= (Math.PI*2); // keep the rotation within one turn
		
		arrowX = FastTrig.cos(arrowRotation)*ARROW_LENGTH + WIDTH/2;
		arrowY = FastTrig.sin(arrowRotation)*ARROW_LENGTH + HEIGHT/2;
		
	}
	
	private void insertBalls()
	{
		for(int i = 0; i < grid.length; i ++) // i is the column number
		{
			int[] sub = grid[i]; // sub is the column array
			for(int j = 0; j < sub.length; j ++)
			{
				// this is because we're actually going HEIGHT - 1 to 0, because, when you think about it, the hitbox is between the last block and the wall, so no matter what, it would be empty
				int k = GRID_HEIGHT - j - 1;
				
				// if it's the last one and there's something in it
				if(j == 0 && grid[i][k] != EMPTY)
				{
					boom.play();
					gameOver = true;
				}
				else if(k > 0)
					grid[i][k] = grid[i][k - 1]; // relocate the all the balls
				else
					grid[i][k] = (int) Math.round(Math.random()*7); // add a new random color


			}
		}
		boolean loop = false;
		do
		{
			applyGravity();
			loop = checkGrid();
		}
		while(loop);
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
