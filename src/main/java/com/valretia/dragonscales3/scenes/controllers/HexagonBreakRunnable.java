/*
 * Finishes a hexagon break when run. If the cell still holds a scale, it plays the tiny explosion,
 * the shard animation and the break sound, then empties the cell. In every case it plays the skull
 * landing, shows the cell's view again and clears the shared busy flag.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales3.boards.effects.AnimationEffect;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.TintedAnimationEffect;

class HexagonBreakRunnable
implements Runnable {

	final SceneBoardFX fx;
	final ScaleKind scaleKind;
	final Hexagon hex;

	HexagonBreakRunnable(
			final SceneBoardFX fx,
			final ScaleKind scaleKind,
			final Hexagon hex) {

		this.fx = fx;
		this.scaleKind = scaleKind;
		this.hex = hex;
	}

	@Override
	public void run() {

		// A cell already at NONE skips the break visuals and sound but still gets the landing, the
		// unhide and the busy reset below.
		if (this.scaleKind != ScaleKind.NONE) {

			final SceneBoardFX fx = this.fx;
			final Hexagon hex = this.hex;

			((AnimationEffect) fx.effects.effectsByType.get(EffectType.TinyExplosion)).playOnViewDelayed(hex, 1.0f, 0);
			((TintedAnimationEffect) fx.effects.effectsByType.get(EffectType.AnimationHexagonShards)).playForPlayer(hex, 0);
			fx.playSfx("boardHexagonBreak");

			this.hex.setScaleKind(ScaleKind.NONE);
		}

		this.fx.effects.playSkullLanding(this.hex, 0);

		((HexCellView) this.hex.getViews().first()).hidden = false;

		// The flag is static, so this clears the busy state for every SceneBoardFX instance at
		// once.
		SceneBoardFX.isBusy = false;
	}
}
