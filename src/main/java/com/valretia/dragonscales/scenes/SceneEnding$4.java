package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

/**
 * When run, activates and shows the particles. It does nothing while particles is null.
 */
class SceneEnding$4 implements Runnable {

	final SceneEnding scene;
	final IKIParticles particles;

	SceneEnding$4(SceneEnding scene, IKIParticles particles) {
		this.scene = scene;
		this.particles = particles;
	}


	@Override
	public void run() {
		if (particles != null) {
			particles.setActive(true);
			particles.setVisible(true);
		}
	}


}
