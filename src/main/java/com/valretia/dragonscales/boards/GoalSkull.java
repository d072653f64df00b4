/*
 * Tracks a skull goal as a list of target coordinates plus a second list of the targets already
 * occupied; the goal is reached when both lists hold the same number of entries. Targets come from
 * at, which skips a coordinate already present, or from setCells, which reads row and column pairs
 * without that check. Playing a chain or a single cell copies matching targets into the occupied
 * list. targetChanged rewrites both lists in place when a cell moves. cloneFrom builds a copy with
 * new Pair objects, while copy overwrites an existing goal only when the target counts match.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.Pair;

public class GoalSkull implements Goal {
    /**
     * Occupied targets, each stored as its own Pair object and not shared with the target list, so
     * both lists must be updated when a target moves.
     */
    final Array<Pair<Integer, Integer>> occupiedCoordinates;
    private final Array<Pair<Integer, Integer>> coordinates;

    public GoalSkull() {
        coordinates = new Array<>();
        occupiedCoordinates = new Array<>();
    }

    // Copy constructor.
    private GoalSkull(GoalSkull aSkull) {
        // Each Pair is recreated, so the clone shares no Pair objects with the source;
        // targetChanged changes Pairs in place and would otherwise move targets in both goals.
        coordinates = new Array<>();
        occupiedCoordinates = new Array<>();

        for (int i = 0; i < aSkull.getCoordinates().size; ++i) {
            getCoordinates().add(new Pair<>(aSkull.getCoordinates().get(i).getFirst(), aSkull.getCoordinates().get(i).getSecond()));
        }
         for (int i = 0; i < aSkull.occupiedCoordinates.size; ++i) {
            occupiedCoordinates.add(new Pair<>(aSkull.occupiedCoordinates.get(i).getFirst(), aSkull.occupiedCoordinates.get(i).getSecond()));
        }
    }

    /**
     * Check if a coordinates list contains a coordinate.
     * @param list the coordinate list to check for.
     * @param aCoordinate the required coordinate.
     * @return true if the coordinate is found.
     */
    private boolean containsCoordinate(final Array<Pair<Integer, Integer>> list, final Pair<Integer, Integer> aCoordinate) {
        boolean coordinateAlreadySet = false;
        for (Pair<Integer, Integer> candidateCoordinate: list) {
            if (candidateCoordinate.getFirst() == aCoordinate.getFirst() && candidateCoordinate.getSecond() == aCoordinate.getSecond()) {
                coordinateAlreadySet = true;
                break;
            }
        }

        return coordinateAlreadySet;
    }

    public GoalSkull at(int row, int col) {
        final Pair<Integer, Integer> aCoordinate = new Pair<>(row, col);
        // For example, at(2, 4).at(2, 4) leaves a single (2, 4) entry.
        final boolean coordinateAlreadySet = containsCoordinate(getCoordinates(), aCoordinate);
        if (!coordinateAlreadySet) {
            getCoordinates().add(new Pair<>(row, col));
        }

        return this;
    }

    @Override
    public Goal cloneFrom(Goal goal) {
        // The result is built from the argument, not from this goal; passing a goal of another
        // class fails the cast.
        return new GoalSkull((GoalSkull)goal);
    }

    @Override
    public void copy(Goal goal) {
        // On a kind or target-count mismatch, the goal logs the problem and returns unchanged.
        if (getKind() != goal.getKind()) {
            Gdx.app.log("GoalSkull", "copy/1 failed: goal kind mismatch.");
            return;
        }

        GoalSkull aSkull = (GoalSkull)goal;
        if (getCoordinates().size != aSkull.getCoordinates().size) {
            Gdx.app.log("GoalSkull", "copy/1 failed: coordinates size mismatch.");
            return;
        }

        for (int i = 0; i < getCoordinates().size; ++i) {
            // This goal's existing target entries are updated through copyValues rather than
            // replaced, which is why the counts must match first.
            getCoordinates().get(i).copyValues(aSkull.getCoordinates().get(i));
        }

        // The occupied list is rebuilt from the source, so its size can change here.
        occupiedCoordinates.clear();
        for (int i = 0; i < aSkull.occupiedCoordinates.size; ++i) {
            occupiedCoordinates.add(new Pair<>(aSkull.occupiedCoordinates.get(i).getFirst(), aSkull.occupiedCoordinates.get(i).getSecond()));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        else if (((Goal)obj).getKind() != Goal.GoalKind.SKULL) {
            return false;
        }

        final GoalSkull aSkull = (GoalSkull)obj;
        return coordinates.equals(aSkull.coordinates);
    }

    @Override
    public int getCollectedScales() {
        return occupiedCoordinates.size;
    }

    public Array<Pair<Integer, Integer>> getCoordinates() {
        return coordinates;
    }

    @Override
    public String getFormatedProgress() {
        // For example, 2 occupied out of 5 targets gives "2/5".
        return String.format( "%d/%d", occupiedCoordinates.size, getCoordinates().size);
    }

    @Override
    public GoalKind getKind() {
        return GoalKind.SKULL;
    }

    @Override
    public float getProgress() {
        // For example, 2 of 5 gives 0.4, and the result is capped at 1. With no targets the
        // division is 0/0, which gives NaN, and Math.min returns it unchanged.
        return Math.min(occupiedCoordinates.size * 1f / getCoordinates().size, 1f);
    }

    public int getRequiredScaleCount() {
        return getCoordinates().size;
    }

    @Override
    public void hexagonConquered(Hexagon hex) {
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hex) {
        // The cell must lie on a goal coordinate and also carry the program that isSkull tests
        // for.
        return isSkullCoordinate(hex.getRow(), hex.getCol()) && hex.isSkull();
    }

    /**
     * Use this method to find whether a specific coordinate is one of the skull goal's coordinate.
     * @param row the targeted row.
     * @param col the targeted column.
     * @return true if the coordinate is one of the skull's coordinates.
     */
    public boolean isSkullCoordinate(int row, int col) {
        boolean isACoordinate = false;

        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if ((coordinate.getFirst() == row) && (coordinate.getSecond() == col)) {
                isACoordinate = true;
                break;
            }
        }

        return isACoordinate;
    }

    @Override
    public void play(BoardChainState chain) {
        // Only the position of each cell is compared, not its program. A target already in the
        // occupied list is not added again, so a matching target counts at most once here even if
        // it is listed twice.
        for (Hexagon cell: chain.hexagons) {
            for (Pair<Integer, Integer> coordinate : getCoordinates()) {
                if (coordinate.getFirst() == cell.row && coordinate.getSecond() == cell.col) {
                    if (!containsCoordinate(occupiedCoordinates, coordinate)) {
                        occupiedCoordinates.add(new Pair<>(coordinate.getFirst(), coordinate.getSecond()));
                    }
                }
            }
        }
    }

    @Override
    public void play(Hexagon hex) {
        // Counts how many target entries share the cell's position. These can exceed one only when
        // setCells added duplicates.
        int requiredCount = 0;
        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if (coordinate.getFirst() == hex.row && coordinate.getSecond() == hex.col) {
                requiredCount += 1;
            }
        }

        if (requiredCount == 0) {
            return;
        }

        int count = 0;
        for (Pair<Integer, Integer> coordinate : occupiedCoordinates) {
            if (coordinate.getFirst() == hex.row && coordinate.getSecond() == hex.col) {
                count += 1;
            }
        }

        // The occupied copies of this position may be equal to the target copies or one fewer.
        // This is checked only when assertions are enabled.
        assert (requiredCount - count) == 0 || (requiredCount - count) == 1;

        // Each call occupies one more copy. For example, with (1, 1) listed twice, two plays of
        // that cell are needed to occupy both copies.
        if (count < requiredCount) {
            occupiedCoordinates.add(new Pair<>(hex.row, hex.col));
        }
    }

    @Override
    public boolean reached() {
        // With no targets, 0 == 0, so the goal counts as reached at once.
        return occupiedCoordinates.size == getCoordinates().size;
    }

    /**
     * Arguments are read as row, column pairs: setCells(0, 2, 4, 6) adds (0, 2) and (4, 6). A
     * trailing unpaired value is dropped, and duplicates are kept.
     */
    public GoalSkull setCells(Integer... cellIds) {
        boolean isCoordinateRow = false;
        int coordinateRow = 0;
        int coordinateCol;
        for (int i = 0; i < cellIds.length; ++i) {
            if (!isCoordinateRow) {
                coordinateRow = cellIds[i];
                isCoordinateRow = true;
            }
            else {
                coordinateCol = cellIds[i];
                getCoordinates().add(new Pair<>(coordinateRow, coordinateCol));
                isCoordinateRow = false;
            }
        }

        return this;
    }

    @Override
    public void targetChanged(int oldRow, int oldCol, int row, int col) {
        // Every matching entry in both lists is moved in place. For example, an occupied target at
        // (3, 5) that moves to (4, 5) stays counted under its new position.
        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if (coordinate.getFirst() == oldRow && coordinate.getSecond() == oldCol) {
                coordinate.set(row, col);
            }
        }

        for (Pair<Integer, Integer> coordinate : occupiedCoordinates) {
            if (coordinate.getFirst() == oldRow && coordinate.getSecond() == oldCol) {
                coordinate.set(row, col);
            }
        }
    }
}
