/*
 * Shows one group per goal of the attached BoardTarget, holding a label with the goal's kind and a
 * label with its formatted progress. onAttached builds the groups 270 units apart from x = 530 at
 * y = 260, recording groups in goalActors and progress labels in goalLabels. The PLAY,
 * HEXAGON_CONQUERED and COPY board events refresh every progress label through a queued action.
 * layoutGoals moves each group out to x = 2500, slides it in to its spaced position after a delay,
 * and then fades its progress label in.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.views.ViewHost;

public final class GoalsLabelView extends GoalsPanel {
	boolean played = false;
	/**
	 * Default-skin label used only as the source that every goal label is cloned from.
	 */
	final IKILabel template = new IKILabel(SkinRegistry.getDefaultSkinName(), "default");
	final IKILabel labelTemplate;

  public GoalsLabelView() {
		labelTemplate = template;
		nextX = 530;
		startY = 260;
	}

	// Clones the template into the parent group and sets its name and text.
	private static IKILabel cloneLabel(IKILabel template, Group parent, String name, String text) {
		IKILabel label = (IKILabel) template.cloneWidget(parent);
		label.setAlignment(Align.center);
		label.setName(name);
		label.setText(text);
		return label;
	}

	@Override public final Actor getGoalActor(Goal goal) { return goalActors.get(goal); }
	@Override public final void onDetached() {}
	@Override public final void onAttached(final ViewHost line) {
		goalBoard = (BoardTarget) line;

		// Old goal groups are removed and nextX is reset, so attaching again rebuilds the row from
		// x = 530.
		clear();
		nextX = 530;

		for (final Goal goal : goalBoard.getGoals()) {

			String kind = goal.getKind().name();

			// Capture and collect goals append a space and their scale kind to the kind name;
			// other goals show the kind name alone.
			if (goal instanceof GoalCapture) {
				kind += " " + ((GoalCapture) goal).getScaleKind().toString();
			} else if (goal instanceof GoalCollect) {
				kind += " " + ((GoalCollect) goal).getScaleKind().toString();
			}

			float padding = 0;

			// Collect goals shift their progress label 75 units to the right.
			if(goal instanceof GoalCollect) {
				padding = 75;
			}

			Group parent = new Group();

						IKILabel value  = cloneLabel(labelTemplate, parent, "labelValue", goal.getFormatedProgress());
						IKILabel kinder = cloneLabel(labelTemplate, parent, "labelKind",  kind);

			kinder.setPosition(0, 25);
			value.setPosition(0, 5);
			value.setAlignment(Align.right);

			// This repeats the position and alignment set just above, and the x offset set here is
			// the one that takes effect.
			value.setPosition(0 + padding, 5);
			value.setAlignment(Align.right);

			// Only the progress label is stored, so later refreshes change the progress text and
			// never the kind text.
			goalLabels.put(goal, value);
			addActor(parent);
			parent.setPosition(nextX, startY);
			// Example: three goals are placed at x = 530, 800 and 1070.
			nextX += 270;

			goalActors.put(goal, parent);
		}

	}

	private void animateGoals() {
		for (int i = goalBoard.getGoals().size - 1; i >= 0; i--) {
			final Goal goal = goalBoard.getGoals().get(i);
			final IKILabel label = goalLabels.get(goal);

			// Pending refreshes are dropped first. The new text is set when the label next runs
			// its actions, not during this call.
			label.clearActions();
			label.addAction(Actions.sequence(
					Actions.run(new Runnable() {
								@Override
								public void run() {
									label.setText(goal.getFormatedProgress());
								}
							}
					)
			));
		}
	}

	/**
	 * The cast means any event that is not a BoardTarget.Event2 throws ClassCastException.
	 */
	@Override public final void onNotify(final Enum event, final Object... payload) { handleBoardEvent((BoardTarget.Event2) event); }

	@Override
	public final void handleBoardEvent(BoardTarget.Event2 event) {
		switch (event) {
			case PLAY:
				// While played is false, PLAY falls through into the HEXAGON_CONQUERED case and
				// refreshes the labels.
				if (played) return;
			case HEXAGON_CONQUERED:
				animateGoals();
				break;
			case COPY:
				animateGoals();
				break;
		}
	}

	@Override
	public final void layoutGoals() {
		// Example: 3 goals give 1500/3 - 90 = 410. With 2 goals, 750 - 90 = 660 is capped to 500.
		final float width = Math.min(500, 1500f / (1f * goalBoard.getGoals().size) - 90);

		int i = 0;
		float endX = 0;
		for(final Goal goal : goalBoard.getGoals()) {
			Actor parent = goalActors.get(goal);

			final float y = parent.getY();
			// The first group keeps its current x, and each later one starts width + 90 further
			// right. Example: 3 goals with the first at 530 end at 530, 1030 and 1530.
			if(i > 0)
				endX += width + 90;
			else
				endX = parent.getX();

			i++;

			// Each group jumps to x = 2500, then after a 1 s delay slides to its target over 0.5 s
			// with a circle-out curve.
			parent.setX(2500);

			parent.clearActions();
			parent.addAction(Actions.sequence(Actions.delay(1f),
					Actions.moveTo(endX, y, 0.5f, Interpolation.circleOut)));


			final IKILabel label = goalLabels.get(goal);
			label.clearActions();
			// The label stays hidden for 1.5 s, until the slide has ended, then starts at alpha 0
			// and fades in over 0.2 s.
			label.addAction(Actions.sequence(
					Actions.hide(),
					Actions.delay(1.5f),
					Actions.alpha(0),
					Actions.show(),
					Actions.fadeIn(0.2F)
			));
		}

	}
}
