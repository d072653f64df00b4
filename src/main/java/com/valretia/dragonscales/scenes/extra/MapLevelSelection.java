package com.valretia.dragonscales.scenes.extra;

import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.osiki.extra.Pair;

public class MapLevelSelection {
    static void doNothing() {

    }

    IKIWindow window;

    private static Pair<Integer, Integer> defaultSelection = new Pair<Integer, Integer>(0, 0);

    /**
     * Raises the window as modal before it bounces in; closing only hides it and leaves it modal.
     */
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
}
