/*
 * Builds playable BasicBoard objects from BoardDescription snapshots and saves boards back as
 * snapshots. buildBoard applies a description field by field in a fixed order. createDefaultBoard
 * supplies a 10 by 10 empty layout with a random three-from-four play chain, and saveBoard
 * captures a board with BoardDescription.create before writing it to a file.
 */
package com.valretia.dragonscales3.boards.builder;

import com.badlogic.gdx.files.FileHandle;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.PairSet;

public final class BoardFactory {

    public static BasicBoard createDefaultBoard() {
        // create() leaves nonPlayable null and generators empty; every other field is set below.
        BoardDescription description = BoardDescription.create();
        description.rows = 10;
        description.cols = 10;
        description.hidden = PairSet.EMPTY;
        description.target = new BoardTarget();
        description.combination = Combination._3;
        description.playChainDescription = new PlayChainDescription(PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4, PlayChainDescription.Feed.RANDOM);
        description.restriction = ScaleList.EMPTY;
        description.triggers = TriggerList.EMPTY;
        description.initialScaleSet = ScaleList.EMPTY;
        return buildBoard(description);
    }

    public static BasicBoard buildBoard(BoardDescription description) {
        // The play chain is built from its description before the board exists and is installed
        // later with setPlayChain.
        BoardModel playChain = ChainFactory.toPlayChain(description.playChainDescription);
        BasicBoard board = new BasicBoard(description.rows, description.cols);
        board.placeRestrictions(description.hidden);
        board.clearMarks(description.nonPlayable);
        board.setTarget(description.target);
        board.setCombination(description.combination);
        board.setPlayChain(playChain);
        board.restrictScales(description.restriction);
        board.placeTriggers(description.triggers);
        board.placeScales(description.initialScaleSet);
        board.setGenerators(description.generators);
        // Goals go on last, over the initial scales, as BasicBoard.load places them.
        board.placeGoals(description.target);
        return board;
    }

    public static void saveBoard(BasicBoard board, FileHandle file) {
        // The snapshot is taken fresh on each call, so the file reflects the board's state at the
        // moment of saving.
        BoardDescription.write(BoardDescription.create(board), file);
    }
}
