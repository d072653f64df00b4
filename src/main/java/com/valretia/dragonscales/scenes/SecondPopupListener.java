/*
 * Click handler that places the scene's second popup centred over the second button, 70 scaled
 * units above its bottom edge. It shows the popup once without looping and then calls the scene's
 * onPopupShownSecond.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.valretia.dragonscales.scenes.SceneLevelSelection.CardListener;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

class SecondPopupListener extends CardListener {
    final SceneLevelSelection outer;

    SecondPopupListener(SceneLevelSelection parent) {
        this.outer = parent;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        outer.secondPopup.setPosition(outer.secondButton.getX() + outer.secondButton.getWidth() * 0.5f, outer.secondButton.getY() + SceneScaling.scaleY(70));
        outer.secondPopup.setLoop(false);
        outer.secondPopup.setActive(true);
        outer.secondPopup.show();
        outer.onPopupShownSecond();
    }
}
