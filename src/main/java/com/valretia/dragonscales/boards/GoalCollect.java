/*
 * Counts collected scales toward a fixed target, either of one scale kind or, with ScaleKind.ANY,
 * of any kind. The board feeds it through play(chain), play(Hexagon) and hexagonConquered, and
 * each of these bumps count for qualifying hexagons. Covers and skulls never qualify. reached()
 * and getProgress() compare count with requiredCount, and copy() and cloneFrom() carry count
 * between instances of the same goal.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;

public class GoalCollect implements Goal {

    /**
     * count keeps its default of 0.
     */
    private GoalCollect() {
        scaleKind = ScaleKind.NONE;
        requiredCount = 0;
    }

    /**
     * Used by cloneFrom(): keeps the kind and target, and also the current count.
     */
    private GoalCollect(GoalCollect other) {
        this(other.scaleKind, other.requiredCount, other.count);
    }

    public GoalCollect(ScaleKind scaleKind, int requiredCount) {
        this.scaleKind = scaleKind;
        this.requiredCount = requiredCount;
        this.count = 0;
    }

    public GoalCollect(ScaleKind scaleKind, int requiredCount, int collectedCount) {
        this.scaleKind = scaleKind;
        this.requiredCount = requiredCount;
        this.count = collectedCount;
    }

    @Override
    public Goal cloneFrom(Goal other) {
        return new GoalCollect((GoalCollect) other);
    }

    @Override
    public void copy(Goal other) {
        // Only count is copied, since scaleKind and requiredCount are final; a goal of another
        // kind is logged and left unchanged.
        if (getKind() != other.getKind()) {
            Gdx.app.log("BoardGoalCollect", "copy/1 failed: goal kind mismatch.");
        } else {
            count = ((GoalCollect) other).count;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (((Goal) other).getKind() != GoalKind.COLLECT) {
            return false;
        }
        GoalCollect that = (GoalCollect) other;
        // Compares the definition only, so two goals with different counts are still equal.
        return this.requiredCount == that.requiredCount && this.scaleKind == that.scaleKind;
    }

    @Override
    public int getCollectedScales() {
        return count;
    }

    @Override
    public String getFormatedProgress() {
        // Count is not capped here, so 7 collected against 5 required reads "7/5".
        return String.format("%d/%d", count, requiredCount);
    }

    @Override
    public GoalKind getKind() {
        return GoalKind.COLLECT;
    }

    @Override
    public float getProgress() {
        // Capped at 1: 7 of 5 gives 1.4, reported as 1.0. With requiredCount 0, a count of 0 gives
        // NaN and any positive count gives 1.
        return Math.min((count * 1.f) / requiredCount, 1f);
    }

    public int getRequiredScaleCount() {
        return requiredCount;
    }

    public ScaleKind getScaleKind() {
        return scaleKind;
    }

    @Override
    public void hexagonConquered(Hexagon hexagon) {
        // ANY accepts every hexagon that is neither a cover nor a skull; otherwise the scale kind
        // must match as well.
        if (scaleKind == ScaleKind.ANY) {
            if (!hexagon.isCover() && !hexagon.isSkull()) {
                count++;
            }
        } else {
            if (!hexagon.isCover() && !hexagon.isSkull() && hexagon.getScaleKind() == scaleKind) {
                count++;
            }
        }
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        if (hexagon.isSkull() || hexagon.isCover()) {
            return false;
        }
        if (ScaleKind.ANY == scaleKind) {
            return true;
        }
        return hexagon.getScaleKind() == scaleKind;
    }

    @Override
    public void play(BoardChainState chain) {
        // Each qualifying hexagon in the chain adds one, so a chain of four matching scales adds
        // 4.
        if (scaleKind == ScaleKind.ANY) {
            for (Hexagon h : chain.hexagons) {
                if (!h.isCover() && !h.isSkull()) {
                    count++;
                }
            }
        } else {
            for (Hexagon h : chain.hexagons) {
                if (!h.isCover() && !h.isSkull() && h.getScaleKind() == scaleKind) {
                    count++;
                }
            }
        }
    }

    @Override
    public void play(Hexagon hexagon) {
        if (scaleKind == ScaleKind.ANY) {
            // Unlike the other counting paths, ANY mode here also requires the hexagon to be
            // occupied.
            if (hexagon.isOccupied() && !hexagon.isCover() && !hexagon.isSkull()) {
                count++;
            }
        } else {
            if (!hexagon.isCover() && !hexagon.isSkull() && hexagon.getScaleKind() == scaleKind) {
                count++;
            }
        }
    }

    @Override
    public boolean reached() {
        // Uses at least, not equality, so overshooting the target still reaches the goal.
        return count >= requiredCount;
    }

    @Override
    public void targetChanged(int col1, int row1, int col2, int row2) {
        /* Do nothing */
    }

    final ScaleKind scaleKind;
    final int requiredCount;
    int count;
}
