/*
 * Immutable holder of a gradient's two end points, used as a GradientKey whose equality and hash
 * come from the four float coordinates.
 */
package com.lorrera.app.utils;

/**
 * The end points of a GradientCache.GradientKey.
 */
final class SimpleCoordinate extends GradientCache.GradientKey
{
	private final float x0;
	private final float y0;
	private final float x1;
	private final float y1;

	SimpleCoordinate(float x0, float y0, float x1, float y1)
	{
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	@Override
	float getX0()
	{
		return x0;
	}

	@Override
	float getY0()
	{
		return y0;
	}

	@Override
	float getX1()
	{
		return x1;
	}

	@Override
	float getY1()
	{
		return y1;
	}

	@Override
	public String toString()
	{
		return "Coordinate{" +
			   "x0=" + x0 +
			   ", y0=" + y0 +
			   ", x1=" + x1 +
			   ", y1=" + y1 +
			   "}";
	}

	/**
	 * Compares against any GradientKey through its getters, using float bit patterns so NaN equals
	 * NaN while 0.0 and -0.0 differ.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj == this || obj instanceof GradientCache.GradientKey && Float.floatToIntBits(x0) == Float
				.floatToIntBits(((GradientCache.GradientKey) obj).getX0()) && Float.floatToIntBits(y0) == Float
				.floatToIntBits(((GradientCache.GradientKey) obj).getY0()) && Float.floatToIntBits(x1) == Float
				.floatToIntBits(((GradientCache.GradientKey) obj).getX1()) && Float.floatToIntBits(y1) == Float
				.floatToIntBits(((GradientCache.GradientKey) obj).getY1());
	}

	/**
	 * Folds each coordinate's bit pattern in order by multiply-and-XOR. Equal coordinates give
	 * equal hashes, and swapping the two points usually changes the result.
	 */
	@Override
	public int hashCode()
	{
		int h = 1;
		h *= 1000003;
		h ^= Float.floatToIntBits(x0);
		h *= 1000003;
		h ^= Float.floatToIntBits(y0);
		h *= 1000003;
		h ^= Float.floatToIntBits(x1);
		h *= 1000003;
		h ^= Float.floatToIntBits(y1);
		return h;
	}
}
