/*
 * Keeps an ordered list of goals for a board and passes each game event (a chain play, a single
 * hexagon play, a conquered hexagon) to every goal in list order, then tells the attached view
 * through notifyView with the matching Event2 value. The queries for collected scales, reached
 * state and a compatible goal all walk the same list. copy and createCopy pair goals by index, so
 * two targets only copy cleanly when they hold matching goals in the same order.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.views.ViewHost;

public final class BoardTarget extends ViewHost<BoardTarget.Event2> {
    public static BoardTarget EMPTY = new BoardTarget();

    protected final Array<Goal> goals = new Array<Goal>();

    /**
     * Builds a separate target holding what cloneFrom returns for each of other's goals, in the
     * same order, so later copy calls between the two pair up by index.
     */
    public static BoardTarget createCopy(BoardTarget other) {
        BoardTarget copy = new BoardTarget();
        for (Goal goal : other.goals)
            copy.addGoal(goal.cloneFrom(goal));

        return copy;
    }


    public final BoardTarget addGoal(Goal goal) {
        goals.add(goal);
        return this;
    }

    /**
     * Copies state goal by goal at equal indices; when the counts differ it only logs, and the
     * view gets no COPY event.
     */
    public final void copy(BoardTarget other) {
        if (other.goals.size != goals.size)
            Gdx.app.log("BoardTarget", "copy/1 failed: goals size mismatch.");
        else {
            for (int i = 0; i < goals.size; i++)
                goals.get(i).copy(other.goals.get(i));

            notifyView(Event2.COPY);
        }
    }

    @Override
    public final boolean equals(Object other) {
        // True when every goal here has a goal of the same kind in other that equals it; goals
        // found only in other are never looked at, so an empty target matches any target.
        BoardTarget otherTarget = (BoardTarget) other;
        for (int i = 0; i < goals.size; i++) {
            Goal goal = goals.get(i);
            boolean isPresent = false;
            for (int j = 0; j < otherTarget.goals.size; j++) {
                Goal otherGoal = otherTarget.goals.get(j);
                if (goal.getKind() == otherGoal.getKind() && goal.equals(otherGoal)) {
                    isPresent = true;
                    break;
                }
            }

            if (!isPresent)
                return false;
        }

        return true;
    }

    public final int getCollectedScales() {
        int collectedScales = 0;
        for (Goal goal : goals)
            collectedScales += goal.getCollectedScales();

        return collectedScales;
    }

    /**
     * Returns the first goal in list order that accepts the hexagon, or null when none does.
     */
    public final Goal getCompatibleTarget(Hexagon hexagon) {
        for (Goal goal : goals) {
            if (goal.isCompatibleTarget(hexagon))
                return goal;
        }

        return null;
    }

    /**
     * Returns the live list, so changes made through it alter this target.
     */
    public final Array<Goal> getGoals() {
        return goals;
    }

    /**
     * Every goal sees the conquest before the view is notified.
     */
    public final void hexagonConquered(Hexagon hexagon) {
        for (Goal goal : goals)
            goal.hexagonConquered(hexagon);

        notifyView(Event2.HEXAGON_CONQUERED);
    }

    public final void play(BoardChainState chainState) {
        for (Goal goal : goals)
            goal.play(chainState);

        notifyView(Event2.PLAY);
    }

    public final void play(final Hexagon hexagon) {
        for (int i = 0, n = goals.size; i < n; i++) {
            Goal goal = goals.get(i);
            goal.play(hexagon);
        }

        // The view is notified later, from a posted runnable.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                notifyView(Event2.PLAY);
            }
        });
    }

    /**
     * Every goal must be reached; with no goals this returns true.
     */
    public final boolean reached() {
        for (Goal goal : goals) {
            if (!goal.reached())
                return false;
        }

        return true;
    }

    public enum Event2 {
        PLAY, HEXAGON_CONQUERED, COPY,
    }
}
