/*
 * Describes a boss: art, level, battle stats, dialogue loading and weighted actions.
 */
package com.valretia.dragonscales.boards.rival;

public interface BossSpec {
	int getTier();
	String getImageName();
	void fillMessages(final RivalBase rival);
	WeightedAction[] getActions();

	int getLevel();
	String getAssetKey();
	int getBattleId();
	int getReward();
	int getTurnLimit();
}
