package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Highlight layer of the older board views, drawn over the board cells.
 */
public class HexHighlight extends Group {
    /**
     * The layer made last; refresh acts on it.
     */
    static HexHighlight current = null;

    public HexHighlight() {
        // Each new layer becomes the one refresh acts on; only the one made last is moved to the
        // front.
        current = this;
    }

    /**
     * Keeps the highlight layer over the cells after the board changed.
     */
    public static void refresh() {
        if (current != null)
            current.toFront();
    }
}
