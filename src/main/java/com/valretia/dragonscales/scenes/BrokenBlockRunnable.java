/*
 * Plays the feedback for one broken block: a small explosion on the cell, dark gray hexagon shards
 * on the same cell, then the helper message keyed by boardBlockBroken.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.TintedAnimationEffect;

class BrokenBlockRunnable
        implements Runnable {

    BrokenBlockRunnable(SceneBoard board, HexCellView hexCellView) {
        this.board = board;
        hexCell = hexCellView;
    }
    final SceneBoard board;
    final HexCellView hexCell;

	@Override
    public void run() {
        // The shards effect is fetched by type and cast to TintedAnimationEffect so it can be
        // tinted; any other effect class stored under that type would throw ClassCastException
        // here.
        board.effectsManager.playTinyExplosion(hexCell.getCell());
        ((TintedAnimationEffect) board.effectsManager.effectsByType.get(EffectType.AnimationHexagonShards)).playWithColor(hexCell.getCell(), Color.DARK_GRAY);
        board.showHelperMessage("boardBlockBroken");
    }
}
