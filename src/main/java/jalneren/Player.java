package jalneren;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.geom.Vector2f;

import util.ExtraMath;

public class Player
{
	/**
	 * Key codes: left or up adds 1, right or down adds 2, so both together sum to 3 and are folded
	 * to 0 by the modulo, cancelling out.
	 */
	private static final int UP_LEFT = 1;
	private static final int RIGHT_DOWN = 2;
	private static final int BOTH = 3;
	
	/**
	 * Turns delta milliseconds into the unit used for speeds, e.g. delta 50 gives time 1.
	 */
	public static final float TIME_MODIFIER = 50;
	
	private static final float acc = 3; // acceleration per frame
	private static final float dec = 3; // deceleration per frame
	private static final float grv = 2; // gravity
	private static final float frc = 3;
	
	private static final float maxX = 10;
	/**
	 * Negative because it caps falling speed (the y speed goes down with gravity); it is enforced
	 * with clampMin.
	 */
	private static final float maxY = -25;
	
	private Vector2f floatPos;
	private Point intPos;
	
	private Vector2f speed; // speed as vector
	
	private Image playerRight;
	private Image playerLeft;
	private Image image; // current image
	
	private Sound jump;
	private Sound death;
	
	private Game game;

	private boolean dead;
	
	private int dirX;
	private int dirY;
	
	private boolean facingRight; // is the player facing right?
	
	private boolean diedTop;
	private boolean diedBottom;
	
	public Player(Game game) throws SlickException
	{
		this.game = game;
		playerRight = new Image("/res/jalneren/playerright.png", false, Image.FILTER_NEAREST);
		playerLeft = new Image("/res/jalneren/playerleft.png", false, Image.FILTER_NEAREST);
		jump = new Sound("/res/jalneren/jump.wav");
		death = new Sound("/res/jalneren/death.wav");
		reset();
	}
	
