/*
 * Stops and hides a particle effect, then returns it to the owning FlightLayer's flyParticlePool
 * so it can be reused.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class FlyParticleReleaseTask implements Runnable {
    final FlightLayer owner;
    final IKIParticles particles;

    FlyParticleReleaseTask(FlightLayer owner, IKIParticles particles) {
        this.owner = owner;
        this.particles = particles;
    }

    @Override
    public final void run() {
        particles.setActive(false);
        particles.setVisible(false);
        owner.flyParticlePool.free(particles);
    }
}
