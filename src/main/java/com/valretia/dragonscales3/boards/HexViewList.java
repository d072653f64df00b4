/*
 * Wraps a libGDX Array of Hexagon objects so callers can walk it with for-each; each list starts
 * empty with a preset capacity.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;

import java.util.Iterator;

public final class HexViewList implements Iterable<Hexagon> {

    public static HexViewList EMPTY = new HexViewList(0);

    final Array<Hexagon> views;

    public HexViewList(int capacity) {
        views = new Array<>(capacity);
    }

    @Override
    public final Iterator<Hexagon> iterator() {
        return views.iterator();
    }
}
