/*
 * Opens the start-game tutorial: after the base board refresh it hides the play controls and has
 * the avatar say message 500, and only when that message completes does startGameCallback enable
 * touch on the board view and show the play controls again.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public class SceneBoardTutorial_StartGame extends SceneBoardTutorial {
	public SceneBoardTutorial_StartGame(String name, IKIApplicationListener hub) {
		super(name, hub);
	} //SceneBoardTutorial_StartGame


	public SceneBoardTutorial_StartGame(String name, IKIApplicationListener hub, String path) {
		super(name, hub, path);
	} //SceneBoardTutorial_StartGame


	final Callback startGameCallback = new Callback() {
		@Override public void run(Object param) {
			boardView.enableTouch();
			showPlayControls();
		}
	};

	@Override public final void refreshBoardState() {
		super.refreshBoardState();
		startSequence();	
	} //refreshBoardState


	@Override public final void startSequence() {
		hidePlayControls();
		avatarTalk.say(MessageBase.getMessage(500), startGameCallback);
	} //startSequence


} //SceneBoardTutorial_StartGame
