/*
 * Stops and hides a particle effect, then returns it to the owning FlightLayer's burstParticlePool
 * so the pool can hand it out again later.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class BurstParticleReleaseTask implements Runnable {
    final FlightLayer owner;
    final IKIParticles particles;

    BurstParticleReleaseTask(FlightLayer owner, IKIParticles particles) {
        this.owner = owner;
        this.particles = particles;
    }

    @Override
    public final void run() {
        particles.setActive(false);
        particles.setVisible(false);
        owner.burstParticlePool.free(particles);
    }
}
