package com.valretia.osiki.geometry;

/**
 * Stores 6 real numbers, making up 3 {@link Point} objects that describe a
 * cubic Bezier curve. As the slave class of {@link CurvePath}, it does not test
 * for illegal arguments.
 */
public final class CurveSegment {

	/**
	 * Point the curve passes through.
	 */
	public Point anchor;

	/**
	 * Incoming control point of the anchor.
	 */
	public Point handleIn;

	/**
	 * Outgoing control point of the anchor.
	 */
	public Point handleOut;

	
	/**
	 * Takes the anchor, the incoming handle and the outgoing handle as coordinate pairs.
	 */
	public CurveSegment(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		// Argument order is anchor, handleIn, handleOut even though fields are assigned in a
		// different order.
		this.handleIn = new Point(x2, y2);
		this.anchor = new Point(x1, y1);
		this.handleOut = new Point(x3, y3);
	}

	/**
	 * Stores the given Point references directly, so the segment shares them with the caller.
	 */
	public CurveSegment(final Point anchor, final Point handleIn, final Point handleOut) {
		this.handleIn = handleIn;
		this.anchor = anchor;
		this.handleOut = handleOut;
	}

}
