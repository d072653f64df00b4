/*
 * Shows the upcoming chains as a horizontal line of rows, each row a group of non-touchable hexes
 * colored from a consecutive run of the feed colors. onAttached reads the slot count and feed from
 * the BoardModel and builds every row at once, left to right. Each GENERATE notification drops the
 * leftmost row and slides the rest left into the freed positions. onDetached takes the rows off
 * the group, so a later attach rebuilds them from the current feed.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.ChainHexView;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;

/**
 * Row of upcoming chains read from the model's feed, one ChainRow per slotCount colors.
 */
public class PlayChainFeedView extends IKIGroup implements View {

    BoardModel model;

    /**
     * Rows of upcoming chains, the first one is the next to be played.
     */
    Array<ChainRow> rows = new Array<>();

    /**
     * Spacing between rows.
     */
    final float rowSpacing = 50f;

    @Override
    public final void onDetached() {
        for (int i=0; i<rows.size; ++i) {
            rows.get(i).remove();
        }
        rows.clear();
    }

    @Override
    public final void onAttached(ViewHost viewModel) {
        this.model = (BoardModel) viewModel;
        int slotCount = this.model.getSlotCount();
        PlayChainDescription.Feed sequence = this.model.getSpec().getKind();
        Array<ScaleKind> kinds = sequence.colors;

        // The feed must split evenly into rows: 9 colors with 3 slots give 3 rows, while with 8
        // colors the integer division below would drop the last 2.
        assert sequence.colorCount % slotCount == 0;

        int rowCount = sequence.colorCount / slotCount;
        rows.clear();

        float totalWidth = 0f;

        for (int i=0; i<rowCount; ++i) {
            // Row i takes colors i*slotCount up to i*slotCount+slotCount-1, so with 3 slots row 1
            // shows colors 3, 4 and 5.
            ChainRow row = new ChainRow(kinds, i * slotCount, slotCount);
            rows.add(row);
            // All rows hold slotCount hexes and so share one width; this x matches the slide
            // target used on GENERATE.
            row.setPosition(i * (row.getWidth() + rowSpacing), 0f);
            row.setVisible(true);
            totalWidth += row.getWidth();
            addActor(row);
        }

        setWidth(totalWidth);
        setHeight(SceneScaling.scaleY(50f));
    }

    @Override
    public final void onNotify(Enum reason, Object[] params) {
        BoardModel.BoardEvent e = (BoardModel.BoardEvent) reason;

        switch (e) {

            // Drop the first row and slide the others into place
            case GENERATE:
                // Each later row moves to the slot position of the row before it, so the queue
                // shifts left by one slot.
                if (rows.size != 0) {
                    // slot counts destination positions from 0, so after the removal the former
                    // row 1 moves to x 0 and the former row 2 to one row width plus 50.
                    int slot = 0;
                    // removeIndex returns the dropped row so remove() can also take it off the
                    // group; otherwise it would still be drawn.
                    rows.removeIndex(0).remove();

                    for (ChainRow row : rows) {
                        // Clearing pending moves stops a second GENERATE during the 0.7 second
                        // slide from stacking two moveTo actions on one row.
                        row.clearActions();
                        row.addAction(Actions.moveTo(slot * (row.getWidth() + rowSpacing), 0f, .7f, Interpolation.pow2In));
                        ++slot;
                    }
                }
                break;

            default:
                break;
        }
    }

    static final class ChainRow extends IKIGroup {

        /**
         * Spacing between hexes.
         */
        final float hexSpacing = 12f;

        protected final HexCellView[] hexViews;

        /**
         * Builds count hexes from kinds starting at index start, so kinds needs at least
         * start+count entries; with 3 hexes the width is three hex widths plus two 12-unit gaps.
         */
        public ChainRow(Array<ScaleKind> kinds, int start, int count) {
            hexViews = new HexCellView[count];

            setWidth(hexViews.length * ChainHexView.hexWidth + (hexViews.length-1) * hexSpacing);
            setHeight(SceneScaling.scaleY(50f));

            for (int i=0; i<count; ++i) {
                ScaleKind kind = kinds.get(start + i);

                HexCellView hexView = new ChainHexView();
                Hexagon h = new Hexagon();
                h.attachView(hexView);
                HexCellView.setShowGlow(true);
                h.setScaleKind(kind);

                hexView.setWidth(ChainHexView.hexWidth);
                hexView.setHeight(ChainHexView.hexHeight);
                hexView.setPosition(i * (hexView.getWidth() + hexSpacing), 0f);
                hexView.setName(String.format("playChainViewFeedHex%d", i+1));
                hexView.setTouchable(Touchable.disabled);
                hexView.setVisible(true);

                hexViews[i] = hexView;
                addActor(hexView);
            }
        }
    }
}
