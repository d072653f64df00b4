/*
 * Shows one small label group per board goal in a row along y 260, and refreshes their progress
 * text when the board reports play events. onAttached must run first, because it rebuilds every
 * group from the host's goals and records the value label for each goal. onNotify then schedules a
 * delayed label update through GoalLabelRefresh for every goal. Each new notification cancels and
 * restarts that delay.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;

public final class Overlay extends IKIGroup implements View {
    /**
     * Clones the template into parent and centres, names and fills the clone. Callers may then
     * realign or move it.
     */
    private static IKILabel createGoalLabel(IKILabel labelTemplate, Group parent, String name, String text) {
        IKILabel label = (IKILabel) labelTemplate.cloneWidget(parent);
        label.setAlignment(Align.center);
        label.setName(name);
        label.setText(text);
        return label;
    }

    BoardTarget board = null;
    ObjectMap<Goal, Actor> goalActors = new ObjectMap<>();
    /**
     * Holds the value label for each goal. refreshGoalLabels looks every goal up here.
     */
    ObjectMap<Goal, IKILabel> goalLabels = new ObjectMap<>();
    boolean playDone = false;

    /**
     * Walks the goals from last to first. Clearing the label's actions first means notifications
     * within 1.5 s collapse into one update, 1.5 s after the latest.
     */
    private void refreshGoalLabels() {
        for (int i = board.getGoals().size - 1; i >= 0; i-=1) {
            Goal goal = board.getGoals().get(i);
            goal.getProgress();
            IKILabel label = goalLabels.get(goal);
            label.clearActions();
            label.addAction(Actions.sequence(
                    Actions.delay(1.5f),
                    Actions.run(new GoalLabelRefresh(this, goal, label))
            ));
        }
    }

    @Override
    public final void onDetached() {

    }

    @Override
    public final void onAttached(ViewHost host) {
        this.board = (BoardTarget) host;
        this.clear();
        nextGoalX = 530f;
        for (Goal goal : board.getGoals()) {
            Actor goalActor = null;
            switch (goal.getKind()) {
                case CAPTURE:
                    GoalCapture goalCapture = (GoalCapture)goal;
                    Group group = new Group();
                    IKILabel labelValue = createGoalLabel(
                            labelTemplateRef,
                            group,
                            "labelValue",
                            goalCapture.getFormatedProgress()
                    );
                    // The kind caption sits 20 units above the value label, at y 25 against 5.
                    createGoalLabel(
                            labelTemplateRef,
                            group,
                            "labelKind",
                            "CAPTURE " + goalCapture.getScaleKind().toString()
                    ).setPosition(0, 25f);
                    labelValue.setPosition(0, 5);
                    labelValue.setAlignment(Align.right);
                    goalActor = group;
                    this.goalLabels.put(goalCapture, labelValue);
                    break;

                case COLLECT:
                    GoalCollect goalCollect = (GoalCollect) goal;
                    group = new Group();
                    labelValue = createGoalLabel(labelTemplateRef, group, "labelValue", goalCollect.getFormatedProgress());
                    createGoalLabel(
                            labelTemplateRef,
                            group,
                            "labelKind",
                            "COLLECT " + goalCollect.getScaleKind().toString()
                    ).setPosition(0, 25f);
                    // Collect values sit at x 70, while capture and cover values sit at x 0.
                    labelValue.setPosition(70, 5);
                    labelValue.setAlignment(Align.right);
                    goalActor = group;
                    this.goalLabels.put(goalCollect, labelValue);
                    break;

                case COVER:
                    GoalCover goalCover = (GoalCover) goal;
                    group = new Group();
                    labelValue = createGoalLabel(
                            labelTemplateRef,
                            group,
                            "labelValue",
                            goalCover.getFormatedProgress()
                    );
                    createGoalLabel(
                            labelTemplateRef,
                            group,
                            "labelKind",
                            "COVER"
                    ).setPosition(0, 25f);
                    labelValue.setPosition(0, 5);
                    labelValue.setAlignment(Align.right);
                    goalActor = group;
                    this.goalLabels.put(goalCover, labelValue);
                    break;
            }
            // Goal kinds outside these three cases get no actor and do not advance the row.
            if (goalActor != null) {
                this.addActor(goalActor);
                goalActor.setPosition(nextGoalX, goalY);
                // Groups are spaced 140 apart, so the goals land at x 530, 670, 810, …
                nextGoalX += 140f;
                goalActors.put(goal, goalActor);
            }
        }
    }
    /**
     * Every goal label is cloned from this template using the default skin.
     */
    final IKILabel labelTemplate = new IKILabel(SkinRegistry.getDefaultSkinName(), "default");
    final IKILabel labelTemplateRef = labelTemplate;
    float goalY = 260f;
    float nextGoalX = 530f;

    @Override
    public final void onNotify(Enum subject, Object[] data) {
        BoardTarget.Event2 event = (BoardTarget.Event2)subject;
        switch (event) {
            case PLAY:
                if (playDone) return;
            case HEXAGON_CONQUERED:
            case COPY:
                refreshGoalLabels();
                break;
        }
    }
}
