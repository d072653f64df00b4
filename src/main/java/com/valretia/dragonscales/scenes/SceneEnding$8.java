package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.scenes.extra.SceneScaling;

/**
 * Shows the mentor particles once, centred at x 960 and raised to the front.
 */
class SceneEnding$8 implements Runnable {

	SceneEnding scene;

	@Override
	public void run() {
		scene.mentorParticles.toFront();
		scene.mentorParticles.setPosition(960f, 600 - SceneScaling.scaleY(290));
		scene.mentorParticles.setLoop(false);
		scene.mentorParticles.setActive(true);
		scene.mentorParticles.setVisible(true);
	}


}
