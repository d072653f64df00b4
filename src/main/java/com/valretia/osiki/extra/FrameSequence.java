package com.valretia.osiki.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Defines the attributes of a sequence of consecutive TextureRegions as a "graphic" clip.
 */
public final class FrameSequence {
	
	public float frameDuration;
	
	public float totalDuration;
	
	public final Array<TextureRegion> frames;
	
	public int frameIndex;
	
	
	public FrameSequence() {
		// initialize default attributes
		this.frames = new Array<TextureRegion>();
		// frames is still empty here, so totalDuration becomes 0 and the branch below always takes
		// the else path.
		this.setFrameDuration(0f);
		if (this.frames.size > 0) {
			this.frames.addAll((Array<TextureRegion>)null);
			this.totalDuration = ((Array<TextureRegion>)null).size * 0f;
		} else {
			this.totalDuration = 0f;
		}
		this.frameIndex = 0;
	}
	

	/**
	 * Sets the default frame duration (delay).
	 * @param duration
	 */
	public final void setFrameDuration(final float duration) {
		this.frameDuration = duration;
		if (this.frames.size > 0) {
			// Total duration is frame count times the delay, e.g. 5 frames at 0.1 give 0.5.
			this.totalDuration = this.frames.size * duration;
		} else {
			this.totalDuration = 0f;
		}
	}
	
	/**
	 * Replaces the keyframes of this sequence.
	 * @param frameSequence
	 */
	public final void setFrames(final Array<? extends TextureRegion> frameSequence) {
		this.frames.clear();
		// A null or empty argument leaves frames empty and totalDuration 0.
		if (frameSequence == null || frameSequence.size == 0) {
			this.totalDuration = 0f;
		} else {
			this.frames.addAll(frameSequence);
			// Uses the current frameDuration, so changing the delay later must go through
			// setFrameDuration to keep totalDuration in step.
			this.totalDuration = frameSequence.size * this.frameDuration;
		}
	}
	
}
