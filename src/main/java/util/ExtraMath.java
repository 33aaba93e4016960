package util;

/**
 * Float clamps built on Math.max and Math.min, so a NaN value or bound gives NaN back.
 */
public class ExtraMath
{
	/**
	 * Returns value, or min if value is below it.
	 */
	public static float clampMin(float value, float min)
	{
		return Math.max(value, min);
	}
	
	/**
	 * Returns value, or max if value is above it.
	 */
	public static float clampMax(float value, float max)
	{
		return Math.min(value, max);
	}
}
