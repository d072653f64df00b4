/*
 * Replaces the click handling of SceneCidi so that the first accepted click ends the dialog,
 * whatever entries remain. It sets nextScene to SceneBoardBattleFinal, hides the three labels and
 * switches scene. It saves nothing on the user and grants no power.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneCidiFinal extends SceneCidi {

	public SceneCidiFinal(String sceneName, IKIApplicationListener hub)	{
		super(sceneName, hub);
	}
	public SceneCidiFinal(String sceneName, IKIApplicationListener hub, String sceneFilename)	{
		super(sceneName, hub, sceneFilename);
	}

	@Override
	protected final void addButtonSounds() {
		// Go to the next scene
		nextScene = "SceneBoardBattleFinal";
		assert !nextScene.equals("");
		Gdx.app.log("SceneCidiFinal", "Cidi final finished. Now go to: " + nextScene);
		this.typewriterLabel.setVisible(false);
		this.typewriterLabel.setText("");
		this.nameLabel.setVisible(false);
		this.messageLabel.setVisible(false);
		this.hub.mainScene.setScene(nextScene);
	}
}
