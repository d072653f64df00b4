package com.valretia.dragonscales.scenes;

class SceneBoard$25
        implements Runnable {

    SceneBoard$25(SceneBoard board) {
        scene = board;
    }
    final SceneBoard scene;

	@Override
    public void run() {
        if (!scene.rayActive) {
            scene.rayPower.setShown(true);
            scene.rayActive = true;
        }
    }
}
