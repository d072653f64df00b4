package com.valretia.osiki.geometry;

/**
 * Stores 2 real numbers describing a 2D point. As the slave class of
 * {@link CurvePath}, it does not test for illegal arguments.
 */
public final class Point {
	
	/**
	 * Holds the runtime simple name, which is "Point" because the class is final.
	 */
	public final String className = this.getClass().getSimpleName();
	
	/**
	 * Horizontal coordinate.
	 */
	public float xCoord;
	
	/**
	 * Vertical coordinate.
	 */
	public float yCoord;

	public Point(final float xCoord, final float yCoord) {
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}

	/**
	 * Returns a new Point with the same coordinates; Point does not implement Cloneable, so this
	 * override does not call super.clone().
	 */
	@Override
	public final Object clone() {
		return new Point(this.xCoord, this.yCoord);
	}
	
	
	/**
	 * overrides toString() to give useful output
	 */
	@Override
	public final String toString() {
		String toStr = "x:" + xCoord + ", y:" + yCoord;
		return toStr;
	}
	
}
