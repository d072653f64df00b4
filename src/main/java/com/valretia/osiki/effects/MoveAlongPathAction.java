/*
 * Moves an actor over the length of a scene2d temporal action. createPathAction builds a CurvePath
 * from a start point, an end point and two control points, smooths it, and sets the duration and
 * interpolation. update then places the actor on the path point chosen by progress. If no path is
 * set, update falls back to a straight line from the position captured in begin to the end point.
 */
package com.valretia.osiki.effects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.valretia.osiki.geometry.CurvePath;
import com.valretia.osiki.geometry.CurveSegment;

import java.util.ArrayList;

public class MoveAlongPathAction extends TemporalAction {
	
	private float startX; 
	private float startY;
	
	private float endX;
	private float endY;
	
	private CurvePath path = null; 
	
	public MoveAlongPathAction() {
	}

	/**
	 * The array is read as startX, startY, endX, endY, cp0x, cp0y, cp1x, cp1y, so it needs at
	 * least 8 values. Actions.action gets the instance from the pool.
	 */
	public static MoveAlongPathAction createPathAction(final float[] path, final float duration, final Interpolation interpolation) {

		final MoveAlongPathAction action = Actions.action(MoveAlongPathAction.class);
		action.startX = path[0];
		action.startY = path[1];

		action.endX = path[2];
		action.endY = path[3];
		
		final float cp0x = path[4];
		final float cp0y = path[5];
		
		final float cp1x = path[6];
		final float cp1y = path[7];
		
		final CurveSegment segment0 = new CurveSegment(action.startX, action.startY, 0, 0, cp0x, cp0y);
		final CurveSegment segment1 = new CurveSegment(action.endX, action.endY, cp1x, cp1y, 0, 0);
		
		final ArrayList<CurveSegment> segments = new ArrayList<CurveSegment>();
		segments.add(segment0);
		segments.add(segment1);
		
		action.path = new CurvePath(segments);
		action.path.smooth();
		
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		
		return action;
	}
	
	@Override
	protected void begin () {
		
		// Overwrites the start point taken from the array with the actor's current position. Only
		// the straight-line branch of update reads it.
		this.startX = this.actor.getX();
		this.startY = this.actor.getY();	
	}

	@Override
	protected void update (final float progress) {

		if(this.path == null) {
			
			final float xDiff = this.endX - this.startX;
			final float yDiff = this.endY - this.startY;
			
			this.actor.setPosition(this.startX + xDiff * progress, this.startY + yDiff * progress);
			
		} else {
			
			final float p = progress * (path.getPoints().size() - 1); //p goes from p = 0 to p = path.size()-1
			
			// The index is truncated, with no blending between points. For example, 5 points at
			// progress 0.6 give p = 2.4 and index 2, and progress 1 reaches the last point, 4.
			final int index = (int) p;
			this.actor.setPosition(path.getPoints().get(index).xCoord, path.getPoints().get(index).yCoord);								
		}
	}
}
