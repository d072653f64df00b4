/*
 * Static helpers over the SceneLevelSelection.Card enum: card counts, and each card's levelCount
 * by index. prepareLevel hands the level and sub-level held by SceneBoardReset to SceneBoardBasic
 * as its requested level.
 */
package com.valretia.dragonscales;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardReset;
import com.valretia.dragonscales.scenes.SceneLevelSelection;

public class LevelCards {
    public static int getCardTotal() {
		return SceneLevelSelection.Card.values().length;
    }

	public static int getCardId(int index) {
    	assert index >= 0;
    	assert index < SceneLevelSelection.Card.values().length;
    	return SceneLevelSelection.Card.values()[index].levelCount;
    }

	public static int cardCount = SceneLevelSelection.Card.values().length;
	/**
	 * Computed at class initialisation, so if the Card enum is empty, loading this class fails at
	 * values()[0].
	 */
	public static int firstCardId = getCardId(0);

	public static int getDefaultIndex() {
		return 0;
	}

	public static String getEmptyText() {
    	return "";
	}

	public static String getPlaceholderText() {
		return "";
	}

	public static int getCardCount() {
		return SceneLevelSelection.Card.values().length;
	}

	/**
	 * Requests the level chosen in SceneBoardReset for the next board scene.
	 */
	public static void prepareLevel() {
		SceneBoardBasic.requestedLevel = new SceneBoardBasic.SceneBoardBasicRequestedLevel(SceneBoardReset.getCurrentLevel(), SceneBoardReset.getCurrentSubLevel());
	}

	public static boolean isLocked() {
    	return false;
	}

	/**
	 * Needs currentIndex of at least 1; 0 gives index -1, which fails the assert or the array
	 * access.
	 */
	public static int getPreviousCardId(int currentIndex) {
    	return getCardId(currentIndex - 1);
	}
}
