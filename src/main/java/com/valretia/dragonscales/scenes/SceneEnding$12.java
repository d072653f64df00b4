package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

/**
 * Sets fixed text on the scene's message typewriter at scaled y 350, drawn in black.
 */
class SceneEnding$12 implements Runnable {

	SceneEnding scene;
	String text;

	@Override
	public void run() {
		SceneEnding.showTypewriterText(scene.messageTypewriter, text, SceneScaling.scaleY(350));
		scene.messageTypewriter.setColor(Color.BLACK);
	}


}
