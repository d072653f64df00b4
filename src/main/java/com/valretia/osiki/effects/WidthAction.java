/*
 * Changes an actor's width to a target value over a temporal action's duration and interpolation.
 * The starting width is taken from the actor when the action begins.
 */
package com.valretia.osiki.effects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class WidthAction  extends TemporalAction {
	
	private float startWidth; 
	private float endWidth;
	
	
	public WidthAction() {
	}

	public static WidthAction createResizeAction(final float endWidth, final float duration, final Interpolation interpolation) {

		final WidthAction action = Actions.action(WidthAction.class);
		
		action.endWidth = endWidth;		
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		
		return action;
	}

	@Override
	protected void begin () {

		// Captured when the action starts running, not when it is created.
		this.startWidth = this.actor.getWidth();
	}

	@Override
	protected void update (final float progress) {

		// For example, a start of 100, an end of 300 and progress 0.25 give a width of 150.
		final float widthDiff = this.endWidth - this.startWidth;
		
		this.actor.setWidth(this.startWidth + widthDiff * progress);
	}
}
