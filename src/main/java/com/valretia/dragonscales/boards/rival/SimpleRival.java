/*
 * Rival that acts once every cooldownTurns calls to act, picking an effect from its cumulative
 * action table and applying it to the board, unless a skip is pending.
 */
package com.valretia.dragonscales.boards.rival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

public class SimpleRival extends RivalBase {
	/**
	 * Starts at 1 so the first act call ticks it to 0 and the rival acts at once.
	 */
	int cooldown = 1;
	final int cooldownTurns;

	public SimpleRival(final int health, final int cooldown, final WeightedAction[] actionTable) {
		super(health, actionTable);
		this.cooldownTurns = cooldown;
	}

	@Override
	public final void tickCooldown() {
		--cooldown;
		if (cooldown < 0) {
			cooldown = 0;
		}
	}

	@Override
	public final void act() {
		if (skipTurns > 0) {
			--skipTurns;
			Gdx.app.log("RivalSimple", "Skip turn. Remaining: " + skipTurns);
			if (skipTurns == 0) {
				// Clearing the cooldown makes the next act call act immediately.
				cooldown = 0;
				onSkipEnd.run(null);
			}
		} else {
			tickCooldown();
			if (cooldown == 0 && !isDead()) {
				onTurnReady.run(null);
				// Rolls 0 to 100; with Baltazar's 40, 70, 100, a roll of 55 picks DESTROY with
				// amount 2.
				final int chance = MathUtils.random(100);
				int amount = 0;
				Effect action = Effect.NONE;
				assert this.actionTable.length > 0;
				assert 100 == this.actionTable[this.actionTable.length - 1].chance;
				// pick the first action whose cumulative chance exceeds the roll
				for (int i = 0; i < actionTable.length; i++) {
					if (chance < actionTable[i].chance) {
						action = actionTable[i].action;
						amount = actionTable[i].amount;
						break;
					}
				}

				action.applyToBoard(board, amount);

				// With cooldownTurns 4, the countdown runs 3, 2, 1, 0, so the next action comes on
				// the fourth following call.
				cooldown = cooldownTurns;
			}
		}
	}

	@Override
	public final void skipTurn() {
		final int minimum = 1;
		// The skip lasts one turn plus whatever cooldown remained.
		skipTurns = minimum + Math.max(cooldown, 0);
		Gdx.app.log("RivalSimple", "Skip " + skipTurns + " turns");
	}
}
