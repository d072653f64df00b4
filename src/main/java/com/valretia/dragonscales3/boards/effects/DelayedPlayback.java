/*
 * Holds an actor that BoardParticleEffects.playDelayedAt has already obtained and placed, along
 * with its delay and callback. It attaches that actor's sequence only when run is called. From run
 * to release takes the delay plus 2 s, e.g. 2.6 s for playTimed's 0.6 s.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

// Posted to the render thread: shows the particles after the delay, runs the callback, then returns them to the pool.
final class DelayedPlayback implements Runnable {
    private final BoardParticleEffects owner;
    private final IKIParticles particles;
    private final float delay;
    private final Runnable callback;
    DelayedPlayback(BoardParticleEffects owner, IKIParticles particles, float delay, Runnable callback) {
        this.owner = owner;
        this.particles = particles;
        this.delay = delay;
        this.callback = callback;
    }
    @Override
    public void run() {
        final IKIParticles particles = this.particles;
        particles.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setLoop(false);
                particles.setActive(true);
                particles.show();
                particles.setVisible(true);
            }
        }), Actions.run(callback),
                Actions.delay(2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                // The actor is freed to the owner's pool, the one it was obtained from.
                owner.pool.free(particles);
            }
        })));
    }
}
