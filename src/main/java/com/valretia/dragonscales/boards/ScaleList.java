/*
 * Holds a list of placed scales and can fill it at random: each filling constructor shuffles
 * candidate hexagon indices, takes the first few and gives each a kind drawn from the given set.
 * The constructor taking a target skips cells that list already covers, so the new scales never
 * share a cell with it. Lookups scan the list linearly, and equals sorts both lists by position
 * before comparing them element by element.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public final class ScaleList implements Iterable<PlacedScale> {
    public static final ScaleList EMPTY = new ScaleList();

    protected final Array<PlacedScale> scales;

    public ScaleList() {
        this.scales = new Array<PlacedScale>();
    }

    public ScaleList(Array<Hexagon> hexagons, int numScales, ScaleKind... possibleKinds) {
        scales = new Array<PlacedScale>(numScales);

        Array<Integer> indices = new Array<Integer>(numScales);
        for (int i = 0; i < hexagons.size; i++)
            indices.add(i);
        indices.shuffle();

        // Never more scales than hexagons: asking for 5 from 3 hexagons yields 3, each on a
        // different cell because the shuffled indices are distinct.
        numScales = Math.min(numScales, hexagons.size);
        Hexagon hexagon;
        for (int i = 0; i < numScales; i++) {
            // Pick the hexagons in shuffled order.
            hexagon = hexagons.get(indices.get(i));
            addFromSet(hexagon.row, hexagon.col, possibleKinds);
        }
    }

    public ScaleList(Array<Hexagon> hexagons, ScaleList target, int numScales, ScaleKind... possibleKinds) {
        scales = new Array<PlacedScale>(numScales);

        Array<Integer> indices = new Array<Integer>(numScales);
        for (int i = 0; i < hexagons.size; i++) {
            if (!target.contains(hexagons.get(i).getRow(), hexagons.get(i).getCol()))
                indices.add(i);
        }
        indices.shuffle();

        // The cap uses the filtered count: with 10 hexagons of which 4 are in the target, asking
        // for 8 yields 6.
        numScales = Math.min(numScales, indices.size);
        Hexagon hexagon;
        for (int i = 0; i < numScales; i++) {
            // Pick only hexagons not in the target, in shuffled order.
            hexagon = hexagons.get(indices.get(i));
            addFromSet(hexagon.row, hexagon.col, possibleKinds);
        }
    }

    public static ScaleKind randomScale(ScaleKind... types) {
        // MathUtils.random(n) includes n, so each given kind is equally likely.
        return types[MathUtils.random(types.length - 1)];
    }

    public final ScaleList add(int row, int col, ScaleKind kind) {
        scales.add(new PlacedScale(kind, row, col));
        return this;
    }

    public final ScaleList addFromSet(int row, int col, ScaleKind... possibleKinds) {
        ScaleKind kind = randomScale(possibleKinds);
        PlacedScale newScale = new PlacedScale(kind, row, col);
        scales.add(newScale);
        return this;
    }

    public final boolean contains(int row, int col) {
        for (PlacedScale scale : scales) {
            if (row == scale.row && col == scale.col)
                return true;
        }
        return false;
    }

    public final boolean contains(int row, int col, ScaleKind kind) {
        for (PlacedScale scale : scales) {
            if (row == scale.row && col == scale.col && kind == scale.kind)
                return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        ScaleList otherList = (ScaleList) other;

        // Both lists are sorted in place, so after any comparison both iterate in row-then-column
        // order; lists with the same scales in any order compare equal.
        scales.sort();
        otherList.scales.sort();

        return scales.equals(otherList.scales);
    }

    public final boolean isEmpty() {
        return scales.size == 0;
    }

    @Override
    public final Iterator<PlacedScale> iterator() {
        return scales.iterator();
    }
}
