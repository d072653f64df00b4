package com.valretia.dragonscales3.scenes;

import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.boards.effects.HexBoardViews;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.GoalsLabelView;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.PlayChainViewSimple;

/**
 * Uses simple views and returns null for the scorer, so callers must handle null. The spawner
 * uses the same layout effects as the normal views, because the chain evaluation waits on its
 * flights.
 */
public class ViewCreatorDebug implements ViewCreator {

    final SceneBoardBasic board;
    final BasicBoard model;

    /**
     * Keeps the scene and its board model, which the spawner uses.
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
        HexBoardViews effectViews = new HexBoardViews();
        effectViews.backgroundImage = (IKIImage) board.findActor3("imgSparkLight");
        effectViews.glowParticles = (IKIParticles) board.findActor3("particles_hexTrail");
        effectViews.burstParticles = (IKIParticles) board.findActor3("particles_symbol");
        effectViews.iconImage = (IKIImage) board.findActor3("goalcover");
        effectViews.sparkParticles = (IKIParticles) board.findActor3("particles_cross");
        effectViews.smokeParticles = (IKIParticles) board.findActor3("particlesTileExplosion");
        return new FlightLayer(model, effectViews);
    }

    @Override
    public final SuperChainView createScorer() {
        return null;
    }

    @Override
    public final PlayChainView createStatus() { return new PlayChainViewSimple(); }
}
