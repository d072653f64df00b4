package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Click handler that has no effect.
 */
class MapLevelSelection$4 extends ClickListener {
    @Override
    public void clicked(final InputEvent event, final float x, final float y) {
        MapLevelSelection.doNothing();
    }
}
