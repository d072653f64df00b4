package com.valretia.osiki.geometry;

import java.util.ArrayList;

/**
 * Defines a shape as a sequence of curve segments. The shape is approximated
 * from the anchor points using linear subdivision and averaging.
 */
public final class CurvePath {

	public final String className = this.getClass().getSimpleName();
	
	public ArrayList<CurveSegment> segments = new ArrayList<CurveSegment>();

	private ArrayList<CurveSegment> nextSegments = new ArrayList<CurveSegment>();

	public CurvePath() {
		// empty constructor
	}

	public CurvePath(ArrayList<CurveSegment> segments) {
		// Keeps the caller's list rather than copying it; smooth() later replaces this reference
		// with a new list.
		this.segments = segments;
	}

	private static Point midpoint(final Point p1, final Point p2) {
		return new Point((p1.xCoord + p2.xCoord) / 2, (p1.yCoord + p2.yCoord) / 2);
	}

	public final ArrayList<Point> getPoints() {
		ArrayList<Point> points = new ArrayList<Point>();
		
		// use anchor points from each curve segment to define a path
		for (CurveSegment segment : segments) {
			points.add(segment.anchor);
		}
		
		return points;
	}
	
	/**
	 * Repeatedly subdivides each pair of neighbouring segments until no new
	 * anchor lies noticeably away from the midpoint of its neighbouring anchors.
	 */
	public final void smooth() {

		// Loop runs until one full pass adds no new segment; with fewer than two segments
		// lastIndex is at most 0, so one pass yields an empty list.
		boolean segmentSubdiv = false;
		while (segmentSubdiv == false) {
			
			segmentSubdiv = true;
			final int lastIndex = segments.size() - 1;
			nextSegments = new ArrayList<CurveSegment>();

			for (int i = 0; i < lastIndex; i++) {

				final CurveSegment s1 = segments.get(i);
				final CurveSegment s2 = segments.get(i + 1);

				final Point l1Mid = midpoint(s1.anchor, s1.handleOut);
				// One de Casteljau split at t=0.5: e.g. anchor 0, handles 4 and 8, anchor 12 give
				// l-mids 2, 6, 10, c-mids 4, 8 and curve midpoint 6.
				final Point l2Mid = midpoint(s1.handleOut, s2.handleIn);
				final Point l3Mid = midpoint(s2.handleIn, s2.anchor);

				final Point c1Mid = midpoint(l1Mid, l2Mid);
				final Point c2Mid = midpoint(l2Mid, l3Mid);

				final Point firstAnchor = s1.anchor;
				final Point secondAnchor = midpoint(c1Mid, c2Mid);
				final Point thirdAnchor = s2.anchor;

				// Handles of the existing segments are shortened in place, so they are modified
				// even when the midpoint is later dropped as insignificant.
				s1.handleOut = l1Mid;
				s2.handleIn = l3Mid;
				final CurveSegment s3 = new CurveSegment(secondAnchor, c1Mid, c2Mid);
				nextSegments.add(s1);
				if (isSignificant(firstAnchor, secondAnchor, thirdAnchor)) {
					segmentSubdiv = false;
					nextSegments.add(s3);
				}

				// The last anchor is only added once, after the final pair, because every earlier
				// s2 is added as the next pair's s1.
				if (i == (lastIndex - 1))
					nextSegments.add(s2);

			} // for ()
			segments = nextSegments;
		}
	}

	/**
	 * Tells whether p2 is farther than the threshold from the midpoint of p1 and p3
	 * (compared as squared distance).
	 */
	private static boolean isSignificant(final Point p1, final Point p2, final Point p3) {

		final Point betweenP1P3 = midpoint(p1, p3);

		final float difX = betweenP1P3.xCoord - p2.xCoord;
		final float difY = betweenP1P3.yCoord - p2.yCoord;
		final float distSq = (difX * difX) + (difY * difY);

		// Threshold is on squared distance, so 0.1 corresponds to roughly 0.316 units.
		if (distSq > 0.1f)
			return true;

		return false;
	}
	
	/**
	 * overrides toString() to give useful output
	 */
	@Override
	public final String toString() {
		// Builds one line per anchor, each ending with a newline; an empty path gives an empty
		// string.
		String toStr = new String();
		for (Point point : getPoints()) {
			toStr += point.toString() + "\n";
		}
		return toStr;
	}
	
}
