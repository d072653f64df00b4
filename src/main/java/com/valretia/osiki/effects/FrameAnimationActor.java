/*
 * Plays a FrameSequence as a scene2d actor. On each draw it turns the elapsed time into a frame
 * number, looks that frame up in an index list, draws the region with per-frame x and y offsets,
 * and then advances its own clock by the frame delta. Position and visibility are kept in its own
 * fields rather than Actor's. A non-looping animation marks itself finished once the elapsed time
 * passes the total duration, and hides itself on the next draw unless keepVisible is set.
 */
package com.valretia.osiki.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.FrameSequence;

import java.util.HashMap;
import java.util.Map;

public class FrameAnimationActor extends Actor {
	
	protected FrameSequence animation = null;
	protected boolean loop = true;
	
	/**
	 * When true, a finished non-looping animation stays on screen on its last frame instead of
	 * hiding.
	 */
	protected boolean keepVisible = false;
	
	protected float elapsed = 0;
	protected boolean finished = false;
	protected boolean paused = false;
	
	/**
	 * Offsets in unscaled units, indexed by frame number and multiplied by the actor's scale. Each
	 * array needs an entry for every frame that can be shown.
	 */
	protected float[] offsetsX = new float[0];
	protected float[] offsetsY = new float[0];
	
	protected float posX;
	protected float posY;
	protected boolean visible;
	
	/**
	 * The only key ever used in frameIndices.
	 */
	final int invalidIndex = -1;
	
	/**
	 * Position and visibility are read from posX, posY and visible, which the matching setters
	 * write.
	 */
	@Override
	public float getX () {
		return posX;
	}

	@Override
	public float getY () {
		return posY;
	}
	
	@Override
	public boolean isVisible () {
		return visible;
	}
	
	int currentKey = invalidIndex;
	float totalDuration = 0f;
	
	private Map<Integer, Array<Integer>> frameIndices = new HashMap<Integer, Array<Integer>> ();
	
	public FrameAnimationActor(final FrameSequence animation) {
		this.animation = animation;
		
		this.visible = true;
		this.loop = true;
		
		frameIndices.put(invalidIndex, new Array<Integer> ());
		// For example, totalDuration 1.0 and frameDuration 0.1 give 10 elements, so frame numbers
		// 0 to 9 are built.
		final int totalElementsInSequence = (int) (animation.totalDuration / animation.frameDuration);
		buildFrameIndices (totalElementsInSequence - 1);
		rebuildFrames ();
		
		setColor(Color.WHITE);
	}
		
	@Override
	public void setX (final float x) {
		this.posX = x;
	}
	
	@Override
	public void setY (final float y) {
		this.posY = y;
	}
	
	/**
	 * Appends to the existing list rather than replacing it, so restart clears it first. A
	 * negative argument counts down from 0 to that value, inclusive.
	 */
	private void buildFrameIndices (final int totalIndices) {
		
		if (frameIndices.containsKey (invalidIndex)) {
			Array<Integer> arr = frameIndices.get(invalidIndex);
			assert (arr != null);
			if (totalIndices >=0) {
				for (int i = 0; i <= totalIndices; i++) {
					arr.add(i);
				}
			} else {
				for (int i = 0; i >= totalIndices; i--) {
					arr.add(i);
				}				
			}
		}		
	}
	
	/**
	 * The total duration is the list length times frameDuration; for example, 10 frames at 0.1
	 * give 1.0. The clock is then reset.
	 */
	private void rebuildFrames () {
		
		assert (frameIndices.containsKey(invalidIndex));
		final Array<Integer> tracks = frameIndices.get(invalidIndex);
		
		currentKey = invalidIndex;		
		totalDuration = tracks.size * animation.frameDuration;
		reset ();		
	}

	/**
	 * Clears the list first, because buildFrameIndices only appends.
	 */
	public final void restart () {
		
		frameIndices.get(invalidIndex).clear();

		final int totalElementsInSequence = (int) (animation.totalDuration / animation.frameDuration);
		buildFrameIndices (totalElementsInSequence - 1);		
		
		rebuildFrames ();
	}
	
	/**
	 * For example, with frameDuration 0.1, 10 frames and elapsed 1.25, track is 12. When looping
	 * the index is 12 % 10 = 2; otherwise it is clamped to 9, the last frame.
	 */
	private int computeFrameIndex () {
		
		final int track = (int) (elapsed / animation.frameDuration);		
		final int totalElementsInSequence = (int) (totalDuration / animation.frameDuration);
		
		final int index;
		
		if(!loop) {
			index = Math.min (totalElementsInSequence - 1, track);
		} else {
			index = track % totalElementsInSequence;	
		}
			
		return index;	
	}
	
	/**
	 * Time stops accumulating while paused.
	 */
	public final void advance (final float delta) {
		if (!paused) elapsed += delta;
	}

	public final void setLoop (final boolean state) {
		loop = state;
	}

	public final void setOffsetsX(final float[] offsets) {
		
		offsetsX = offsets;
	}

	public final void reset () {
		elapsed = 0;
		finished = false;		
	}
	
	public final void setKeepVisible (final boolean state) {
		keepVisible = state;
	}

	public final void setOffsetsY(final float[] offsets) {

		offsetsY = offsets;
	}
	
	@Override
	public void setPosition (final float x, final float y) {

		setX(x);
		setY(y);
	}
	
	@Override
	public void setVisible (final boolean flag) {
		
		this.visible = flag;
	}
	
	@Override
	public void draw(final Batch batch, final float parentAlpha) {

		super.draw(batch, parentAlpha);
		
		// Checked before finished is updated below, so the actor hides on the draw after the one
		// that marks it finished.
		if (finished && !loop && !keepVisible) {
			setVisible(false);
		}
		
		if (isVisible ()) {
			
			batch.setColor(getColor());	
			if (animation.frames.size > 0) {
				if (!finished && elapsed > totalDuration) {
					finished = true; // Notify we have finished the animation
				}
				
				final int index = computeFrameIndex();
				final int frameIndex = frameIndices.get(currentKey).get(index);
				
				// Special management for ping-pong mode
				if (loop && (animation.frameIndex == 0 || animation.frameIndex == 1)) {
					// Looping maps 0 to 2 and 1 to 3; not looping maps 3 to 1 and any other value
					// to 0.
					animation.frameIndex = (animation.frameIndex != 0) ? 3 : 2;
				}
				else if (!loop && animation.frameIndex != 0 && animation.frameIndex != 1) {
					animation.frameIndex = (animation.frameIndex == 3) ? 1 : 0;
				}

				final TextureRegion region = animation.frames.get(frameIndex);
				
				assert(frameIndex < offsetsX.length);
				// The offset is looked up by the same frame number used to pick the region.
				float x = getX() + offsetsX[frameIndices.get(currentKey).get(computeFrameIndex())] * getScaleX();
				assert(frameIndex < offsetsY.length);
				float y = getY() + offsetsY[frameIndices.get(currentKey).get(computeFrameIndex())] * getScaleY();
				batch.draw(region, x, y, 0, 0, region.getRegionWidth(), region.getRegionHeight(), 
				getScaleX(), getScaleY(), getRotation());

			}
			
			// The clock advances only while visible, so a hidden animation does not progress.
			advance(Gdx.graphics.getDeltaTime());
		}
	}
}
