/*
 * Click handler that places the scene's first popup centred over the first button, 70 scaled units
 * above its bottom edge. It shows the popup once without looping and then calls the scene's
 * onPopupShown.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.valretia.dragonscales.scenes.SceneLevelSelection.CardListener;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

class FirstPopupListener extends CardListener {
    final SceneLevelSelection outer;

    FirstPopupListener(SceneLevelSelection parent) {
        this.outer = parent;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        outer.firstPopup.setPosition(outer.firstButton.getX() + outer.firstButton.getWidth() * 0.5f, outer.firstButton.getY() + SceneScaling.scaleY(70));
        outer.firstPopup.setLoop(false);
        outer.firstPopup.setActive(true);
        outer.firstPopup.show();
        outer.onPopupShown();
    }
}
