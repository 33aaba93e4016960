package jalneren;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;

public class Platform
{
	private Game game;
	
	private float x;
	private float y;
	
	private boolean disposed; // is this object disposed?
	
	public Platform(Game game, float x)
	{
		this.game = game;
		this.x = x;
		// New platforms start at the bottom edge and rise toward the top spikes.
		y = Game.HEIGHT;
	}

	public void update(GameContainer container, int delta) throws SlickException
	{
		// Same rate as the wall scroll, so platforms move with the wall.
		y -= delta/game.getWallSpeed();
		
		// Disposal is only flagged here; Game takes flagged platforms out of its list once its
		// loop has finished.
		if(y < 0)
			dispose(); // dispose if this object hits the spike
	}
	
	/**
	 * Marks this object as disposed so it gets removed from the list of objects.
	 */
	public void dispose()
	{
		disposed = true;
	}
	
	/**
	 * Returns whether this object is disposed
	 * @return whether this object is disposed
	 */
	public boolean isDisposed()
	{
		return disposed;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
}
