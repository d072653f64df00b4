/*
 * Deferred tile-explosion step: when run, it flashes the normal tile explosion particles at a
 * point, lifts the image above its siblings and then calls the callback with null.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.osiki.extra.Callback;

class TileExplosionRunnable
implements Runnable {

	final SceneBoardFX fx;
	final float x;
	final float xOffset;
	final float yBase;
	final IKIImage image;
	final Callback callback;

	TileExplosionRunnable(
			final SceneBoardFX fx,
			final float x,
			final float xOffset,
			final float yBase,
			final IKIImage image,
			final Callback callback) {

		this.fx = fx;
		this.x = x;
		this.xOffset = xOffset;
		this.yBase = yBase;
		this.image = image;
		this.callback = callback;
	}

	/**
	 * The flash point is x minus xOffset horizontally and yBase plus half the image's height at
	 * run time vertically; e.g. x = 200, xOffset = 20, yBase = 100 and height 60 give (180, 130).
	 */
	@Override
	public void run() {

		((BoardParticleEffects) this.fx.effects.effectsByType.get(EffectType.NormalTileExplosion)).flashAtPoint(
			(this.x - this.xOffset),
			(this.yBase + (this.image.getHeight() * 0.5f))
		);

		// The image is raised before the callback runs, so it is already on top when the callback
		// acts.
		this.image.toFront();
		this.callback.run(null);
	}
}
