package com.valretia.dragonscales.scenes;

class SceneBoard$37
        implements Runnable {

    final SceneBoard scene;

    SceneBoard$37(SceneBoard board) {
        scene = board;
    }

	@Override
    public void run() {
        scene.showHelperMessage("levelThunder");
    }
}
