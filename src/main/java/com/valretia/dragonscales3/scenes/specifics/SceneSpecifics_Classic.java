/*
 * Configures the classic practice board. Its title joins message 32 with the practice scene's
 * count, it cannot be skipped, and it uses the practice backdrop through setBackground.
 * configureBoard only installs the classic handler, with no talk triggers and no captured-tile
 * reset.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardPractice;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.CurrentLevel;

public class SceneSpecifics_Classic extends SceneSpecifics {
	final SceneBoardBasic sceneBoard;
	final CurrentLevel currentLevel;

	protected SceneSpecifics_Classic(SceneBoardBasic scene) {
		super(scene);
		sceneBoard = (SceneBoardBasic)scene;
		currentLevel = sceneBoard.currentLevel;
	}

	@Override
	public final String getLevelTitle(int world, int stage) {
		// The scene must be a practice scene, or this cast throws ClassCastException. The world
		// and stage arguments are ignored; a count of 3 gives message 32, a space, then 3.
		int practiceCount = ((SceneBoardPractice)sceneBoard).getPracticeCount();
		return String.format("%s %d", MessageBase.getMessage(32), practiceCount);
	}
	
	@Override
	public final boolean isSkippable() {
		return false; // practice should not be skippable
	}

	@Override
	final protected void setDefaultBackground() {
		setBackground("BoardBgPractice");
	}

	@Override
	public final void configureBoard() {
		// This goes through the stored sceneBoard reference, which was set from the same scene
		// passed to the superclass.
		sceneBoard.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
	};
}
