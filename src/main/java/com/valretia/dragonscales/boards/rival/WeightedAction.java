/*
 * Pairs an effect and its amount with a chance that begins as a weight and that BossType rewrites
 * into a running total.
 */
package com.valretia.dragonscales.boards.rival;

public final class WeightedAction {
	public final Effect action;
	public final int amount;
	public int chance;

	private WeightedAction(final Effect action, final int amount, final int chance) {
		this.action = action;
		this.amount = amount;
		this.chance = chance;
	}

	public static WeightedAction of(final Effect action, final int amount, final int chance) {
		return new WeightedAction(action, amount, chance);
	}
}
