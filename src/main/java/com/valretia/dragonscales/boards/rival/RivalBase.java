/*
 * Holds an opponent's shared state: health, its action table, its dialogue lists and the callbacks
 * that subclasses fire during a turn. Damage is scaled before it is subtracted, and health stops
 * at zero, which isDead reports as defeat. The random line pickers read lists that setMessages
 * provides, so setMessages must be called first; subclasses supply act and tickCooldown.
 */
package com.valretia.dragonscales.boards.rival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.osiki.extra.Callback;

public abstract class RivalBase {

	protected Array<String> taunts;
	public BasicBoard board;
	protected Array<String> hitLines, missLines, winLines,
							loseLines, idleLines;

	/**
	 * Multiplier used on damage in takeDamage.
	 */
	final int cooldownBase = 10;
	public Callback onTurnReady = Callback.NOOP;
	public Callback onDamage = Callback.NOOP;
	protected Callback onSkipEnd = Callback.NOOP;
	/**
	 * Counted down by subclass act calls; a nonzero value means the rival is skipping turns.
	 */
	protected int skipTurns = 0;
	public final int maxHealth;
	public int health;
	final WeightedAction[] actionTable;

	public RivalBase(final int health, final WeightedAction[] actionTable) {
		super();
		this.maxHealth = health;
		this.health = health;
		this.actionTable = actionTable;
	}

	public final String randomTaunt() {
		// Uniform pick over all taunts; the other random pickers do the same on their own lists.
		final int index = MathUtils.random(0, this.taunts.size-1);
		return this.taunts.get(index);
	}

	public abstract void tickCooldown();

	public final void takeDamage(final int amount) {
		// Points above 3 count twice: amount 5 gives 5*10 + 2*10 = 70, while amount 2 gives 20.
		final int bonus = Math.max(0, amount - 3);
		final int textAmount = (amount * cooldownBase) + (bonus * cooldownBase);
		health -= textAmount;
		// Listeners receive the scaled amount before health is clamped, so health may still be
		// negative during the callback.
		onDamage.run(textAmount);
		if (health < 0) {
			health = 0;
		}
	}

	/** Takes the rival's turn. */
	public abstract void act();

	public final void setMessages(final Array<String> taunts, final Array<String> hitLines,
			final Array<String> missLines, final Array<String> winLines, final Array<String> loseLines, 
			final Array<String> idleLines) {
		this.taunts = taunts;
		this.hitLines = hitLines;
		this.missLines = missLines;
		this.winLines = winLines;
		this.loseLines = loseLines;
		this.idleLines = idleLines;
	}

	public final void setSkipEnd(final Callback skipEnd) {
		this.onSkipEnd = skipEnd;
	}

	public final boolean isDead() {
		return health <= 0;
	}

	public final String randomHit() {
		final int index = MathUtils.random(0, this.hitLines.size-1);
		return this.hitLines.get(index);
	}

	public final String randomMiss() {
		final int index = MathUtils.random(0, this.missLines.size-1);
		return this.missLines.get(index);
	}

	/**
	 * The default skip always lasts one turn; SimpleRival overrides this to add its remaining
	 * cooldown.
	 */
	public void skipTurn() {
		final int cooldown = 0;
		final int minTurns = 1;
		this.skipTurns = minTurns + cooldown;
		Gdx.app.log("RivalSimple", "Skip " + this.skipTurns + " turns");
	}

	public final String randomWin() {
		final int index = MathUtils.random(0, this.winLines.size-1);
		return this.winLines.get(index);
	}

	public final String randomLose() {
		final int index = MathUtils.random(0, this.loseLines.size-1);
		return this.loseLines.get(index);
	}

	public final String randomIdle() {
		final int index = MathUtils.random(0, this.idleLines.size-1);
		return this.idleLines.get(index);
	}
}
