/*
 * Action step that copies a goal's formatted progress into its label. Overlay schedules it after a
 * delay, so the text reflects the goal's state when the step runs, not when it was queued.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.boards.Goal;

final class GoalLabelRefresh implements Runnable {
    GoalLabelRefresh(Overlay outer, Goal goal, IKILabel label) {
        this.outer = outer;
        this.goal = goal;
        this.label = label;
    }

    @Override
    public final void run() {
        String progress = goal.getFormatedProgress();
        label.setText(progress);
    }

    final Overlay outer;
    final Goal goal;
    final IKILabel label;
}
