/*
 * Sets up this world's boards under falling rules against a deep backdrop. configureBoard tries
 * the dragon and enemy talk triggers and then installs the falling callback handler, leaving
 * captured tiles untouched. onStart then refreshes the falling pieces and the board when play
 * begins.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_19 extends SceneSpecifics {
	protected SceneSpecifics_19(SceneBoardBasic scene) {
		super(scene);
	}
	
	/**
	 * Only the falling-rule variants in this package override onStart with this refresh. The
	 * classic variants leave onStart to the base class.
	 */
	@Override
	public final void onStart() {
		// we can refresh the falling stuff
		board.refreshFallingAndBoard();
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgDeep");
	}

	@Override
	public final void configureBoard() {
		// falling
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);

		board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
	}

}
