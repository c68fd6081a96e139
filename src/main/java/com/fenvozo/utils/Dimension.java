package com.fenvozo.utils;

/**
 * Width and height in the quad tree's integer unit, a millionth of a degree.
 */
public class Dimension {

	private static final double UNITS_PER_DEGREE = 1E6;

	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Degrees to tree units, e.g. 46.5 gives 46500000.
	 */
	public static int toInt(double degrees) {
		// Rounds to the nearest unit. Past about ±2147.48 degrees the product no longer fits an
		// int.
		return (int) Math.round(degrees * UNITS_PER_DEGREE);
	}

	public static double toDouble(int units) {
		// Inverse of toInt, e.g. 46500000 gives 46.5; a round trip keeps six decimals.
		return units / UNITS_PER_DEGREE;
	}
}
