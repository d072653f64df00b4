/*
 * Stops and hides a particle effect, then returns it to the owning FlightLayer's colorParticlePool
 * so the pool can hand it out again later.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class ColorParticleReleaseTask implements Runnable {
    final FlightLayer owner;
    final IKIParticles particles;

    ColorParticleReleaseTask(FlightLayer owner, IKIParticles particles) {
        this.owner = owner;
        this.particles = particles;
    }

    @Override
    public final void run() {
        particles.setActive(false);
        particles.setVisible(false);
        owner.colorParticlePool.free(particles);
    }
}
