package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Array;

/**
 * Minimum chain length. _3 and _4 are shared instances.
 */
public final class Combination {
    public static final Combination _3 = new Combination(3);
    public static final Combination _4 = new Combination(4);

    public final int length;

    private Combination() {
        length = 0;
    }

    public Combination(int length) {
        this.length = length;
    }

    @Override
    public final boolean equals(Object obj) {
        final Combination aOtherCombination = (Combination) obj;
        return length == aOtherCombination.length;
    }

    /**
     * A combination is valid only if enough cells have been pressed.
     * @param cells The list of cells currently in play.
     * @return True if the combination requirements are met.
     */
    public final boolean isValid(Array<Hexagon> cells) {
        // For example, _3 accepts a chain of 3 or more cells.
        return cells.size >= length;
    }

    @Override
    public final String toString() {
        return String.valueOf(length);
    }
}