	public void update(GameContainer container, int delta) throws SlickException
	{
		
		// check if we're jumping on something
				ArrayList<Platform> platforms = game.getPlatforms();
				// Any contact with a platform kills; the platform is disposed so it is removed on
				// the next update.
				for(Platform platform : platforms)
				{
					// Both boxes are fixed 32 by 32, whatever the sprite size.
					Rectangle2D.Float playerRect = new Rectangle2D.Float(floatPos.x, floatPos.y, 32, 32);
					Rectangle2D.Float platformRect = new Rectangle2D.Float(platform.getX(), platform.getY(), 32, 32);
					
					if(playerRect.intersects(platformRect))
					{
						// disposing the platform and dying
						platform.dispose();
						dead = true;
						death.play();
					}
				}
		
		// adjust for delta
		float time = delta / TIME_MODIFIER;
		
		Input input = container.getInput();
		
		// let's start with X direction controls!
		int left = 0;
		int right = 0;
		
		int up = 0;
		int down = 0;
		
		if(input.isKeyDown(Input.KEY_LEFT))
		{
			left = UP_LEFT;
		}
		if(input.isKeyDown(Input.KEY_RIGHT))
		{
			right = RIGHT_DOWN;
		}
		if(input.isKeyDown(Input.KEY_UP))
			up = UP_LEFT;
		if(input.isKeyDown(Input.KEY_DOWN))
			down = RIGHT_DOWN;
		
		dirX = (left + right) % BOTH;
		dirY = (up + down) % BOTH;
		
		// The game is mirrored: the right key speeds up to the left and the left key to the right.
		if(dirX == RIGHT_DOWN) // pressing right, the controls are mirrored
		{
			if(speed.x > 0) // are we moving right?
			{
				// apply deceleration
				speed.x -= Math.min(Math.abs(speed.x), dec * time) * Math.signum(speed.x);
			}
			else if(speed.x > -maxX) // not at max speed to the left yet?
			{
				// face left
				facingRight = false;
				
				// apply acceleration
				speed.x -= acc * time;

				// make sure we don't move faster than the max speed
				speed.x = ExtraMath.clampMin(speed.x, -maxX);
			}
		}
		else if(dirX == UP_LEFT) // pressing left, the controls are mirrored
		{
			if(speed.x < 0) // are we moving left?
			{
				// apply deceleration
				speed.x -= Math.min(Math.abs(speed.x), dec * time) * Math.signum(speed.x);
			}
			else if(speed.x < maxX) // not at max speed to the right yet?
			{
				
				// face right
				facingRight = true;
				
				// apply acceleration
				speed.x += acc * time;

				// make sure we don't move faster than the max speed
				speed.x = ExtraMath.clampMax(speed.x, maxX);
			}
		}
		else // not pressing anything
		{
			// apply deceleration
			speed.x -= Math.min(Math.abs(speed.x), dec) * Math.signum(speed.x) * time;
		}
		
		if(dirY == UP_LEFT) // pressing up
		{
			// Up sets a fixed vertical speed of maxX (10) instead of adding to it, so holding the
			// key keeps the speed there.
			speed.y = maxX;
		}
		
		// here we don't check if we're moving, because it's impossible to stand still up or down
		// apply gravity
		speed.y -= grv * time;

		// make sure we don't go faster vertically than the max speed
		speed.y = ExtraMath.clampMin(speed.y, maxY);
	
		// add our speed vector to the position vector with time
		floatPos.add(speed.copy().scale(time));
		// Bounds are checked on the rounded position; snapX and snapY copy corrections back so the
		// float and int positions match.
		round();
		
		// check x bounds
		for(int i = 0; i < image.getWidth(); i ++)
		{
			// Pushes the player back inside the right wall, which is 32 pixels wide.
			if(intPos.x + i > (Game.WIDTH - 32))
			{
				intPos.x -= image.getWidth() - i;
				snapX();
				break;
			}
		}
		
		for(int i = 0; i < image.getWidth(); i ++)
		{
			// Pushes the player back past the left wall, which is 32 pixels wide.
			if(intPos.x + image.getWidth() - i < 32)
			{
				intPos.x += image.getWidth() - i;
				snapX();
				break;
			}
		}
		
		// check y bounds, for death
		for(int i = 0; i < image.getHeight(); i ++)
		{
			// Touching the bottom spike band, the last 32 pixels, kills the player and pins them
			// against it.
			if(intPos.y + i > (Game.HEIGHT - 32))
			{
				// dying
				dead = true;
				death.play();
				diedBottom = true;
				
				// putting player at the spike
				intPos.y -= image.getHeight() - i;
				snapY();
				break;
			}
		}
		
		for(int i = 0; i < image.getWidth(); i ++)
		{
			// Touching the top spike band kills; image width is used as height here, which matches
			// only for square sprites.
			if(intPos.y + image.getWidth() - i < 32)
			{
				// dying
				dead = true;
				death.play();
				diedTop = true;
				
				// putting player at the spike
				intPos.y += image.getWidth() - i;
				snapY();
				break;
			}
		}
	}
	
	/**
	 * Did the player die at the top?
	 * @return did the player die at the top?
	 */
	public boolean diedTop()
	{
		return diedTop;
	}

	public boolean isDead()
	{
		return dead;
	}
	
	private void snapX()
	{
		floatPos.x = intPos.x;
	}
	
	private void snapY()
	{
		floatPos.y = intPos.y;
	}
	
	public void render(GameContainer container, Graphics g) throws SlickException
	{
		if(!dead)
		{
			// Local image shadows the field; the facing is chosen each frame from facingRight.
			Image image = facingRight ? playerRight : playerLeft;
			image.draw(intPos.x,intPos.y);
		}
		
	}

	public void reset()
	{
		image = playerRight;
		floatPos = new Vector2f();
		intPos = new Point();
		speed = new Vector2f();
		
		diedTop = false;
		diedBottom = false;
		
		dead = false;
		
		facingRight = true;
		
		// Centres the player horizontally; y = 270 minus half the height places them near the
		// bottom.
		floatPos.x = (Game.WIDTH/2) - playerRight.getWidth()/2;
		floatPos.y = 270 - playerLeft.getHeight()/2;
		
		round();
	}

	/**
	 * Rounds the float values into int values
	 */
	private void round()
	{
		intPos.x = Math.round(floatPos.x);
		intPos.y = Math.round(floatPos.y);
	}
	
	/**
	 * Did the player die at the bottom?
	 * @return did the player die at the bottom?
	 */
	public boolean diedBottom()
	{
		return diedBottom;
	}
}
