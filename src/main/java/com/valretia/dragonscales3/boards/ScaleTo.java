/*
 * A scene2d timed action that scales its target from the scale it has when the action begins to a
 * fixed end scale. The factories take an instance from the Actions pool and set the end values,
 * duration and interpolation. begin records the start scale, and each update sets the scale part
 * of the way to the end according to the interpolated percent.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ScaleTo extends TemporalAction {
	private float startScaleX, startScaleY;
	private float endScaleX, endScaleY;

	public static ScaleTo scaleTo (float x, float y) {
		// With duration 0 the target jumps to the end scale the first time the action runs.
		return scaleTo(x, y, 0, null);
	}

	public static ScaleTo scaleTo (float x, float y, float duration) {
		return scaleTo(x, y, duration, null);
	}

	public static ScaleTo scaleTo (float x, float y, float duration, Interpolation interpolation) {
		// The instance may be reused from the pool; the end values are always set here, and the
		// start values are overwritten by begin.
		ScaleTo action = Actions.action(ScaleTo.class);
		action.endScaleX = x;
		action.endScaleY = y;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	/**
	 * The start scale is read when the action begins, not when it is created, so inside a sequence
	 * it starts from whatever scale the earlier actions left.
	 */
	protected void begin () {
		if (target != null) {
			startScaleX = target.getScaleX();
			startScaleY = target.getScaleY();
		}
	}

	protected void update (float percent) {
		if (target != null) {
			// Example: start 1, end 2 and percent 0.25 give a scale of 1 + 1 * 0.25 = 1.25.
			target.setScale(startScaleX + (endScaleX - startScaleX) * percent,
				startScaleY + (endScaleY - startScaleY) * percent);
		}
	}
}
