/*
 * Configures this world's classic boards in a cave backdrop with no per-stage differences. Every
 * stage runs the dragon and enemy talk triggers, resets the captured tiles, and then installs the
 * classic callback handler.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_4 extends SceneSpecifics {
	protected SceneSpecifics_4(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgCave");
	}

	@Override
	public final void configureBoard() {
		// classic
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);
		// No stage here marks a tile, so the reset runs unconditionally.
		resetCapturedTiles();

		// REGULAR CLASSIC LEVEL
		board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
	};
}
