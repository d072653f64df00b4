/*
 * Configures this world's classic-rule boards against a deep backdrop, treating every stage the
 * same way: it tries the dragon and enemy talk triggers, resets the captured tiles, and then
 * installs the classic callback handler.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_18 extends SceneSpecifics {
	protected SceneSpecifics_18(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgDeep");
	}

	@Override
	public final void configureBoard() {
		// classic
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);
		resetCapturedTiles();

		// This line has no stage check, so every stage of this world uses the classic handler.
		board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
	};
}
