/*
 * When run, hides the level-selection scene's shared static overlay, so it can be queued as a
 * deferred step.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

class HideOverlayTask implements Runnable {
    final Card card;

    HideOverlayTask(Card card) {
        this.card = card;
    }

    @Override public void run() {
        SceneLevelSelection.overlay.setVisible(false);
    }
}
