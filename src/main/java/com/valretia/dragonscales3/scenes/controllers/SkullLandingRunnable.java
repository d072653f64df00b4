/*
 * Each run plays the skull landing effect on its stored hexagon with argument 0, and does nothing
 * else.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;

class SkullLandingRunnable
implements Runnable {

	final SceneBoardFX fx;
	final Hexagon hex;

	SkullLandingRunnable(
			final SceneBoardFX fx,
			final Hexagon hex) {

		this.fx = fx;
		this.hex = hex;
	}

	@Override
	public void run() {

		this.fx.effects.playSkullLanding(this.hex, 0);
	}
}
