/*
 * Flies a small copy of a hex from a fixed launch x at height flyY to the cell of the hexagon
 * named in an EffectApplication. It cycles round-robin through the pooled fly hexes so consecutive
 * effects can overlap. Each flight shows trail particles at launch and, on arrival, calls onDone
 * with the same effect through HexArriveRunnable.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.rival.EffectApplication;
import com.valretia.dragonscales3.boards.ScaleTo;

/**
 * Fly-to-board animation extending HexFlyGroup.
 * Cycles through the pooled fly hexes, one per call.
 */
public final class BoardFlyAnimator extends HexFlyGroup {
    /**
     * Index of the next pooled fly hex to use. It wraps to 0 when it reaches hexes.size.
     */
    int hexIndex = 0;
    final float targetX;

    public BoardFlyAnimator(BasicBoard board, BoardAnchor anchor, float targetX, float flyY) {
        super(board, anchor, flyY);
        this.targetX = targetX;
    }

    /**
     * Reads the landing point from the first view of effect.hexagon, so that hexagon must already
     * have a HexCellView attached. effect.argument must be a ScaleKind, because it is cast to one
     * to style the fly hex.
     */
    public final void setOnDone(EffectApplication effect) {
        currentBoard = effect.hexagon;
        currentHex = (HexCellView) currentBoard.getViews().first();

        // The local targetX is the landing point and shadows the field; the field this.targetX,
        // copied into startX, is the launch x.
        float targetX = currentHex.getX() + anchor.getX();
        float targetY = currentHex.getY() + anchor.getY();
        float startX = this.targetX;

        // Wraps before use. With 3 pooled hexes, calls use indexes 0, 1, 2, 0, …
        if (hexIndex >= hexes.size) hexIndex = 0;

        HexCellView flyHex = hexes.get(hexIndex);
        hexIndex++;
        IKIParticles particles = hexTrails.get(flyHex);
        particles.clearActions();
        particles.setPosition((startX - 12f) + 60f, flyY + 30f);
        particles.toFront();

        // The hex is moved to the parent so it draws above this group's siblings, and clearActions
        // cancels any flight still running on a reused hex.
        flyHex.remove();
        this.getParent().addActor(flyHex);
        flyHex.toFront();
        flyHex.getCell().setScaleKind((ScaleKind) effect.argument);
        flyHex.clearActions();
        flyHex.addAction(Actions.sequence(
                Actions.hide(),
                ScaleTo.scaleTo(0.78f, 0.78f),
                Actions.moveTo(startX - 12f, flyY),
                Actions.show(),
                Actions.run(new ShowParticlesRunnable(this, particles)),
                Actions.parallel(
                        Actions.moveTo(targetX, targetY, 0.3f),
                        ScaleTo.scaleTo(1.0f, 1.0f, 0.3f)
                ),
                Actions.run(new HexArriveRunnable(this, effect)),
                Actions.hide()
        ));
    }
}
