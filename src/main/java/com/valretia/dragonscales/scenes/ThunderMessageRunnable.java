/*
 * When run, shows the scene's helper message keyed by levelThunder, so that message can be
 * scheduled as a Runnable.
 */
package com.valretia.dragonscales.scenes;

class ThunderMessageRunnable
        implements Runnable {

    final SceneBoard scene;

    ThunderMessageRunnable(SceneBoard board) {
        scene = board;
    }

	@Override
    public void run() {
        scene.showHelperMessage("levelThunder");
    }
}
