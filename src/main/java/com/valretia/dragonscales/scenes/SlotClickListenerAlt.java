/*
 * Click listener holding a fixed slot index given at construction. Every click forwards that same
 * index to the card's selectSlot method.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

class SlotClickListenerAlt extends ClickListener {
    final Card card;
    final int slotIndex;

    SlotClickListenerAlt(Card card, int index) {
        this.card = card;
        this.slotIndex = index;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        card.selectSlot(slotIndex);
    }
}
