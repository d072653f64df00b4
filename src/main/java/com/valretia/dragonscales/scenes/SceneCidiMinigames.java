/*
 * Replaces the click handling of SceneCidi so that the first accepted click ends the dialog,
 * whatever entries remain. It hides the labels, marks the active user as having seen the minigames
 * dialog, and saves the user. It then switches to the static nextScene, which setNextScene must
 * have set beforehand.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales.User;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneCidiMinigames extends SceneCidi {

	public SceneCidiMinigames(String sceneName, IKIApplicationListener hub)	{
		super(sceneName, hub);
	}
	public SceneCidiMinigames(String sceneName, IKIApplicationListener hub, String sceneFilename)	{
		super(sceneName, hub, sceneFilename);
	}

	@Override
	protected final void addButtonSounds() {
		assert !nextScene.equals("");
		// Go to the next scene
		Gdx.app.log("SceneCidiTutorial", "Cidi minigames finished. Now go to: " + nextScene);
		this.typewriterLabel.setVisible(false);
		this.typewriterLabel.setText("");
		this.nameLabel.setVisible(false);
		this.messageLabel.setVisible(false);
		((User) hub.userManager.getActiveUser()).setCidiMinigamesSeen();
		// Saved before the switch so the seen flag persists.
		this.hub.userManager.save();
		this.hub.mainScene.setScene(nextScene);
	}
}
