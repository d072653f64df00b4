package com.valretia.dragonscales.scenes;

/**
 * Moves the scene to its next ending step.
 */
class SceneEnding$13 implements Runnable {

	SceneEnding scene;

	@Override
	public void run() {
		scene.advanceStep();
	}


}
