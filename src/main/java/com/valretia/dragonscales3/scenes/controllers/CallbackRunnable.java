/*
 * Wraps a Callback as a Runnable: each run() invokes the callback with a null argument.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.osiki.extra.Callback;

class CallbackRunnable
implements Runnable {

	final SceneBoardFX fx;
	final Callback callback;

	CallbackRunnable(
			final SceneBoardFX fx,
			final Callback callback) {

		this.fx = fx;
		this.callback = callback;
	}

	@Override
	public void run() {

		this.callback.run(null);
	}
}
