/*
 * Action step at the end of a BoardFlyAnimator flight. It passes the effect that started the
 * flight to the animator's onDone, reading that field when the step runs.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.dragonscales.boards.rival.EffectApplication;

final class HexArriveRunnable implements Runnable {
    HexArriveRunnable(BoardFlyAnimator animator, EffectApplication effect) {
        this.outer = animator;
        this.effect = effect;
    }

    @Override
    public final void run() {
        this.outer.onDone.run(this.effect);
    }

    final BoardFlyAnimator outer;
    final EffectApplication effect;
}
