/*
 * Click listener tied to one slot of a card. Each click calls the card's selectSlot with the index
 * fixed at construction.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

class SlotClickListener extends ClickListener {
    final Card card;
    final int slotIndex;

    SlotClickListener(Card card, int index) {
        this.card = card;
        this.slotIndex = index;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        card.selectSlot(slotIndex);
    }
}
