/*
 * Mutable form of the hexagon callback: callback must be assigned before run(), which passes hex
 * to it.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.osiki.extra.Callback;

class HexagonCallbackTask
implements Runnable {

	Hexagon  hex;
	Callback callback;

	@Override
	public void run() {

		this.callback.run(this.hex);
	}
}
