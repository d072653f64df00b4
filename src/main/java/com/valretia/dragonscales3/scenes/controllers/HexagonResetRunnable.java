/*
 * Restores a hexagon when run. It plays the skull landing on it, puts back the stored scale kind,
 * sets its program to captureGoal, unhides its first view and re-enables input through the static
 * flag shared across scenes.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.effects.HexCellView;

class HexagonResetRunnable
implements Runnable {

	final SceneBoardFX fx;
	final Hexagon hex;
	final ScaleKind scaleKind;

	HexagonResetRunnable(
			final SceneBoardFX fx,
			final Hexagon hex,
			final ScaleKind scaleKind) {

		this.fx = fx;
		this.hex = hex;
		this.scaleKind = scaleKind;
	}

	@Override
	public void run() {

		this.fx.effects.playSkullLanding(this.hex, 0);

		this.hex.setScaleKind(this.scaleKind);
		this.hex.setProgram(ProgramKind.captureGoal);

		((HexCellView) this.hex.getViews().first()).hidden = false;

		// Static, so input is turned back on for every instance, not just this one.
		SceneBoardFX.inputEnabled = true;
	}
}
