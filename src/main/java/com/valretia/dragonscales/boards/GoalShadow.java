/*
 * Counts hexagons whose program kind matches the fixed ProgramKind.shadowGoal trigger, toward a
 * required number. play(chain) counts matching hexagons that are neither covers nor skulls, while
 * play(Hexagon) and hexagonConquered count on the program match alone. reached() and getProgress()
 * compare count with requiredCount, and copy() and cloneFrom() carry count between instances.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales.boards.trigger.ProgramKind;

public class GoalShadow implements Goal {

    @Override
    public Goal cloneFrom(Goal other) {
        return new GoalShadow((GoalShadow) other);
    }

    @Override
    public void copy(Goal other) {
        if (getKind() != other.getKind()) {
            Gdx.app.log("BoardGoalShadow", "copy/1 failed: goal kind mismatch.");
        } else {
            // Only count is copied; requiredCount and triggerKind are final.
            count = ((GoalShadow) other).count;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (((Goal) other).getKind() != GoalKind.SHADOW) {
            return false;
        }
        GoalShadow that = (GoalShadow) other;
        // triggerKind is the same constant in every instance, so equality comes down to
        // requiredCount; count is ignored.
        return this.requiredCount == that.requiredCount && this.triggerKind == that.triggerKind;
    }

    @Override
    public int getCollectedScales() {
        return count;
    }

    @Override
    public String getFormatedProgress() {
        // Not capped: 4 of 3 shows "4/3".
        return String.format("%d/%d", count, requiredCount);
    }

    @Override
    public GoalKind getKind() {
        return GoalKind.SHADOW;
    }

    @Override
    public float getProgress() {
        // 4 of 3 gives 1.33, capped to 1.0; with requiredCount 0, a count of 0 gives NaN and any
        // positive count gives 1.
        return Math.min((count * 1.f) / requiredCount, 1f);
    }

    public int getRequiredScaleCount() {
        return requiredCount;
    }

    public ProgramKind getTriggerKind() {
        return triggerKind;
    }

    @Override
    public void hexagonConquered(Hexagon hexagon) {
        // No cover or skull check here, unlike play(chain) and isCompatibleTarget().
        if (hexagon.getProgramKind().getProgram() == triggerKind.getProgram()) {
            count++;
        }
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        return !hexagon.isSkull() && !hexagon.isCover() && hexagon.getProgramKind().getProgram() == triggerKind.getProgram();
    }

    @Override
    public void play(BoardChainState chain) {
        for (Hexagon h : chain.hexagons) {
            if (!h.isCover() && !h.isSkull() && h.getProgramKind().getProgram() == triggerKind.getProgram()) {
                count++;
            }
        }
    }

    @Override
    public void play(Hexagon hexagon) {
        if (hexagon.getProgramKind().getProgram() == triggerKind.getProgram()) {
            count++;
        }
    }

    @Override
    public boolean reached() {
        // Uses at least, so overshooting the target still counts as reached.
        return count >= requiredCount;
    }

    @Override
    public void targetChanged(int col1, int row1, int col2, int row2) {
        /* Do nothing */
    }

    private GoalShadow(GoalShadow other) {
        // Keeps both the required and the collected count for cloneFrom().
        this(other.requiredCount, other.count);
    }

    public GoalShadow(int requiredCount) {
        this.requiredCount = requiredCount;
        this.count = 0;
    }

    public GoalShadow(int requiredCount, int collectedCount) {
        this.requiredCount = requiredCount;
        this.count = collectedCount;
    }

    /**
     * count keeps its default of 0.
     */
    protected GoalShadow() {
        requiredCount = 0;
    }

    final int requiredCount;
    int count;
    /**
     * The same for every instance; no constructor changes it.
     */
    final ProgramKind triggerKind = ProgramKind.shadowGoal;
}
