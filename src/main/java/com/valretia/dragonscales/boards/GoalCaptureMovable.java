/*
 * Capture goal variant whose play(Hexagon) counts entries instead of testing membership. A cell
 * listed more than once, through setCells duplicates or targetChanged moving two targets onto one
 * cell, therefore needs that many plays.
 */
package com.valretia.dragonscales.boards;

import com.valretia.osiki.extra.Pair;

public class GoalCaptureMovable extends GoalCapture {
    private GoalCaptureMovable() {
    }

    public GoalCaptureMovable(ScaleKind scaleKind) {
        super(scaleKind);
    }

    private GoalCaptureMovable(GoalCaptureMovable otherGoal) {
        super(otherGoal);
    }

    @Override
    public Goal cloneFrom(Goal otherGoal) {
        return new GoalCaptureMovable((GoalCaptureMovable) otherGoal);
    }

    @Override
    public void play(Hexagon hexagon) {
        int requiredScales = 0;
        int collectedScales = 0;
        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if (coordinate.getFirst() == hexagon.row
                    && coordinate.getSecond() == hexagon.col) {
                requiredScales++;
            }
        }
        if (requiredScales == 0) {
            return;
        }
        for (Pair<Integer, Integer> coordinate : occupiedCoordinates) {
            if (coordinate.getFirst() == hexagon.row
                    && coordinate.getSecond() == hexagon.col) {
                collectedScales++;
            }
        }
        // For example, with (2, 3) listed twice and occupied once, required is 2 and collected is
        // 1, so one more (2, 3) is added; the assert expects at most one entry to be missing per
        // play.
        assert requiredScales - collectedScales == 0 || requiredScales - collectedScales == 1;
        if (collectedScales < requiredScales) {
            occupiedCoordinates.add(new Pair<Integer, Integer>(hexagon.row, hexagon.col));
        }
    }
}
