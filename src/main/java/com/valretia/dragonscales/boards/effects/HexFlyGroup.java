/*
 * Animates the next hex of the play chain flying from its slot in the strip to a board cell, with
 * a particle trail, and reports the finish through onDone. The constructor builds one hidden hex
 * view and one trail clone per ScaleKind and pairs them in hexTrails. flyBoard picks a pair by the
 * queue's next index, moves the hex into this group's parent and runs an action sequence in which
 * BoardArrivalAction hides the strip slot and starts the trail. draw makes each visible hex's
 * trail follow it on every frame, and clearState stops all trails. NONE is built without a board
 * and flies nothing.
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
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardQueue;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;

public class HexFlyGroup extends IKIGroup {

    public static IKIParticles hexTrailTemplate;
    public static HexFlyGroup NONE = new HexFlyGroup(){
        public final void flyBoard(Hexagon board){}
        public void draw(Batch batch, float d){}
    };
    protected final BoardAnchor anchor;
    protected final BoardQueue boardQueue;
    protected final PlayChainView boardStrip;
    protected final float flyDuration = 0.3f;
    protected final float flyY;
    protected final Array<HexCellView> hexes = new Array<>();
    protected final ArrayMap<HexCellView, IKIParticles> hexTrails = new ArrayMap<>();
    protected Callback onDone = Callback.NOOP;
    protected HexCellView currentHex;
    protected Hexagon currentBoard;
    /**
     * onDone is read when this runs, so a callback set after flyBoard starts still gets the
     * finish; it is called with null.
     */
    Runnable finishedAction = new Runnable() {

        @Override
        public final void run() {
            onDone.run(null);
        }
    };
    /**
     * Used only in draw to scale the trails with the cell width.
     */
    final float hexScale = 0.64f;


    public HexFlyGroup(){
        super();
        anchor = null;
        boardQueue = null;
        boardStrip = null;
        flyY = 0f;
    }


    public HexFlyGroup(BasicBoard board, BoardAnchor boardAnchor, float y) {

        super();
        anchor = boardAnchor;
        boardQueue = board.getPlayChain();
        boardStrip = (PlayChainView) boardQueue.getViews().first();
        flyY = y;

        // hexTrailTemplate must be set before a board-backed group is built, because every trail
        // is cloned from it.
        assert hexTrailTemplate != null;
        int hexIndex = 0;
        for (ScaleKind kind : ScaleKind.values()) {
            // The counter goes up before use, so names start at boardFlyHex1 and hexTrailToBoard1.
            hexIndex++;
            Hexagon cell = new Hexagon();
            cell.setScaleKind(kind);
            cell.setEnabled(true);
            HexCellView hex = new HexCellView();
            cell.attachView(hex);
            hex.setName( String.format( "boardFlyHex%d", hexIndex));
            hex.setVisible(false);
            hex.setTouchable(Touchable.disabled);
            hex.setWidth(HexMetrics.paddedWidth);
            hex.setHeight(HexMetrics.paddedHeight);
            hexes.add(hex);
            addActor(hex);

            IKIParticles fx = (IKIParticles) hexTrailTemplate.cloneWidget(this);
            fx.setName("hexTrailToBoard" + hexIndex);
            // This fixed position is replaced in flyBoard and in draw before the trail is seen.
            fx.setPosition(960f, 500f);
            fx.setVisible(false);
            fx.setLoop(false);
            fx.setTouchable(Touchable.disabled);
            hexTrails.put(hex, fx);
        }
    }

    public final Hexagon getCurrentBoard() {
        return currentBoard;
    }

    /**
     * Only the trails are stopped and hidden; flying hexes keep any actions they are running.
     */
    public final void clearState() {
        currentBoard = null;
        currentHex = null;
        for (HexCellView hex : hexes) {
            IKIParticles fx = hexTrails.get(hex);
            fx.setActive(false);
            fx.setVisible(false);
        }
    }

    // Flies the next hex of the play chain from its strip slot onto the given board cell
    public void flyBoard(Hexagon b) {
        currentBoard = b;
        currentHex = (HexCellView) b.getViews().first();
        // The target is the cell view's position shifted by the anchor's position.
        float flyBackX = currentHex.getX() + anchor.getX();
        float flyBackY = currentHex.getY() + anchor.getY();
        // With an empty queue nothing flies and finishedAction never runs, so onDone is not
        // called, though currentBoard and currentHex are still set.
        if (!boardQueue.isEmpty()) {
            final int startIndex = boardQueue.nextIndex();
            float hexX = boardStrip.getHexX(startIndex) + boardStrip.getX();
            // The hex is chosen by strip index, so the queue's index must be below the number of
            // ScaleKind values.
            HexCellView hex = hexes.get(startIndex);
            final IKIParticles fx = hexTrails.get(hex);
            fx.clearActions();
            // The trail starts 60 units right of and 30 up from the hex's start corner (hexX - 12,
            // flyY). draw moves it on once the hex is visible.
            fx.setPosition(hexX - 12f + 60f, flyY + 30f);
            fx.toFront();
            hex.remove();
            // Reparented to this group's parent, the hex is positioned in the parent's space and
            // placed above its siblings there.
            getParent().addActor(hex);
            hex.toFront();
            hex.getCell().setScaleKind(boardQueue.currentKind());
            hex.clearActions();
            // The hex stays hidden while it shrinks to 0.78 and jumps to its strip slot. It is
            // then shown as BoardArrivalAction hides the slot, so the slot seems to lift off. It
            // grows to full size on the 0.3 s flight to the cell, calls finishedAction and hides
            // again.
            hex.addAction(
                Actions.sequence(
                    Actions.hide(),
                    ScaleTo.scaleTo(0.78f, 0.78f),
                    Actions.moveTo(hexX - 12f, flyY),
                    Actions.show(),
                    Actions.run(new BoardArrivalAction(this, startIndex, fx)),
                    Actions.parallel(
                        Actions.moveTo(flyBackX, flyBackY, flyDuration),
                        ScaleTo.scaleTo(1f, 1f, flyDuration)
                    ),
                    Actions.run(finishedAction),
                    Actions.hide()
                )
            );
        }
    }


    public final void setOnDone(Callback finished) {
        onDone = finished;
    }

    public void dispose(){
        // clear() only empties this group, so the hexes, which flyBoard may have moved to the
        // parent, are removed one by one.
        super.dispose();
        for (ObjectMap.Entry<HexCellView, IKIParticles> entry : hexTrails) {
            entry.value.dispose();
        }
        hexTrails.clear();
        clear();
        for (HexCellView hex : hexes) {
            hex.remove();
        }
        hexes.clear();
    }

    public void draw(Batch batch, float d) {
        super.draw(batch, d);
        // Trails scale with the cell width but never above 1. With a cellWidth of 62, 0.64 * 62 /
        // 39.68 gives exactly 1, and any wider cell is capped at 1.
        float scaleEffect = Math.min(1f, hexScale * HexMetrics.cellWidth / 39.68f);
        for (HexCellView hex : hexes) {
            if (hex.isVisible()) {
                IKIParticles fx = hexTrails.get(hex);
                fx.setScaleEffect(scaleEffect);
                // The offsets shrink with scaleEffect, so the trail stays at the same spot on a
                // smaller hex.
                fx.setPosition(
                    hex.getX() + (55f* scaleEffect),
                    hex.getY() + (60f* scaleEffect)
                );
            }
        }
    }
}
