package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;

import java.util.Iterator;

public final class HexagonList implements Iterable<Hexagon> {

    /**
     * Shared and mutable, so adding to this instance would change it for every caller.
     */
    public static HexagonList EMPTY = new HexagonList(0);

    final Array<Hexagon> items;

    public HexagonList(int capacity) {
        items = new Array<>(capacity);
    }

    @Override
    public final Iterator<Hexagon> iterator() {
        return items.iterator();
    }
}
