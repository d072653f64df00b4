/*
 * Works like GeneratorPlayChain, but it stores the clamped reward as pending in the chosen slot
 * instead of setting it directly.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.RewardKind;

public class GeneratorPlayChainAfter extends GeneratorPlayChain {

    public GeneratorPlayChainAfter(Kind kind, BasicBoard board, int maxCount) {
        super(kind, board, maxCount, 1.0f);
    }

    /**
     * Same clamping as the parent; only the call that records the reward differs.
     */
    @Override
    protected final void spawnItem(int markerPos) {
        markerPos = MathUtils.clamp(markerPos, 0, board.getPlayChain().getSlotCount() - 1);
        RewardKind kind = RewardKind.fromKind(triggerType);
        Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  Item is " + kind.toString());
        board.getPlayChain().setPendingReward(markerPos, kind);
    }
}
