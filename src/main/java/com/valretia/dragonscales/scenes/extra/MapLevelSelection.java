/*
 * Shows or hides a level-selection window and supplies two listeners, one that closes it and one
 * whose clicks do nothing. Opening makes the window modal and brings it to the front before it
 * bounces in; closing only hides it and leaves it modal.
 */
package com.valretia.dragonscales.scenes.extra;

import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.osiki.extra.Pair;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class MapLevelSelection {
    static void doNothing() {

    }

    IKIWindow window;

    private static Pair<Integer, Integer> defaultSelection = new Pair<Integer, Integer>(0, 0);

    public final void setOpen(boolean open) {
        if(open) {
            window.setModal(true);
            window.toFront();
        }

        if (open) {
            window.showBouncing();
        }
        else {
            window.setVisible(false);
        }
    }

    static class CloseListener extends ClickListener {
        /**
         * Must be set before the first click, because clicked calls setOpen on it.
         */
        MapLevelSelection selection;

        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            selection.setOpen(false);
        }
    }

    static class NoEffectListener extends ClickListener {
        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            MapLevelSelection.doNothing();
        }
    }
}
