/*
 * Displays the current chain as a row of touchable hexes bound to a BoardModel, plus one hidden
 * hex per playable scale kind used to animate a scale flying back into the chain. onAttached
 * builds the hexes through rebuildHexes and fills them from the model's slots, optionally with a
 * staggered slide-in. Model events then arrive through onNotify: plays and cancels hide the hexes
 * before the cursor and enlarge the one at it, a new generation refills and replays the entrance,
 * and FLY_BACK_SFX flies a cancel view from a board tile to the cursor slot.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.ChainHexView;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.osiki.extra.Callback;

public class PlayChainView extends IKIGroup implements View {

    ///////////////////////////////////////////////////////////////////////////
    // View areas
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Spacing between hexes.
     */
    protected final float hexSpacing = 22f;

    /**
     * Uses this model to render this view.
     */
    protected BoardModel model = null;

    /**
     * All the hex instances.
     */
    protected HexCellView[] hexViews;

    /**
     * Callback run with the touched actor when a hex is touched.
     */
    protected Callback onTouch = Callback.NOOP;

    /**
     * Callback run when the last flyback has finished.
     */
    protected Callback onFlybackDone = Callback.NOOP;


    ///////////////////////////////////////////////////////////////////////////
    // View behaviour
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Handles scales in slot touch, points to onTouch callback.
     */
    final InputListener touchListener = new InputListener() {
        // Returning true from touchDown makes scene2d deliver the matching touchUp here; the
        // listener actor passed on is the hex this listener was added to.
        @Override
        public final boolean touchDown(InputEvent ev, float x, float y, int pointer, int b) {
            onTouch.run(ev.getListenerActor());
            return true;
        }

        @Override
        public final void touchUp(InputEvent ev, float x, float y, int pointer, int b) {
        }
    };

    /**
     * If true, when the model notifies an animate-able action to be executed (like bringing new scales),
     * the action will be animated.
     */
    private boolean animateOnSet = true;


    ///////////////////////////////////////////////////////////////////////////
    // For scales launched from the first slot back to hand when the user
    // cancels the play.
    ///////////////////////////////////////////////////////////////////////////

    protected final ArrayMap<ScaleKind, HexCellView> cancelViews = new ArrayMap<>();
    /**
     * Scratch list reused by animateIn to hold a hex's actions while they are detached, so no new
     * array is allocated per hex.
     */
    final Array<Action> pendingActions = new Array<>();

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }


    ///////////////////////////////////////////////////////////////////////////
    // View model synchronizing methods
    ///////////////////////////////////////////////////////////////////////////

    private void applyScales(Array<BoardSlot> slots) {
        // On a size mismatch only a log line is written and every hex keeps its previous scale
        // kind.
        if (slots.size != hexViews.length)
            Gdx.app.log("PlayChainView", "Cannot set scales for an hexagons array of different size.");

        else {
            for (int i=0; i<slots.size; ++i) {
                hexViews[i].getCell().setScaleKind(slots.get(i).goals);
            }
        }
    }

    private void updateScales() {
        Array<BoardSlot> slots = model.getSlots();

        if (slots.size != hexViews.length)
            Gdx.app.log("PlayChainView", "Cannot update scales for an hexagons array of different size.");

        else {
            for (int i=0; i<slots.size; ++i) {
                // The cell is reset before the reward marker and goal kind are applied, so both
                // are set on a freshly reset cell.
                hexViews[i].getCell().reset();
                hexViews[i].getCell().applyMarker(slots.get(i).reward);
                hexViews[i].getCell().setScaleKind(slots.get(i).goals);
            }
        }
    }

    private void updateVisibility() {
        for (int i=0; i<hexViews.length; ++i) {
            // Hexes before the cursor are already played and get hidden; with 5 hexes and cursor
            // 2, hexes 0 and 1 hide and 2 to 4 show.
            hexViews[i].setVisible(i >= model.cursor);
        }
    }

    private synchronized void highlightCurrent() {
        // Once the cursor equals the hex count nothing is highlighted, and earlier enlargements
        // are left as they are.
        if (model.cursor < hexViews.length) {

            // Set all the hexes back to normal
            for (HexCellView hexView : hexViews) hexView.setScale(1f);

            // ...except the current one
            HexCellView hexView = hexViews[model.cursor];
            // Bringing the hex to the front lets its enlarged image draw over its neighbours, and
            // the centered origin makes the 1.4 scale grow around its middle rather than its
            // corner.
            hexView.toFront();
            hexView.setOrigin(hexView.getWidth() / 2f, hexView.getHeight() / 2f);
            hexView.addAction(ScaleTo.scaleTo(1.4f, 1.4f, .2f));
        }
    }

    private synchronized void animateIn() {
        int i=0;

        for (HexCellView hexView : hexViews) {
            // Each hex starts 0.1 seconds after the one before it, so the fourth hex waits 0.3
            // seconds.
            float delay = 0.1f * i;

            hexView.setVisible(false);

            // Stop all current actions
            Array<Action> actions = hexView.getActions();
            // The hex's actions are copied out in reverse before its own list is cleared, then
            // each copy is detached, so no earlier slide or fade keeps running against the new
            // entrance.
            pendingActions.clear();

            for (int j = actions.size-1; j>=0; --j) pendingActions.add(actions.get(j));
            actions.clear();

            for (int j = pendingActions.size-1; j>=0; --j)
                pendingActions.get(j).setActor(null);

            // At once the hex is hidden, moved 90 units right of its current x and made
            // transparent; after its delay it shows and fades in over 0.4 seconds.
            hexView.addAction(Actions.sequence(
                    Actions.hide(),
                    Actions.moveTo(hexView.getX() + 90f, hexView.getY()),
                    Actions.alpha(0f),
                    Actions.delay(delay),
                    Actions.show(),
                    Actions.fadeIn(.4f)
            ));

            // Runs alongside the fade: after the same delay the hex slides back 90 units over 0.4
            // seconds, ending where it started.
            hexView.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.moveBy(-90f, 0, .4f)
                    )
            );

            i++;
        }

        // Callers hide the whole group first; it is shown again here while each hex stays hidden
        // until its own delay ends.
        setVisible(true);
        highlightCurrent();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public methods called by parent view when it needs to update the view.
    ///////////////////////////////////////////////////////////////////////////

    public final void setOnTouch(Callback onTouch) {
        this.onTouch = onTouch;
    }

    public final void setOnFlybackDone(Callback onFlybackDone) {
        this.onFlybackDone = onFlybackDone;
    }

    public final float getLastHexRight() {
        // Expects at least one hex; the right edge is in this group's coordinates.
        HexCellView lastHexView = hexViews[hexViews.length-1];
        return lastHexView.getX() + lastHexView.getWidth();
    }

    public final float getHexX(int i) {
        if (i >= hexViews.length) return 0f;
        return hexViews[i].getX();
    }

    /**
     * Occurs when the view tells it's model that it is not being viewed anymore.
     */
    @Override
    public final void onDetached() {
    }

    /**
     * Hides the hex at the given index, if there is one.
     * @param i : index of hex to hide.
     */
    public final void hideHex(int i) {
        if (i < hexViews.length)
            hexViews[i].setVisible(false);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Attaching to the model
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void onAttached(ViewHost viewModel) {
        // rebuildHexes reads the slot count from model, so the model must be stored first.
        model = (BoardModel) viewModel;
        rebuildHexes();

        // With animation the group is hidden first and animateIn makes it visible again once the
        // entrance actions are queued.
        if (animateOnSet) {
            setVisible(false);
            applyScales(model.getSlots());
            animateIn();
        }

        else applyScales(model.getSlots());
    }

    @Override
    public final void onNotify(Enum reason, Object[] params) {
        BoardModel.BoardEvent e = (BoardModel.BoardEvent) reason;

        switch (e) {

            // Update the current hex
            case PLAY:
                updateVisibility();
                highlightCurrent();
                break;

            // Update the current hex
            case CANCEL: {
                // A cancel clears every enlargement and hides the cursor hex; the FLY_BACK_SFX
                // animation shows that hex again at 1.4 scale when the returning scale lands.
                for (HexCellView hexView : hexViews) hexView.setScale(1f);
                if (model.cursor < hexViews.length) hexViews[model.cursor].setVisible(false);
                break;
            }

            // Update the current hex
            case CANCEL_ALL:
                updateVisibility();
                highlightCurrent();
                break;

            // Generate a new set of hexes
            case GENERATE: {
                // Scales, visibility and highlight are refreshed first; the entrance animation
                // then hides and replays every hex.
                updateScales();
                updateVisibility();
                highlightCurrent();

                if (animateOnSet) {
                    setVisible(false);
                    animateIn();
                }

                break;
            }

            // If scales changed, update
            case CONTENT_CHANGED:
                updateScales();
                break;

            // Animate a scale coming back
            case FLY_BACK_SFX: {
                // Model values are copied into finals now because the runnables below run later,
                // after the model may have moved on.
                final BoardModel m = model;
                final Hexagon h = model.lastTile;
                final ScaleKind kind = h.getScaleKind();

                final int placed = model.placed;
                final int generations = model.generations;

                final HexCellView originalHex = (HexCellView) h.getViews().get(0);
                // Subtracting this group's position turns the board hex's position into this
                // group's local coordinates, which expects both to sit in the same parent space.
                final float startX = originalHex.getX() - getX();
                final float startY = originalHex.getY() - getY();

                final int cursor = model.cursor;
                final float targetX = getHexX(m.cursor)-14f, targetY = cursor >= hexViews.length ? 0f : hexViews[cursor].getY();
                // Returns are staggered by the number of placed scales: with placed 2 the flight
                // waits 0.6 seconds.
                final float delay = .3f * placed;

                final HexCellView cursorHex = hexViews[m.cursor];
                // Captured now, so a later setOnFlybackDone does not change flights already
                // queued.
                final Callback flybackDone = onFlybackDone;

                // This class's rebuildHexes stores no cancel view for NONE or ANY, so only real
                // scale kinds may fly back.
                if (kind == ScaleKind.NONE) assert false;
                if (kind == ScaleKind.ANY) assert false;

                final HexCellView hexView = cancelViews.get(kind);
                hexView.toFront();
                // A reused cancel view may still be hidden or shrunk from an earlier flight, so
                // alpha, position, scale and visibility are reset first.
                hexView.getColor().a = 1f;
                hexView.setPosition(startX, startY);
                hexView.setScale(1f);
                hexView.setVisible(true);
                HexCellView.setShowGlow(true);
                hexView.getCell().setProgram(h.getProgramKind());

                // Wait, switch to the default program, fly to the target while shrinking to 0.78
                // in 0.3 seconds, restore the chain's scales with the cursor hex shown at 1.4,
                // hide the flying view, then turn glow off.
                hexView.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.run(new Runnable() {
                            @Override public final void run() {
                                hexView.getCell().setProgram(ProgramKind.defaultProgram);
                            }
                        }),
                        Actions.parallel(
                                Actions.moveTo(targetX, targetY, .3f, Interpolation.circleOut),
                                ScaleTo.scaleTo(.78f, .78f, .3f)
                        ),
                        Actions.run(new Runnable() {
                            @Override public final void run() {
                                for (HexCellView hex : hexViews) hex.setScale(1f);
                                cursorHex.setScale(1.4f);

                                cursorHex.setVisible(true);

                                // Only the last return fires the callback: with 4 generations it
                                // runs when placed is 3.
                                if (placed == generations-1) flybackDone.run(null);
                            }
                        }),
                        Actions.hide(),
                        Actions.run(new Runnable() {
                            @Override public final void run() {
                                HexCellView.setShowGlow(false);
                            }
                        })
                ));

                break;
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return True if this slot is playing animations.
     */
    public final boolean isAnimating() {
        boolean ret = false;
        for (HexCellView hexView : hexViews) if (hexView.getActions().size > 0) {ret = true; break;}
        return ret;
    }

    /**
     * Expects at least one hex; with 5 hexes of width w the result is 5w plus four 22-unit gaps.
     */
    public final float getTotalWidth() { return hexViews.length * hexViews[0].getWidth() + (hexViews.length-1) * hexSpacing; }


    ///////////////////////////////////////////////////////////////////////////
    // Building the chain hexes and the views used for scales flying back.
    ///////////////////////////////////////////////////////////////////////////

    protected void rebuildHexes() {
        // Old hexes and cancel views are taken off the group first so a rebuild leaves no stale
        // actors drawn.
        if (hexViews != null)
            for (int i=0; i<hexViews.length; ++i)
                hexViews[i].remove();

        if (cancelViews != null)
            for (ScaleKind k : ScaleKind.values()) {
                HexCellView view = cancelViews.get(k);
                if (view != null) view.remove();
            }

        hexViews = new HexCellView[model.getSlotCount()];

        for (int i=0; i<hexViews.length; ++i) {
            hexViews[i] = new ChainHexView();
            Hexagon h = new Hexagon();
            h.attachView(hexViews[i]);

            hexViews[i].setWidth(ChainHexView.hexWidth);
            hexViews[i].setHeight(ChainHexView.hexHeight);
            hexViews[i].setPosition(i * (hexViews[i].getWidth() + hexSpacing), 0f);
            hexViews[i].setName(String.format("playChainViewHex%d", i+1));
            // A touched hex is handed to onTouch through touchListener.
            hexViews[i].setTouchable(Touchable.enabled);
            hexViews[i].addListener(touchListener);
            addActor(hexViews[i]);
        }

        // j counts only kinds that get a view, so names run from 1 without gaps despite the
        // skipped kinds.
        int j = 0;

        for (ScaleKind k : ScaleKind.values()) {
            if (k == ScaleKind.NONE) continue;
            if (k == ScaleKind.ANY) continue;
            j++;

            Hexagon h = new Hexagon();
            HexCellView hexView = new HexCellView();
            h.attachView(hexView);

            h.setScaleKind(k);

            hexView.setName(String.format("hexScalesForCancelFlyback%d", j));

            HexCellView.setShowGlow(false);

            hexView.setWidth(HexMetrics.paddedWidth);
            hexView.setHeight(HexMetrics.paddedHeight);

            hexView.setPosition(0f, 0f);
            hexView.setTouchable(Touchable.disabled);
            cancelViews.put(k, hexView);

            addActor(hexView);
        }

        // Each hex takes its padded width plus spacing, with a 10-unit margin; with 3 slots the
        // width is three padded widths plus 76.
        setWidth(hexViews.length * (HexMetrics.paddedWidth + hexSpacing) + 10f);
        setHeight(HexMetrics.paddedHeight + 10f);
    }
}
