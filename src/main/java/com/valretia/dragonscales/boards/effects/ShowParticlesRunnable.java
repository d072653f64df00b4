/*
 * Action step that shows and activates a fly hex's trail particles once BoardFlyAnimator has
 * placed the hex at its launch point.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class ShowParticlesRunnable implements Runnable {
    ShowParticlesRunnable(BoardFlyAnimator animator, IKIParticles particles) {
        this.outer = animator;
        this.particles = particles;
    }

    @Override
    public final void run() {
        this.particles.show();
        this.particles.setActive(true);
    }

    final BoardFlyAnimator outer;
    final IKIParticles particles;
}
