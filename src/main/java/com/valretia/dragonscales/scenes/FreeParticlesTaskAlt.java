/*
 * When run, frees the given particle effect back into the given pool, making that effect object
 * available for later reuse from the pool.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

class FreeParticlesTaskAlt implements Runnable {
    final Card card;
    final Pool pool;
    final IKIParticles particles;

    FreeParticlesTaskAlt(Card card, Pool pool, IKIParticles particles) {
        this.card = card;
        this.pool = pool;
        this.particles = particles;
    }

    @Override public void run() {
        pool.free(particles);
    }
}
