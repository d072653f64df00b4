package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

class SceneBoard$36
        implements Runnable {

    final SceneBoard scene;
    final IKIParticles particles;

    SceneBoard$36(SceneBoard board, IKIParticles ikiparticles) {
        scene = board;
        particles = ikiparticles;
    }

	@Override
    public void run() {
        particles.show();
    }
}
