/*
 * Builds one HexCellView per playable hexagon of the board model and positions those cells for the
 * screen. Each cell gets one shared touch listener that forwards the clicked hexagon to a
 * replaceable callback. Position changes are not applied to the group itself. They are pushed into
 * every cell as an offset, so the group stays at 0,0 and each cell places itself through
 * updatePosition. layoutBoard centres the board around x 960 and between the two margins, and
 * computeHexSize derives a cell size that fits both the width and the given height.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.HexagonGrid;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.LoggingCallback;

/**
 * Anchor group holding a board's hex cells.
 * Provides coordinate transform via setPosition(offsetX, offsetY).
 */
public class BoardAnchor extends Group {
    /**
     * Filled only by rebuildHexes, in the order grid.getPlayable() returns the hexagons; the
     * position overrides walk this list.
     */
    public final Array<HexCellView> hexes = new Array<>();
    final BasicBoard boardModel;
    public final float topMargin;
    public final float bottomMargin;

    /**
     * The only difference between the two constructors is the bottom margin, 970 here and 950 in
     * the other one; layoutBoard uses the margin to centre the board vertically.
     */
    public BoardAnchor(BasicBoard model) {
        this.boardModel = model;
        this.topMargin = 290f;
        this.bottomMargin = 970f;
        rebuildHexes();
    }

    /**
     * The byte parameter is never read; it only selects this overload and its 950 bottom margin.
     */
    public BoardAnchor(BasicBoard model, byte unused) {
        this.boardModel = model;
        this.topMargin = 290f;
        this.bottomMargin = 950f;
        rebuildHexes();
    }

    /**
     * Clears the list before refilling it, so a repeated call never doubles the entries in hexes;
     * actors added earlier stay children of the group.
     */
    private void rebuildHexes() {
        HexagonGrid grid = this.boardModel.getGrid();
        this.hexes.ensureCapacity(grid.getPlayable().size);
        this.hexes.clear();
        for (Hexagon hexagon : grid.getPlayable()) {
            assert hexagon != null;
            assert hexagon.getRow() >= 0;
            assert hexagon.getCol() >= 0;
            // useAltHexes is static and is read only here, so it must be set before an anchor is
            // constructed to take effect.
            HexCellView hexCell = useAltHexes ? new HexCellDebugView() : new HexCellView();
            hexagon.attachView(hexCell);
            this.hexes.add(hexCell);
            this.addActor(hexCell);
            // Clearing first leaves each cell with exactly the one shared hexClickListener,
            // whatever listeners the new view came with.
            hexCell.clearListeners();
            if (!hexCell.getListeners().contains(this.hexClickListener, true)) {
                hexCell.addListener(this.hexClickListener);
            }
        }
    }

    /**
     * Takes the smaller of a width-fit size for a 960-unit half screen and a height-fit size,
     * capped at 62. Example: with 7 cols, 480 / (7 + 8 × 0.5645) ≈ 41.68, doubled to ≈ 83.4; with
     * 9 rows and availableHeight 680, 680 / 10 × 0.5439 ≈ 36.99, doubled to ≈ 74.0; the result is
     * 62.
     */
    public final float computeHexSize(float availableHeight) {
        float cols = boardModel.getCols() * 1.0f;
        float boardWidth = cols + 1.0f;
        assert(boardWidth * 0.5645f + cols > 0);
        float hexHalfWidth = 0.5f * 960f / (cols + boardWidth * 0.5645f);
        float rows = boardModel.getRows() * 1.0f;
        assert rows > 0;
        float boardHeight = rows + 1.0f;
        float hexHalfHeight = availableHeight / boardHeight * 0.5439f;
        return Math.min(hexHalfWidth * 2.0f, Math.min(hexHalfHeight * 2.0f, 62.0f));
    }

    /**
     * Centres the content width on x 960 and centres the content height on the midpoint of
     * topMargin and bottomMargin (630 with 290 and 970). It then routes the corner through the
     * overridden setPosition and keeps the corner and size in the four fields below.
     */
    public final void layoutBoard() {
        float rows = boardModel.getRows() * 1.0f;
        float cols = boardModel.getCols() * 1.0f;
        float rowSpacing = HexMetrics.cellWidth * cols + (cols + 1.0f) * HexMetrics.sideInset;
        float contentBottom = (rows + 1.0f) * 0.5f * HexMetrics.paddedHeight;
        float x = 960f - rowSpacing * 0.5f;
        float y = topMargin + (bottomMargin - topMargin) * 0.5f - contentBottom * 0.5f;
        this.setPosition(x + 0f, y + 0f);
        this.originX = x;
        this.originY = y;
        this.boardWidth = rowSpacing;
        this.boardHeight = contentBottom;
    }

    float originX = 0f;
    float originY = 0f;
    float boardWidth = 0f;
    float boardHeight = 0f;

    /**
     * Read only in rebuildHexes, where it chooses HexCellDebugView over HexCellView.
     */
    public static boolean useAltHexes = false;
    public final void setHexClickCallback(Callback cb) { hexClickCallback = cb; }
    /**
     * Until setHexClickCallback is called, clicks go to a LoggingCallback.
     */
    protected Callback hexClickCallback = new LoggingCallback("BoardView", "hexagonClickedCallback");

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(0f, 0f);
        for (HexCellView hexCellView : hexes) {
            hexCellView.setOffsetX(x);
            hexCellView.setOffsetY(y);
            hexCellView.setWidth(HexMetrics.cellWidth);
            hexCellView.setHeight(HexMetrics.cellHeight);
            hexCellView.updatePosition();
        }
    }

    @Override
    public void setX(float x) {
        super.setX(0f);
        for (HexCellView hexCellView : hexes) {
            hexCellView.setOffsetX(x);
            hexCellView.setWidth(HexMetrics.cellWidth);
            hexCellView.setHeight(HexMetrics.cellHeight);
            hexCellView.updatePosition();
        }
    }

    @Override
    public void setY(float y) {
        super.setY(0f);
        for (HexCellView hexCellView : hexes) {
            hexCellView.setOffsetY(y);
            hexCellView.setWidth(HexMetrics.cellWidth);
            hexCellView.setHeight(HexMetrics.cellHeight);
            hexCellView.updatePosition();
        }
    }

    /**
     * Shared by every cell, so getListenerActor() identifies which cell was hit. Returning false
     * means the listener does not claim the touch, and it receives no touchUp or drag for it.
     */
    final InputListener hexClickListener = new InputListener() {
        @Override
        public final boolean touchDown(InputEvent event, float touchX, float touchY, int pointer, int button) {
            HexCellView cellView = (HexCellView) event.getListenerActor();
            Hexagon hex = cellView.cell;
            hexClickCallback.run(hex);
            return false;
        }
    };
}
