/*
 * Passes a fixed hexagon to a Callback when run, so a callback that needs a hexagon can be queued
 * where only a Runnable is accepted.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.osiki.extra.Callback;

class HexagonCallbackRunnable
implements Runnable {

	final SceneBoardFX fx;
	final Callback callback;
	final Hexagon  hex;

	HexagonCallbackRunnable(
			final SceneBoardFX fx,
			final Callback callback,
			final Hexagon hex) {

		this.fx = fx;
		this.callback = callback;
		this.hex = hex;
	}

	@Override
	public void run() {

		this.callback.run(this.hex);
	}
}
