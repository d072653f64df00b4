/*
 * Configures this world's classic boards with the inherited background. Every stage runs the talk
 * triggers, resets the captured tiles and installs the classic callback handler.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_7 extends SceneSpecifics {
	protected SceneSpecifics_7(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	public final void configureBoard() {
		// classic
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);
		// No stage in this world marks a tile, so the reset is unconditional.
		resetCapturedTiles();

		board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
	};
}
