/*
 * Runs as an action step when a fly hex starts moving in BoardTrailLayer.flyToBoard. It hides the
 * chain hex at the stored index on the layer's boardView, then shows and activates that hex's
 * trail particles.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class ArriveRunnable implements Runnable {
    ArriveRunnable(BoardTrailLayer layer, int index, IKIParticles particles) {
        this.outer = layer;
        this.index = index;
        this.particles = particles;
    }

    @Override
    public final void run() {
        this.outer.boardView.hideHex(this.index);
        this.particles.show();
        this.particles.setActive(true);
    }

    final BoardTrailLayer outer;
    final int index;
    final IKIParticles particles;
}
