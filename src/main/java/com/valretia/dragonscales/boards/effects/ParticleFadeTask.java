/*
 * Keeps a sparkle effect alive for four seconds, then stops it, hides it and returns it to the
 * owning FlightLayer's sparkPool.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class ParticleFadeTask implements Runnable {
    private final FlightLayer owner;
    private final IKIParticles particles;

    ParticleFadeTask(FlightLayer owner, IKIParticles particles) {
        this.owner = owner;
        this.particles = particles;
    }

    @Override
    public final void run() {
        final FlightLayer owner = this.owner;
        final IKIParticles particles = this.particles;
        // The delay runs as a scene2d action, so it only counts down while the particles actor is
        // being acted by its stage.
        particles.addAction(Actions.sequence(Actions.delay(4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        particles.setActive(false);
                        particles.setVisible(false);
                        owner.sparkPool.free(particles);
                    }
                })
        ));
    }
}
