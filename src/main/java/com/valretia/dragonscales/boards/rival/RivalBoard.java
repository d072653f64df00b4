/*
 * Board for rival battles, where victory means the rival's health has reached zero; ai must be
 * assigned before isVictory is queried.
 */
package com.valretia.dragonscales.boards.rival;

import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardQueue;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.ScaleList;

public final class RivalBoard extends BasicBoard {

	/**
	 * Left null by the constructor and set from outside.
	 */
	public RivalBase ai = null;

	public RivalBoard(final CellGrid grid, final BoardTarget target, final Combination combination,
			final ScaleList scaleList, final BoardQueue queue) {
		super(grid, target, combination, scaleList, queue);
	}

	@Override
	public final boolean isVictory() {
		assert ai != null;
		return ai.isDead();
	}
}
