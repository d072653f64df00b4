/*
 * Runnable that returns one particle effect to the pool it was built with, so the pool can hand
 * the same effect out again.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

class FreeParticlesTask implements Runnable {
    final Card card;
    final Pool pool;
    final IKIParticles particles;

    FreeParticlesTask(Card card, Pool pool, IKIParticles particles) {
        this.card = card;
        this.pool = pool;
        this.particles = particles;
    }

    @Override public void run() {
        pool.free(particles);
    }
}
