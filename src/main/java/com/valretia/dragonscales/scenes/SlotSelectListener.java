/*
 * On click, sets the card's 1-based slotIndex and hands the card to its onSelect callback.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;
import com.valretia.dragonscales.scenes.SceneLevelSelection.CardListener;

class SlotSelectListener extends CardListener {
    final Card card;

    SlotSelectListener(Card card) {
        this.card = card;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        Card card = this.card;

        if (!SceneLevelSelection.isSingleMode(card)) {
            card.slotIndex = -1;
            // Searches from the last slot down for the highest-index hidden slot. With 3 slots and
            // only index 1 hidden, slotIndex becomes 2. If no slot is hidden, it stays -1 and
            // onSelect is skipped.
            for (int i = card.slotCount - 1; i >= 0; i--) {
                if (!card.slots.get(i).isVisible()) {
                    card.slotIndex = i + 1;
                    break;
                }
            }
            // No hidden slot found
            if (card.slotIndex < 0)
                return;
        }
        else card.slotIndex = 1;
        card.onSelect.run(card);
    }
}
