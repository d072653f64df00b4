/*
 * Owns a pool of fly hexes, one per ScaleKind, each paired with a trail particle effect cloned
 * from trailTemplate. flyToBoard takes the fly hex at the play chain's cursor, jumps it to that
 * chain slot, and animates it onto the target board cell while hiding the chain hex and starting
 * its trail. draw keeps each visible hex's particles following it every frame. On arrival,
 * arriveCallback is called with null. EMPTY does nothing on fly or draw.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;

/**
 * Trail layer: fly hex pool, particles, and the fly-to-board animation.
 */
public class BoardTrailLayer extends IKIGroup {
    /**
     * Must be set before the three-argument constructor runs; every pooled trail is cloned from
     * it.
     */
    public static IKIParticles trailTemplate;

    public final Hexagon getCurrentBoard() { return currentBoard; }
    /**
     * Clears the current target and switches off every trail. Fly hexes and their running actions
     * are left as they are.
     */
    public final void reset() {
        currentBoard = null;
        currentHex = null;
        for (var hexCellView : flyHexes) {
            IKIParticles particles = particlesByHex.get(hexCellView);
            particles.setActive(false);
            particles.setVisible(false);
        }
    }

    /**
     * The target cell and currentBoard are recorded even when the chain is full and no flight
     * starts. hexagon must have a HexCellView as its first view.
     */
    public void flyToBoard(Hexagon hexagon) {
        currentBoard = hexagon;
        currentHex = (HexCellView) hexagon.getViews().first();

        final float targetX = currentHex.getX() + boardOrigin.getX();
        final float targetY = currentHex.getY() + boardOrigin.getY();

        if (boardModel.isFull()) return;
        // The cursor also indexes flyHexes, so it must stay below ScaleKind.values().length, the
        // pool size.
        final int idx = this.boardModel.cursor;

        float x = boardView.getHexX(idx) + boardView.getX();
        float y = trailY;

        HexCellView flyHex = flyHexes.get(idx);
        IKIParticles particles = particlesByHex.get(flyHex);
        particles.clearActions();
        particles.setPosition((x - 12f) + 60f, y + 30f);
        particles.toFront();

        // Reparented to the parent so the hex draws above this layer's siblings, and clearActions
        // cancels a flight still running on that pooled hex.
        flyHex.remove();
        this.getParent().addActor(flyHex);
        flyHex.toFront();
        flyHex.getCell().setScaleKind(boardModel.getSet(idx));
        flyHex.clearActions();
        // Sequence: hide, snap to 0.78 scale and to the chain slot, show, hide the chain hex and
        // start the trail, then move and grow to full size together over moveDuration (0.2 s),
        // fire arriveAction, and hide again.
        flyHex.addAction(Actions.sequence(
                Actions.hide(),
                ScaleTo.scaleTo(0.78f, 0.78f),
                Actions.moveTo(x - 12f, y),
                Actions.show(),
                Actions.run(new ArriveRunnable(this, idx, particles)),
                Actions.parallel(
                        Actions.moveTo(targetX, targetY, moveDuration),
                        ScaleTo.scaleTo(1.0f, 1.0f, moveDuration)
                ),
                Actions.run(arriveAction),
                Actions.hide()
        ));
    }

    public final void setArriveCallback(Callback callback) { arriveCallback = callback; }

    /**
     * Disposes every trail and empties both the map and the pool. The fly hexes are removed
     * explicitly because flyToBoard may have moved them to the parent group.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (ObjectMap.Entry<HexCellView, IKIParticles> entry : particlesByHex) {
            entry.value.dispose();
        }
        particlesByHex.clear();
        this.clear();
        for (var hexCellView : flyHexes) hexCellView.remove();
        flyHexes.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The trail is scaled by the hex's drawn width relative to 39.68, capped at 1. Example:
        // cellWidth 62 gives 0.64 × 62 / 39.68 = 1.0, and cellWidth 31 gives 0.5.
        final float scale = Math.min(1f, this.hexScale * HexMetrics.cellWidth / 39.68f);
        for (var flyhex : flyHexes) {
            if (flyhex.isVisible()) {
                IKIParticles particles = particlesByHex.get(flyhex);
                particles.setScaleEffect(scale);
                // Repositioned on every frame so the trail follows the moving hex, offset by 55
                // and 60 at full scale.
                particles.setPosition(flyhex.getX() + (55f * scale), flyhex.getY() + (60f * scale));
            }
        }
    }

    // ---- internals ----
    protected final BoardView boardOrigin;
    protected final BoardModel boardModel;
    protected final PlayChainView boardView;
    protected final float trailY;
    protected Hexagon currentBoard;
    protected HexCellView currentHex;
    protected final float moveDuration = 0.2f;
    protected final Array<HexCellView> flyHexes = new Array<>();
    protected final ArrayMap<HexCellView, IKIParticles> particlesByHex = new ArrayMap<>();
    protected Callback arriveCallback = Callback.NOOP;
    /**
     * Reads arriveCallback when it runs, so a callback set after a flight has started is still the
     * one called.
     */
    Runnable arriveAction = new Runnable() {
        @Override
        public final void run() { arriveCallback.run(null); }
    };
    final float hexScale = 0.64f;

    /**
     * Leaves all references null, so only subclasses such as EMPTY that avoid using them can work
     * with it.
     */
    public BoardTrailLayer() {
        this.boardOrigin = null;
        this.boardModel = null;
        this.boardView = null;
        this.trailY = 0f;
    }

    public BoardTrailLayer(BasicBoard board, BoardView boardOrigin, float trailY) {
        this.boardOrigin = boardOrigin;
        this.boardModel = board.getPlayChain();
        // The play chain's first view must be a PlayChainView; flyToBoard hides chain hexes and
        // reads slot positions through it.
        this.boardView = (PlayChainView) this.boardModel.getViews().first();
        this.trailY = trailY;

        assert trailTemplate != null;

        int idx = 0;
        // Builds one fly hex per ScaleKind in declaration order. idx is incremented before use, so
        // names start at boardFlyHex1 and hexTrailToBoard1.
        for (ScaleKind kind : ScaleKind.values()) {
            idx += 1;
            Hexagon hexagon = new Hexagon();
            hexagon.setScaleKind(kind);
            hexagon.setEnabled(true);
            HexCellView flyHex = new HexCellView();
            hexagon.attachView(flyHex);
            flyHex.setName(String.format("boardFlyHex%d", idx));
            flyHex.setVisible(false);
            flyHex.setTouchable(Touchable.disabled);
            flyHex.setWidth(HexMetrics.paddedWidth);
            flyHex.setHeight(HexMetrics.paddedHeight);
            this.flyHexes.add(flyHex);
            this.addActor(flyHex);

            IKIParticles particles = (IKIParticles) trailTemplate.cloneWidget(this);
            particles.setName("hexTrailToBoard" + idx);
            particles.setPosition(960f, 500f);
            particles.setVisible(false);
            particles.setLoop(false);
            particles.setTouchable(Touchable.disabled);
            particlesByHex.put(flyHex, particles);
        }
    }

    /**
     * Shared no-op layer. Because flyHexes is empty, reset and dispose do nothing here either.
     */
    public static BoardTrailLayer EMPTY = new BoardTrailLayer() {
        @Override
        public final void flyToBoard(Hexagon hexagon) {}

        @Override
        public final void draw(Batch batch, float parentAlpha) {}
    };
}
