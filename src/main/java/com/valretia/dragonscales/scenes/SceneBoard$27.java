package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects2.EffectType;
import com.valretia.dragonscales.boards.effects2.TintedAnimationEffect;

class SceneBoard$27
        implements Runnable {

    SceneBoard$27(SceneBoard board, HexCellView hexCellView) {
        this.board = board;
        hexCell = hexCellView;
    }
    final SceneBoard board;
    final HexCellView hexCell;

	@Override
    public void run() {
        board.effectsManager.playTinyExplosion(hexCell.getCell());
        ((TintedAnimationEffect) board.effectsManager.effects.get(EffectType.AnimationHexagonShards)).playColored(hexCell.getCell(), Color.DARK_GRAY);
        board.showHelperMessage("boardBlockBroken");
    }
}
