/*
 * When run, plays the "chains" sound through the card class's shared sound player.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

class ChainsSoundTask implements Runnable {
    final Card card;

    ChainsSoundTask(Card card) {
        this.card = card;
    }

    @Override public void run() {
        Card.soundPlayer.run("chains");
    }
}
