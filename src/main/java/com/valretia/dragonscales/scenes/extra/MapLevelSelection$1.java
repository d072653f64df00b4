package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Close handler; selection must be set before the first click, or a null pointer is thrown.
 */
class MapLevelSelection$1 extends ClickListener {
    MapLevelSelection selection;

    @Override
    public void clicked(final InputEvent event, final float x, final float y) {
        selection.setOpen(false);
    }
}
