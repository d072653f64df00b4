package com.valretia.dragonscales3.scenes;

import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.GoalsLabelView;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.PlayChainViewSimple;

/**
 * Uses simple views and returns null for the spawner and the scorer, so callers must handle null.
 */
public class ViewCreatorDebug implements ViewCreator {

    final SceneBoardBasic board;
    final BasicBoard model;

    /**
     * Keeps the scene and its board model, though the create methods shown do not use them.
     */
    public ViewCreatorDebug(SceneBoardBasic basic) {
        board = basic;
        model = basic.board;
    }

    @Override
    public final GoalsPanel createRules() {
        return new GoalsLabelView();
    }

    @Override
    public final FlightLayer createSpawner() {
        // There is no spawner layer in this setup.
        return null;
    }

    @Override
    public final SuperChainView createScorer() {
        return null;
    }

    @Override
    public final PlayChainView createStatus() { return new PlayChainViewSimple(); }
}
