/*
 * Runnable whose run() does nothing, usable wherever an action slot must be filled.
 */
package com.valretia.dragonscales3.scenes.controllers;

class NoOpRunnable
implements Runnable {

	@Override
	public void run() {
	}

}
