/*
 * Supplies a tutorial board whose title is message 35 followed by the chapter passed at
 * construction. The board cannot be skipped, and its configureBoard is empty, so it installs no
 * handler.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.controllers.CurrentLevel;

public class SceneSpecifics_Tutorial1_1 extends SceneSpecifics {
	final SceneBoardBasic sceneBoard;
	final CurrentLevel currentLevel;
	final int chapter;

	protected SceneSpecifics_Tutorial1_1(SceneBoardBasic scene, int chapter) {
		super(scene);
		sceneBoard = (SceneBoardBasic)scene;
		currentLevel = sceneBoard.currentLevel;
		this.chapter = chapter;
	}

	@Override
	public final String getLevelTitle(int world, int stage) {
		// Chapter 2 gives message 35, a space, then 2; the world and stage arguments are ignored.
		return String.format("%s %d", MessageBase.getMessage(35), chapter);
	}
	
	@Override
	public final boolean isSkippable() {
		return false;
	}

	@Override
	public final void configureBoard() {
		
	}
}
