/*
 * Wraps one particle actor so that showing it can be passed to code that expects a Runnable and
 * done later, when run is called.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

class ParticlesShowRunnable
        implements Runnable {

    final SceneBoard scene;
    final IKIParticles particles;

    ParticlesShowRunnable(SceneBoard board, IKIParticles ikiparticles) {
        scene = board;
        particles = ikiparticles;
    }

	@Override
    public void run() {
        particles.show();
    }
}
