/*
 * A Runnable that plays the explodingRock sound effect through the SceneBoardFX it was given.
 */
package com.valretia.dragonscales3.scenes.controllers;

final class ExplodingRockRunnable
implements Runnable {

	private final SceneBoardFX fx;

	ExplodingRockRunnable(final SceneBoardFX fx) {
		this.fx = fx;
	}

	@Override
	public final void run() {
		this.fx.playSfx("explodingRock");
	}
}
