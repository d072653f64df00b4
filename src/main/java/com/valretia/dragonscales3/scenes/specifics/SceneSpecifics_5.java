/*
 * Configures this world's classic boards the same way on every stage: it runs the talk triggers,
 * resets the captured tiles and installs the classic callback handler. The background is not
 * overridden, so the base class choice applies.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_5 extends SceneSpecifics {
	protected SceneSpecifics_5(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	public final void configureBoard() {
		// classic
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);
		resetCapturedTiles();

		// REGULAR CLASSIC LEVEL
		board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
	};
}
