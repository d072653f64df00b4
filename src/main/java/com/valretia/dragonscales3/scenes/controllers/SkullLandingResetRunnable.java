/*
 * Plays the skull landing effect on the stored hexagon, with argument 0, each time it runs; it
 * changes no other state.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;

class SkullLandingResetRunnable
implements Runnable {

	final SceneBoardFX fx;
	final Hexagon hex;

	SkullLandingResetRunnable(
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
