/*
 * Wraps a libGDX Array of hexagons that can be read by index or iterated. addTile skips a tile
 * already present by identity, while addAllTiles appends without that check, so duplicates can
 * enter through it. The copy constructor builds a new array, so the two lists share hexagons but
 * not storage.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;

import java.util.Iterator;

public final class TileList implements Iterable<Hexagon> {
    public final Array<Hexagon> tiles;

    public TileList() {
        tiles = new Array<Hexagon>();
    }

    public TileList(TileList tilearray) {
        tiles = new Array<Hexagon>(tilearray.tiles);
    }

    public final Hexagon getTile(int index) {
        return tiles.get(index);
    }

    public final void addTile(Hexagon cell) {
        // contains with identity true compares references, so a distinct but equal hexagon is
        // still added.
        if (!tiles.contains(cell, true))
            tiles.add(cell);
    }

    public final void addAllTiles(TileList list) {
        tiles.addAll(list.tiles);
    }

    @Override
    public final Iterator<Hexagon> iterator() {
        return tiles.iterator();
    }

}
