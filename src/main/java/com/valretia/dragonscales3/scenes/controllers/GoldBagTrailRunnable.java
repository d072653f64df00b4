/*
 * Deferred step that plays the gold-bag coin trail particles from a hexagon toward the stored
 * point when run. It looks the effect up in the shared registry at run time, so after a reset it
 * uses the rebuilt effect.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;

class GoldBagTrailRunnable
implements Runnable {

	final SceneBoardFX fx;
	final Hexagon hex;
	final float x;
	final float y;

	GoldBagTrailRunnable(
			final SceneBoardFX fx,
			final Hexagon hex,
			final float x,
			final float y) {

		this.fx = fx;
		this.hex = hex;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {

		((BoardParticleEffects) this.fx.effects.effectsByType.get(EffectType.GoldBagCoinsTrail)).playToward(this.hex, (float) this.x, (float) this.y);
	}
}
