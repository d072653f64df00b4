/*
 * Replaces the chain hexes and fly-back views with HexCellDebugView instances placed from
 * HexMetrics, while all other behaviour comes from PlayChainView.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexCellDebugView;

/**
 * Variant that uses HexCellDebugView, laid out from HexMetrics.
 */
public final class PlayChainViewSimple extends PlayChainView {

    @Override
    protected final void rebuildHexes() {
        hexViews = new HexCellDebugView[model.getSlotCount()];

        for (int i=0; i<hexViews.length; ++i) {
            hexViews[i] = new HexCellDebugView();
            new Hexagon().attachView(hexViews[i]);

            // Positions are local to the group, one padded cell width apart.
            hexViews[i].setPosition(i * (HexMetrics.cellWidth + 2f * HexMetrics.sideInset), 0f);
            hexViews[i].setName(String.format("playChainViewHex%d", i+1));
            // These hexes are not touchable and get no touchListener, so onTouch is never called
            // from them.
            hexViews[i].setTouchable(Touchable.disabled);
            HexCellView.setShowGlow(true);
            addActor(hexViews[i]);
        }

        int j = 0;

        // One hidden view per scale kind, used for scales flying back
        for (ScaleKind k : ScaleKind.values()) {
            // Unlike the base build no kind is skipped, so NONE and ANY also get a view and the
            // names run from 1 to the number of kinds.
            j++;

            HexCellView hexView = new HexCellDebugView();
            new Hexagon().attachView(hexView);

            hexView.getCell().setScaleKind(k);
            hexView.setName(String.format("hexScalesForCancelFlyback%d", j));
            // Views start hidden; the FLY_BACK_SFX handler shows the one it uses.
            hexView.setVisible(false);
            hexView.setTouchable(Touchable.disabled);
            cancelViews.put(k, hexView);

            addActor(hexView);
        }
    }
}
