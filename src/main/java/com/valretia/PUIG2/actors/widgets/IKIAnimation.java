/*
 * Editable actor that plays a frame animation built from atlas regions. An AtlasRegionsSetter
 * holds the chosen atlas and region, and its callback or setFrames(String) passes the regions to
 * setFrames(Array). That method copies them into keyFrames, the FrameSequence and the
 * FrameAnimationActor, along with per-frame offsets. Each draw paints the shared grid edit layer
 * first, then the animation actor, and advances the actor while active. Position, scale, colour
 * and visibility setters copy their values onto the animation actor, which keeps it over this
 * actor.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.editlayer.GridEditLayer;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.setters.AtlasRegionsSetter;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.effects.FrameAnimationActor;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.FrameSequence;

public class IKIAnimation extends Actor implements EditableWidget {
	/**
	 * Lower bound for frameDuration: setFrameDuration clamps to it, so 0 or a negative value
	 * becomes 0.01.
	 */
	private final float minFrameDuration = .01f;
	private float frameDuration = minFrameDuration;
	/**
	 * When false, draw still paints the current frame but no longer advances the animation.
	 */
	private boolean active = true;

	/**
	 * Regions of the current frames; setFrames clears and refills it, and autosize and the
	 * max-size getters read it.
	 */
	private Array<TextureRegion> keyFrames = new Array<TextureRegion>();

	/**
	 * Per-frame offsets passed to the animation actor; null until frames are loaded or a setter
	 * supplies them, and replaced by new arrays of keyFrames.size on each non-empty setFrames.
	 */
	private float[] offsetX = null, offsetY = null;
	/**
	 * A single static instance shared by every animation widget, so changing its visibility here
	 * changes it for all of them.
	 */
	final EditLayer editLayer;
	/**
	 * Its callback reloads the frames whenever the setter fires.
	 */
	final AtlasRegionsSetter bgSetter;
	private final FrameSequence animation;
	private final FrameAnimationActor animationActor;

	public IKIAnimation() {
		setName("");

		// The returned skin is discarded.
		SkinRegistry.getDefaultSkin();

		editLayer = GridEditLayer.getGridInstance();
		// Sets visibility on the shared grid layer, so every widget that draws it is affected.
		editLayer.setVisible(true);

		bgSetter = new AtlasRegionsSetter(new Callback() {
			@Override
			public void run(Object param) {
				setFrames();
			}
		});

		// Default 50x50 size; it stays until autosize or an explicit size replaces it.
		setWidth(50f);
		setHeight(50f);

		// Animation device
		animation = new FrameSequence();
		// draw hands painting and frame advance to this actor.
		animationActor = new FrameAnimationActor(animation);
	}

	/**
	 * Reloads the frames from the region setter.
	 */
	private void setFrames() {
		// Regions come from the setter; a null or empty result clears the frames.
		setFrames(bgSetter.getRegions());
	}

	/**
	 * Sizes to the first frame's region, so a 64x32 first region gives a 64x32 actor. With no
	 * frames the size is unchanged, and a null first region gives 50x50.
	 */
	public void autosize() {
		if (keyFrames.size == 0) {
			return;
		}

		final TextureRegion region = keyFrames.first();

		if (region == null) {
			setWidth(50f);
			setHeight(50f);
		} else {
			setWidth(region.getRegionWidth());
			setHeight(region.getRegionHeight());
		}
	}

	/**
	 * Makes a fresh animation, copies the ANIMATION properties and gives it a name unique within
	 * the group. Offsetting by 20 on each axis keeps the copy from covering the original: one at
	 * (100, 40) gets a copy at (120, 60).
	 */
	@Override
	public Actor cloneWidget(Group group) {
		// New
		IKIAnimation animation = new IKIAnimation();

		// Copy properties
		WidgetType.ANIMATION.copyProperties(this, animation);

		// Set new name!
		animation.setName(NameGenerator.uniqueName(WidgetType.ANIMATION, group));

		// New position WITHOUT stacking
		animation.setPosition(getX() + 20, getY() + 20);

		// Add
		group.addActor(animation);

		return animation;
	}

	/**
	 * Hides the shared grid layer, which hides it for every widget drawing it, and removes the
	 * blocking listener added while editing.
	 */
	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		this.removeListener(EditLayer.getBlockingListener());
	}

	/**
	 * Only the region setter is unregistered here.
	 */
	@Override
	public void dispose() {
		bgSetter.unregister();
	}

	/**
	 * The edit layer is drawn first so it sits beneath the frame. Advancing happens after drawing
	 * and uses the global frame delta, so each draw call moves the animation on by one delta.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		editLayer.draw(batch, parentAlpha);
		if (animationActor != null) {
			animationActor.draw(batch, parentAlpha);

			if (this.active) {
				animationActor.advance(Gdx.graphics.getDeltaTime());
			}
		}
	}

	public EditLayer getEditLayer() {
		return this.editLayer;
	}

	public float getFrameDuration() {
		return frameDuration;
	}

	protected Array<TextureRegion> getFrameRegions() {
		return keyFrames;
	}

	/**
	 * Returns "" when there are no frames; otherwise returns the region setter's string form.
	 */
	public String getFrames() {
		if (keyFrames.size == 0) {
			return "";
		}

		return this.bgSetter.toString();
	}

	@Override
	public float getHeight() {
		return super.getHeight();
	}

	/**
	 * Largest region height over all frames, or 0 with none: heights 32 and 48 give 48.
	 */
	public float getMaxFrameHeight() {
		float y = 0.0f;
		for (TextureRegion region : getFrameRegions()) {
			y = Math.max(region.getRegionHeight(), y);
		}
		return y;
	}

	/**
	 * Largest region width over all frames, or 0 with none: widths 16 and 40 give 40.
	 */
	public float getMaxFrameWidth() {
		float x = 0.0f;
		for (TextureRegion region : getFrameRegions()) {
			x = Math.max(region.getRegionWidth(), x);
		}
		return x;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public float[] getOffsetX() {
		return this.offsetX;
	}

	public float[] getOffsetY() {
		return this.offsetY;
	}

	@Override
	public float getWidth() {
		return super.getWidth();
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Guarded because draw and the other setters also allow for a missing animation actor.
	 */
	public void reset() {
		if (animationActor != null) {
			animationActor.reset();
		}
	}

	/**
	 * Stores the flag. When frames exist, it also resends the offsets and position to the actor;
	 * with no frames only the flag changes.
	 */
	public void setActive(boolean active) {
		this.active = active;

		if (keyFrames.size > 0) {
			animationActor.setOffsetsX(offsetX);
			animationActor.setOffsetsY(offsetY);
			animationActor.setPosition(getX(), getY());
		}
	}

	/**
	 * Propagates the color to the animation actor.
	 */
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		this.animationActor.setColor(color);
	}

	/**
	 * Clamps to minFrameDuration (0.005 becomes 0.01), applies it to the sequence, resends offsets
	 * and position, and restarts the animation.
	 */
	public void setFrameDuration(float frameDuration) {
		this.frameDuration = Math.max(minFrameDuration, frameDuration);
		this.animation.setFrameDuration(this.frameDuration);
		animationActor.setOffsetsX(offsetX);
		animationActor.setOffsetsY(offsetY);
		animationActor.setPosition(getX(), getY());
		animationActor.restart();
	}

	/**
	 * A null or empty array clears the frames.
	 */
	public void setFrames(Array<TextureAtlas.AtlasRegion> frames) {
		// Empty case: drops the regions, sets a zero duration and null frames on the sequence,
		// then restarts and resets the actor. The offset arrays are left as they were.
		if (frames == null || frames.size == 0) {
			this.keyFrames.clear();

			this.animation.setFrameDuration(0);
			this.animation.setFrames(null);

			animationActor.restart();
			animationActor.reset();
		} else {
			// Copies the incoming regions into keyFrames, which becomes the sequence's frame list
			// below.
			this.keyFrames.clear();
			this.keyFrames.addAll(frames);

			// New float arrays are zero-filled by Java, so every frame starts with no offset.
			offsetX = new float[keyFrames.size];
			offsetY = new float[keyFrames.size];

			for (int i = 0; i <= keyFrames.size; i++) {
				offsetX[0] = 0;
				offsetY[0] = 0;
			}

			// The sequence receives keyFrames itself, not a separate list.
			this.animation.setFrames(keyFrames);
			this.animation.setFrameDuration(this.frameDuration);

			// The animation restarts before the new offsets and current position are handed over.
			animationActor.restart();
			animationActor.setOffsetsX(offsetX);
			animationActor.setOffsetsY(offsetY);
			animationActor.setPosition(getX(), getY());
		}
	}

	/**
	 * Expects "atlas/region": "ui/walk" gives atlas "ui" and region "walk". An empty string
	 * changes nothing, and a value without '/' throws ArrayIndexOutOfBoundsException.
	 */
	public void setFrames(String value) {
		if (value.equals("")) {
			return;
		}

		String[] parts = value.split("\\/");
		String atlasName = parts[0];
		String regionName = parts[1];

		// Points the setter at the region, then reloads the frames from it straight away.
		bgSetter.setRegion(atlasName, regionName);
		setFrames();
	}

	public void setLoop(boolean loop) {
		if (animationActor != null) {
			animationActor.setLoop(loop);
		}
	}

	/**
	 * Stores the array reference and forwards it to the actor at once.
	 */
	public void setOffsetX(float[] offsetX) {
		this.offsetX = offsetX;
		if (animationActor != null) {
			animationActor.setOffsetsX(this.offsetX);
		}
	}

	public void setOffsetY(float[] offsetY) {
		this.offsetY = offsetY;
		if (animationActor != null) {
			animationActor.setOffsetsY(this.offsetY);
		}
	}

	/**
	 * Keeps the animation actor at this actor's position.
	 */
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if (animationActor != null) {
			animationActor.setPosition(x, y);
		}
	}

	/**
	 * Propagates the scale to the animation actor.
	 */
	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		this.animationActor.setScale(scale);
	}

	/**
	 * Propagates the scale to the animation actor.
	 */
	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		this.animationActor.setScale(scaleX, scaleY);
	}

	/**
	 * Propagates the scale to the animation actor.
	 */
	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		this.animationActor.setScaleX(scaleX);
	}

	/**
	 * Propagates the scale to the animation actor.
	 */
	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		this.animationActor.setScaleY(scaleY);
	}

	/**
	 * Forwarded as the animation actor's keep-visible flag.
	 */
	public void setStayInLastFrame(boolean stayInLastFrame) {
		if (animationActor != null) {
			animationActor.setKeepVisible(stayInLastFrame);
		}
	}

	/**
	 * Propagates visibility to the animation actor.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (animationActor != null) {
			this.animationActor.setVisible(visible);
		}
	}

	/**
	 * Keeps the animation actor at this actor's position.
	 */
	@Override
	public void setX(float x) {
		super.setX(x);
		if (animationActor != null) {
			// Moves the animation actor too, keeping the current Y.
			animationActor.setPosition(x, getY());
		}
	}

	/**
	 * Keeps the animation actor at this actor's position.
	 */
	@Override
	public void setY(float y) {
		super.setY(y);
		if (animationActor != null) {
			// Moves the animation actor too, keeping the current X.
			animationActor.setPosition(getX(), y);
		}
	}
}
