/*
 * Holds a board setup that is stored as JSON and read by BoardBuilder, which builds a BasicBoard
 * from it. The static load and save methods share one libGDX Json instance.
 */
package com.valretia.dragonscales.boards.setup;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.trigger.TriggerList;

public class BoardState {
	static Json json = new Json();

	public CellGrid grid;
	public BoardTarget randomSource;
	public ScaleList layout;
	public ScaleList spareLayout;
	public PlayChainType chainType;
	public Combination colors;

	/**
	 * Starts as an empty list, so a freshly created state still has a history to pass to
	 * placeTriggers.
	 */
	public TriggerList history = new TriggerList();

	public static BoardState load(final FileHandle file) {
		final BoardState res;
		// A missing file is first written with a new default state, so the next load reads that
		// state back from disk.
		if (!file.exists()) {
			res = new BoardState();
			save(res, file);
		} else {
			res = json.fromJson(BoardState.class, file);
		}
		return res;
	}

	public static void save(final BoardState state, final FileHandle file) {
		json.toJson(state, file);
	}
}
