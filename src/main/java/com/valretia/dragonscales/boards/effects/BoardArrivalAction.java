/*
 * Runs at the moment a flying hex appears over its strip slot: it hides that slot in the owner's
 * play chain strip and starts the hex's trail particles.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

final class BoardArrivalAction implements Runnable {
    final int index;
    final HexFlyGroup owner;
    final IKIParticles particles;

    BoardArrivalAction(HexFlyGroup flyGroup, int startIndex, IKIParticles fx) {
        owner = flyGroup;
        index = startIndex;
        particles = fx;
    }

    @Override
    public final void run() {
        owner.boardStrip.hideHex(index);
        particles.show();
        particles.setActive(true);
    }
}
