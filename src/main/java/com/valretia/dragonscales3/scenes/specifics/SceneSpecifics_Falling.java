/*
 * Configures the falling practice board. Its title joins message 32 with the falling practice
 * count, it cannot be skipped, and it uses the practice backdrop. configureBoard only installs the
 * falling handler, and onStart refreshes the falling pieces and the board.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardPracticeFalling;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;

public class SceneSpecifics_Falling extends SceneSpecifics {
	protected SceneSpecifics_Falling(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	public final String getLevelTitle(int world, int stage) {
		// The board must be the falling practice scene type, or this cast throws
		// ClassCastException. World and stage play no part in the title.
		int practiceFallingCount = ((SceneBoardPracticeFalling)board).getPracticeFallingCount();
		return String.format("%s %d", MessageBase.getMessage(32), practiceFallingCount);
	}
	
	@Override
	public final boolean isSkippable() {
		return false; // practice should not be skippable
	}

	@Override
	public final void onStart() {
		// we can refresh the falling stuff
		board.refreshFallingAndBoard();
	}

	@Override
	final protected void setDefaultBackground() {
		setBackground("BoardBgPractice");
	}

	@Override
	public final void configureBoard() {
		// No talk triggers or captured-tile reset run here, unlike the world boards.
		board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
	};
}
