/*
 * Applies board items, picked by the player or at random by the CorruptedInvocator item, to the
 * hexagon board of a SceneBoardBasic. applyItem dispatches on the item: some effects change tiles
 * at once, while others start an animation and change tiles in its callback. Paths that advance
 * the board phase do it in one of two ways. finishItemUse sets skipNextStep only if the board was
 * not stalled when the item was cast, while the tail of applyItem always sets it. Several paths
 * also give board touch and the hero powers back through heroPowerDeck when their animation ends.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.boards.TileList;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectManager;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.osiki.extra.Callback;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class BoardItemHandler {
    /**
     * Set to true only by the ElDorado case; nothing in this class reads it or sets it back to
     * false.
     */
    boolean elDoradoActive = false;
    /**
     * Holds the eight items CorruptedInvocator may choose from. ElDorado, CorruptedInvocator,
     * Lightbringer and Bomb are never added, so the invocator cannot choose itself.
     */
    Array<BoardItem> itemPool = new Array<BoardItem>(BoardItem.values().length);
    /**
     * Filled by distortedConfusion and read by its delayed link callback, which moves each pair
     * and then empties the list, so it is shared state between the cast and that callback.
     */
    Array<SimplePair<Hexagon, Hexagon>> pendingPairs = new Array<SimplePair<Hexagon, Hexagon>>();

    /**
     * Bomb's explosion callback: contextUserData is cast to Hexagon, so it must be the bombed
     * tile. Every tile in that tile's row and column whose program is named BLOCK goes back to the
     * default program and gets a BLOCK_BROKEN notice.
     */
    final Callback blockBreaker = new Callback() {
        @Override
        public void run(final Object contextUserData) {
            final Hexagon hex = (Hexagon) contextUserData;

            // The row pass includes the bombed tile itself.
            for (int c = 0; c < board.getCols(); c++) {
                final Hexagon h = board.getHexagon(hex.getRow(), c);
                if (h != null && h.getProgramKind().getProgram().getName().equals("BLOCK")) {
                    h.setProgram(ProgramKind.defaultProgram);
                    h.notifyView(Hexagon.HexagonEvent.BLOCK_BROKEN);
                }
            }

            // The bombed tile comes up again here, but if it was a BLOCK the row pass has already
            // reset it, so it is not notified twice.
            for (int r = 0; r < board.getRows(); r++) {
                final Hexagon h = board.getHexagon(r, hex.getCol());
                if (h != null && h.getProgramKind().getProgram().getName().equals("BLOCK")) {
                    h.setProgram(ProgramKind.defaultProgram);
                    h.notifyView(Hexagon.HexagonEvent.BLOCK_BROKEN);
                }
            }
        }
    };


    final SceneBoardBasic scene;
    final BasicBoard board;

    /**
     * The board is read from the scene once, here, so scene.board must already be set when this
     * handler is built.
     */
    public BoardItemHandler(SceneBoardBasic scene) {
        this.scene = scene;
        this.board = scene.board;

        // create board item pool
        itemPool.add(BoardItem.Prescience);
        itemPool.add(BoardItem.ImprovedPrescience);
        itemPool.add(BoardItem.DragonSlayer);
        itemPool.add(BoardItem.Ray);
        itemPool.add(BoardItem.Berserk);
        itemPool.add(BoardItem.BanditBlade);
        itemPool.add(BoardItem.Confusion);
        itemPool.add(BoardItem.DistortedConfusion);
    }

    /**
     * Destroys up to seven random occupied tiles, skipping capture goals and light bringers, each
     * after its own battle-attack animation. Only the last chosen tile's callback advances the
     * phase and gives back board touch and powers, so those happen once per cast.
     */
    private void castRay() {
        // Taken before any animation starts, so the deferred callback decides skipNextStep from
        // the state at cast time.
        final boolean wasStalled = board.isStalled();
        final TileList list = new TileList(board.getHexagonList());
        list.tiles.shuffle();
        final TileList chosen = new TileList();

        int count = 0;
        final int max = 7;
        // The list is a shuffled copy of the board, so taking tiles in order picks a random set;
        // the loop ends at seven picks or at the end of the list.
        for (int i = 0; i < list.tiles.size && count < max; i++) {
            final Hexagon h = list.getTile(i);
            if (!h.isOccupied()) {
                continue;
            }

            if (h.getProgramKind() != null && h.getProgramKind().getProgram() == TriggerProgram.captureGoal) {
                continue;
            }

            if (h.getProgramKind() != null && h.getProgramKind().getProgram() == TriggerProgram.lightBringer) {
                continue;
            }

            chosen.addTile(h);
            count++;
        }

        for (int i = 0; i < chosen.tiles.size; i++) {
            final Hexagon h = chosen.getTile(i);
            // count equals chosen.tiles.size, so this branch is reached exactly when at least one
            // tile was chosen.
            if (i == chosen.tiles.size - 1) { // last one
                scene.boardFX.showBattleAttack(h, false, new Callback() {
                    @Override
                    public void run(final Object contextUserData) {
                        board.destroyByItem(h);
                        finishItemUse(wasStalled);

                        scene.heroPowerDeck.setBoardBusy(false);
                        scene.heroPowerDeck.setPowersHidden(false);
                    }
                });
            }
            else { /* all except last */
                scene.boardFX.showBattleAttack(h, false, new Callback() {
                    @Override
                    public void run(final Object contextUserData) {
                        board.destroyByItem(h);
                    }
                });
            }
        }

        // When no tile qualifies, board touch and the powers come back but finishItemUse is never
        // called, so the phase does not advance here.
        if (count == 0) {
            scene.heroPowerDeck.setBoardBusy(false);
            scene.heroPowerDeck.setPowersHidden(false);
        }
        else {
            // One sound per cast, not one per tile.
            scene.boardFX.playSfx("boardBattleAttackRay");
        }
    }

    /**
     * Clears every enabled shadow goal in the column of the given tile, playing a shatter effect
     * for each one, and then throws the axe down that column. If the column holds no shadow goal,
     * the method returns before any animation, and the axe is not thrown.
     */
    private void strikeShadowGoals(final Hexagon hex) {
        if (hex == null || Hexagon.EMPTY == hex) {
            return;
        }

        final int col = hex.getCol();
        final Array<Hexagon> shadowGoals = new Array<Hexagon>();
        // Only the tile's column is scanned: row runs from 0 to board.getRows() - 1 at a fixed
        // col.
        for (int r = 0; r < board.getRows(); r++) {
            final Hexagon h = board.getHexagon(r, col);
            if (h == null || Hexagon.EMPTY == h) {
                continue;
            }

            if (!h.isEnabled()) {
                continue;
            }

            if (h.getProgramKind().getProgram() == TriggerProgram.shadowGoal) {
                shadowGoals.add(h);
            }
        }

        if (shadowGoals.size == 0) {
            return;
        }

        for (final Hexagon goal : shadowGoals) {
            // The evaluator runs now, while the goal still has the shadowGoal program; the reset
            // to the default program comes after it in this same iteration.
            final TriggerProgramEvaluator triggerProgramEvaluator = new TriggerProgramEvaluator(board, null, goal);
            triggerProgramEvaluator.run();

            // The shatter visuals are posted to the render thread and run on a later frame, so by
            // then the goal's program has already been reset.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final SceneBoardFX boardFX = scene.boardFX;
                    final Image pShadowGoal = new Image(HexCellView.pieceTextures.get("SHADOW_GOAL"));
                    // The split uses the image's size before the 1.5625 resize below, so the 5x5
                    // grid covers the whole texture region.
                    final TextureRegion[][] shadowRegions = HexCellView.pieceTextures.get("SHADOW_GOAL").
                            split((int)(pShadowGoal.getWidth() / 5f), (int)(pShadowGoal.getHeight() / 5f));
                    float scale = HexMetrics.cellWidth / 39.68f;
                    pShadowGoal.setWidth(pShadowGoal.getWidth() * 1.5625f);
                    pShadowGoal.setHeight(pShadowGoal.getHeight() * 1.5625f);
                    pShadowGoal.setScale(scale);
                    pShadowGoal.setVisible(false);
                    pShadowGoal.setOrigin(Align.center);

                    // The goal's view position anchors both the whole-piece image and the shards.
                    float newX = ((HexCellView)goal.getViews().first()).getX();
                    float newY = ((HexCellView)goal.getViews().first()).getY();
                    boardFX.effectGroup.addActor(pShadowGoal);
                    boardFX.spawnedActors.add(pShadowGoal);
                    // The whole piece grows to 1.7 in 0.3 s. Then, over 2 s, it shrinks to 0.2
                    // while it spins a full turn and fades out in the first second.
                    pShadowGoal.addAction(sequence(
                            moveTo(newX, newY),
                            show(),
                            ScaleTo.scaleTo(1.7f, 1.7f, 0.3f, Interpolation.pow2Out),
                            parallel(
                                    rotateTo(-360, 1.0f),
                                    ScaleTo.scaleTo(0.2f, 0.2f, 2.0f),
                                    fadeOut(1.0f)
                            ),
                            hide()
                    ));

                    // the texture is split into a 5x5 grid of pieces
                    for (int zeki = 0; zeki < 5; zeki++) {
                        // Each of the 25 shards is spawned hidden and added to spawnedActors
                        // alongside the whole piece.
                        for (int teki = 0; teki < 5; teki++) {
                            final Image particle = new Image(shadowRegions[zeki][teki]);

                            particle.setWidth(particle.getWidth() * 1.5625f);
                            particle.setHeight(particle.getHeight() * 1.5625f);

                            particle.setVisible(false);
                            particle.setOrigin(Align.center);
                            boardFX.effectGroup.addActor(particle);
                            boardFX.spawnedActors.add(particle);

                            // pick random end point
                            float endX = MathUtils.cosDeg(MathUtils.random(360f)) *
                                    MathUtils.random(
                                            SceneScaling.scaleX(100),
                                            SceneScaling.scaleX(500)
                                    ) + newX;
                            // Like endX, endY draws its own angle and its own distance between the
                            // scaled 100 and 500, so each axis ends at most that distance from the
                            // goal.
                            float endY = MathUtils.sinDeg(MathUtils.random(360f)) *
                                    MathUtils.random(
                                            SceneScaling.scaleX(100),
                                            SceneScaling.scaleX(500)
                                    ) + newY;

                            // Each shard waits 0.2 s and starts half transparent at a random
                            // angle, offset by scaled 30 and 55 from the goal. It then flies to
                            // its end point while fading out over 1.3 s.
                            particle.addAction(sequence(
                                    delay(0.2f),
                                    alpha(0.5f),
                                    rotateTo(MathUtils.random(-360f, 360f)),
                                    moveTo(newX + SceneScaling.scaleX(30), newY + SceneScaling.scaleY(55)),
                                    show(),
                                    parallel(
                                            moveTo(endX, endY, 1.3f),
                                            fadeOut(1.3f)
                                    ),
                                    hide()
                            ));
                        }
                    }

                    // explode glow dots
                    BoardParticleEffects shadowExplosion = (BoardParticleEffects) boardFX.effects.effectsByType.get(EffectType.ShadowExplode);
                    // The glow burst is played on the goal tile itself.
                    shadowExplosion.playMinorBurst(goal);

                    boardFX.playSfx("boardBattleAttackPotion");
                }
            });
            // The reset happens now, in the caller's frame, whatever the posted animation is
            // doing.
            goal.setProgram(ProgramKind.defaultProgram);
        }

        // throw axe
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                final SceneBoardFX boardFX = scene.boardFX;

                // startY is the top edge of the board view and finalY its bottom edge.
                float startY = boardFX.board.boardView.boardY + boardFX.board.boardView.boardHeight;
                float finalY = boardFX.board.boardView.boardY;

                EffectManager effectManager = boardFX.effects;
                float padding = SceneScaling.scaleY(50);
                float realCol = ((HexCellView)hex.getViews().first()).getX();
                // Half a padded cell width moves the trail from the view's x toward the middle of
                // the column.
                float slideDelta = HexMetrics.paddedWidth * 0.5f;

                BoardParticleEffects trail = (BoardParticleEffects) effectManager.effectsByType.get(EffectType.AxeTrail);
                // The trail runs straight down at one x, from 50 scaled units above the board to
                // 50 below it.
                trail.playMoving(realCol + slideDelta, startY + padding, realCol + slideDelta, finalY - padding);
                boardFX.triggerImpact();

                // endY is a fixed scaled height, so the axes appear at the same height whatever
                // the board size.
                float endX = realCol + SceneScaling.scaleX(50);
                float endY = SceneScaling.scaleY(750);

                // play axe animation
                boardFX.axeImage0.clearActions();
                boardFX.axeImage0.toFront();
                // With the origin at the corner instead of the centre, the rotations swing the axe
                // around its bottom-left corner.
                boardFX.axeImage0.setOrigin(0,0);
                boardFX.axeImage0.setScale(0.7f);
                // The main axe appears fully opaque, tilted 20 degrees. It snaps to -120 degrees
                // in 0.15 s and fades out over 0.7 s.
                boardFX.axeImage0.addAction(sequence(
                        Actions.rotateTo(20f),
                        Actions.alpha(1.0f),
                        Actions.moveTo(endX - 550f, endY),
                        Actions.show(),
                        parallel(
                                Actions.fadeOut(0.7f),
                                Actions.rotateTo(-120f, 0.15f)
                        ),
                        Actions.hide()
                ));

                // Clearing old actions first lets a new throw restart the three ghost axes even if
                // an earlier throw is still running.
                boardFX.axeImage1.clearActions();
                boardFX.axeImage1.toFront();
                boardFX.axeImage1.setOrigin(0,0);
                boardFX.axeImage1.setScale(0.7f);
                // A faint ghost, at alpha 0.1 and 50 units right of the main axe, rotating to -180
                // degrees over 0.9 s.
                boardFX.axeImage1.addAction(sequence(
                        Actions.rotateTo(20f),
                        Actions.alpha(0.1f),
                        Actions.moveTo(endX - 500f, endY),
                        Actions.show(),
                        parallel(
                                Actions.fadeOut(0.9f),
                                Actions.rotateTo(-180f, 0.9f)
                        ),
                        Actions.hide()
                ));

                boardFX.axeImage2.clearActions();
                boardFX.axeImage2.toFront();
                boardFX.axeImage2.setOrigin(0,0);
                boardFX.axeImage2.setScale(0.7f);
                // A second ghost at the same place, at alpha 0.2, turning more slowly (1.7 s) but
                // fading out after 0.7 s.
                boardFX.axeImage2.addAction(sequence(
                        Actions.rotateTo(20f),
                        Actions.alpha(0.2f),
                        Actions.moveTo(endX - 500f, endY),
                        Actions.show(),
                        parallel(
                                Actions.fadeOut(0.7f),
                                Actions.rotateTo(-180f, 1.7f)
                        ),
                        Actions.hide()
                ));
            }
        });
    }

    /**
     * Pairs up occupied tiles in random order and moves the first tile of each pair onto the
     * second. For occupied tiles B, C, D, E after the first, the first tile moves to B, C is held,
     * and C moves to D; E is then held with no partner, and nothing happens to it.
     */
    private void linkRandomItems() {
        TileList m = new TileList(board.getHexagonList());
        if (m.tiles.size == 0) {
            return;
        }

        m.tiles.shuffle();
        // Tile 0 is taken as the first left tile without an occupancy check.
        Hexagon left = m.getTile(0);

        for (int i = 1; i < m.tiles.size; i++) {
            Hexagon h = m.getTile(i);
            if (!h.isOccupied()) {
                continue;
            }

            if (left == Hexagon.EMPTY) {
                left = h;
            }
            else {
                // After a move, left is reset to EMPTY so the next occupied tile starts a new
                // pair.
                left.moveTo(h);
                left = Hexagon.EMPTY;
            }
        }
    }

    /**
     * Pairs eligible tiles with random partners, shakes every tile view, and moves each paired
     * tile onto its partner half a second in. When the last tile's shake finishes, the phase
     * advances and board touch and powers are handed back.
     */
    private void distortedConfusion() {
        final boolean wasStalled = board.isStalled();

        // pair tiles
        pendingPairs.clear();
        // Two independently shuffled copies of the board: left gives the tiles to move, right
        // their targets.
        TileList left = new TileList(board.getHexagonList());
        TileList right = new TileList(board.getHexagonList());
        left.tiles.shuffle();
        right.tiles.shuffle();
        // p is a cursor into right shared by all left tiles, so earlier right tiles are not
        // scanned again, and pairing stops once p reaches the end.
        int p = 0;
        for (int i = 0; i < left.tiles.size; i++) {
            Hexagon h = left.getTile(i);
            if (!h.isOccupied()) {
                continue;
            }

            if (!h.isEnabled()) {
                continue;
            }

            if (h.getProgramKind().getProgram() != TriggerProgram.defaultProgram) {
                continue;
            }

            if (h.isFrozen()) {
                continue;
            }

            if (h.getProgramKind() != null && h.getProgramKind().getProgram() == TriggerProgram.lightBringer) {
                continue;
            }

            // The right-hand checks match the left-hand ones except occupancy, which is not tested
            // for the target.
            for (int j = p; j < right.tiles.size; j++, p++) {
                Hexagon other = right.getTile(j);

                if (!other.isEnabled()) {
                    continue;
                }

                if (other.getProgramKind().getProgram() != TriggerProgram.defaultProgram) {
                    continue;
                }

                if (other.isFrozen()) {
                    continue;
                }

                if (other.getProgramKind() != null && other.getProgramKind().getProgram() == TriggerProgram.lightBringer) {
                    continue;
                }

                if (h == other) {
                    continue;
                }

                pendingPairs.add(new SimplePair<Hexagon, Hexagon>(h, other));
                // break skips the j++, p++ step, so p stays on the matched target; the next left
                // tile starts its scan there and can get the same target.
                break;
            }
        }

        // With no pairs, board touch and the powers come back without advancing the phase, the
        // same as Ray when it finds no targets.
        if (pendingPairs.size == 0) {
            scene.heroPowerDeck.setBoardBusy(false);
            scene.heroPowerDeck.setPowersHidden(false);
            return;
        }

        // crazy animation
        final SceneBoardFX boardFX = scene.boardFX;

        // Runs from the effect group's action after 0.5 s and moves every pending pair. With all
        // shake durations counted, this is during the shake, not after it.
        final Callback finalCallback = new Callback() {
            @Override
            public void run(final Object o) {
                // create links
                for (final SimplePair<Hexagon, Hexagon> pair : pendingPairs) {
                    pair.first.moveTo(pair.second);
                }

                assert pendingPairs.size > 0;
                pendingPairs.clear();
            }
        };

        // Reached only from the last tile's sequence, so the phase advances once.
        final Callback end = new Callback() {
            @Override
            public void run(final Object context) {
                finishItemUse(wasStalled);
                scene.heroPowerDeck.setBoardBusy(false);
                scene.heroPowerDeck.setPowersHidden(false);
            }
        };

        // zeki is the position of h in allTiles, used to single out the last tile.
        int zeki = 0;
        TileList allTiles = boardFX.board.board.getHexagonList();
        for (final Hexagon h : allTiles) {
            // As used in moveTo below, undoRow holds the view's x and undoCol its y; they are
            // where the view returns after its shake.
            final float undoRow = ((HexCellView)h.getViews().first()).getX();
            final float undoCol = ((HexCellView)h.getViews().first()).getY();
            final float offsetX = MathUtils.random(SceneScaling.scaleX(-400), SceneScaling.scaleX(400));
            final float offsetY = MathUtils.random(SceneScaling.scaleY(-400), SceneScaling.scaleY(400));
            // Other tiles release over 0.1 to 0.5 s, so their sequences take at most 0.3 + 0.5 +
            // 0.5 = 1.3 s. The last tile's fixed 0.6 s makes its sequence 1.4 s, so it always ends
            // last.
            final float duration = (zeki < allTiles.tiles.size - 1) ? MathUtils.random(0.1f, 0.5f) : 0.6f;

            // Every tile, not only the last, plays the foreshadowing sound when its shake begins.
            if (zeki < allTiles.tiles.size - 1) {
                ((HexCellView)h.getViews().first()).addAction(sequence(
                        delay(0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                boardFX.playSfx("boardForeshadowing");
                            }
                        }),
                        moveBy(offsetX, -offsetY, duration, Interpolation.pow2In), // release
                        moveTo(undoRow, undoCol, 0.5f, Interpolation.bounceOut) //hover
                ));
            }
            else { // last tile
                assert zeki == allTiles.tiles.size - 1;
                ((HexCellView)h.getViews().first()).addAction(sequence(
                        delay(0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // play sfx here
                                boardFX.playSfx("boardForeshadowing");
                            }
                        }),
                        moveBy(offsetX, -offsetY, duration, Interpolation.pow2In), // release
                        moveTo(undoRow, undoCol, 0.5f, Interpolation.bounceOut), //hover
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // Handed to SceneBoardFX.runCallback like the link callback.
                                SceneBoardFX.runCallback(end);
                            }
                        })
                ));
            }
            zeki++;
        }
        // The links are made at a fixed 0.5 s after the cast, measured on the effect group, not on
        // any tile view.
        boardFX.effectGroup.addAction(sequence(
                delay(0.5f), // mandatory fixed delay
                run(new Runnable() {
                    @Override
                    public void run() {
                        SceneBoardFX.runCallback(finalCallback);
                    }
                })
        ));

        boardFX.playSfx("heroPowerConfusion");
    }

    /**
     * Chooses a random item from the pool and a random usable tile, then applies that item through
     * applyItem.
     */
    private void invokeCorruptedInvocator() {
        itemPool.shuffle();
        // With an empty pool the item does nothing, and the phase is not advanced.
        if (itemPool.size == 0) {
            return;
        }

        BoardItem itemSkip = itemPool.first();
        // Neither item is in the pool the constructor builds, so an item that would call this
        // method again cannot be picked.
        assert itemSkip != BoardItem.ElDorado;
        assert itemSkip != BoardItem.CorruptedInvocator;

        // pick a random usable tile, checking every other one
        TileList list = new TileList(board.getHexagonList());
        list.tiles.shuffle();
        Hexagon adapted = Hexagon.EMPTY;

        // Only even positions of the shuffled list are checked: with nine tiles, these are
        // positions 0, 2, 4, 6 and 8.
        for (int i = 0; i < list.tiles.size; i += 2) {
            final Hexagon h = list.getTile(i);
            if (!h.isOccupied()) {
                continue;
            }

            if (h.isFrozen()) {
                continue;
            }

            if (h.getProgramKind() != null && h.getProgramKind().getProgram() == TriggerProgram.lightBringer) {
                continue;
            }

            adapted = h;
            break;
        }

        // If no checked tile qualified, adapted is still EMPTY. DragonSlayer and BanditBlade then
        // return without acting, while items that do not use the tile run normally.
        applyItem(adapted, itemSkip);
    }

    /**
     * Cases that break fall through to the tail, which always sets skipNextStep and advances.
     * Cases that return either advance later through finishItemUse, do so at once, or leave the
     * phase as it is.
     */
    public final void applyItem(final Hexagon hex, final BoardItem item) {
        switch (item) {
            case Prescience: {
                // The assert requires the board not to be stalled when Prescience is applied.
                assert !board.isStalled();

                scene.boardFX.activatePrescience();

                // The play chain is emptied after prescience is activated and before the phase
                // advances.
                board.getPlayChain().clear();
                break;
            }

            case ImprovedPrescience: {
                // With assertions enabled this throws; with them disabled it goes on to the tail
                // like the other cases that break.
                assert false;
                break;
            }

            case DragonSlayer: {
                // Both null and Hexagon.EMPTY mean there is no target, and the case returns
                // without advancing.
                if (hex == null || Hexagon.EMPTY == hex) {
                    return;
                }
                final boolean wasStalled = board.isStalled();

                scene.boardFX.showBattleAttack(hex, true, new Callback() {
                    @Override
                    public void run(final Object contextUserData) {
                        board.destroyByItem(hex);
                        // fillNeighbors fills six coordinate pairs, and x and y are then passed to
                        // getHexagon in its row-then-column order.
                        int[] x = new int[6], y = new int[6];
                        BasicBoard.fillNeighbors(hex, x, y);
                        for (int i = 0; i < x.length; i++) {
                            // Neighbour positions for which getHexagon returns null are skipped,
                            // so a tile at the board's edge loses only the neighbours that exist.
                            Hexagon h = board.getHexagon(x[i], y[i]);
                            if (h != null) {
                                board.destroyByItem(h);
                            }
                        }
                        finishItemUse(wasStalled);
                    }
                });

                return;
            }

            case Berserk: {
                final boolean wasStalled = board.isStalled();

                scene.boardFX.playBerserk(new Callback() {
                    @Override
                    public void run(final Object contextUserData) {
                        // destroy all tiles using item logic
                        for (final Hexagon h : board.getHexagonList()) {
                            // destroyByItem is called for every tile in the list, whatever its
                            // state.
                            board.destroyByItem(h);
                        }
                        finishItemUse(wasStalled);
                        scene.heroPowerDeck.setBoardBusy(false);
                        scene.heroPowerDeck.setPowersHidden(false);
                    }
                });

                return;
            }

            case BanditBlade: {
                if (hex == null || Hexagon.EMPTY == hex) {
                    return;
                }
                final boolean wasStalled = board.isStalled();
                // The only targeted item with no animation: it destroys the tile and advances in
                // the same call.
                board.destroyByItem(hex);
                finishItemUse(wasStalled);
                return;
            }

            case Ray: {
                castRay();
                return;
            }

            case Confusion: {
                // With assertions enabled this throws before any tiles are linked.
                assert false;
                linkRandomItems();
                break;
            }

            case DistortedConfusion: {
                distortedConfusion();
                return;
            }

            case ElDorado: {
                // Setting the flag is the item's whole effect here; the tail then advances the
                // phase.
                elDoradoActive = true;
                break;
            }

            case CorruptedInvocator: {
                invokeCorruptedInvocator();
                // The chosen item goes through applyItem again, which advances the phase or
                // defers it, so nothing more is done here.
                return;
            }

            case Lightbringer: {
                strikeShadowGoals(hex);
                return;
            }

            case Bomb: {
                 // A null or EMPTY tile makes Bomb do nothing. For a real tile, the explosion
                 // effect runs blockBreaker through HexagonCallbackRunnable with that tile.
                 if (hex != null && Hexagon.EMPTY != hex) {
                    final SceneBoardFX boardFX = scene.boardFX;
                    Callback callback = blockBreaker;
                    ((BoardParticleEffects) boardFX.effects.effectsByType.get(EffectType.ItemBombExplosion)).
                            playOnViewWithCallback(hex, new HexagonCallbackRunnable(boardFX, callback, hex));
                    boardFX.triggerImpact();
                    boardFX.playSfx("boardBombExplosion");
                 }
                 return;
            }

            default: {
                assert false;
                break;
            }

        }

        // Unlike finishItemUse, the tail sets skipNextStep even when the board is already stalled.
        board.skipNextStep = true;
        board.advancePhase();
    }

    /**
     * Advances the board phase after an item. wasStalled must be the stall state read before the
     * item changed the board.
     */
    final void finishItemUse(final boolean wasStalled) {
        // skip the next step unless the board was already stalled
        if (!wasStalled) {
            // A stalled board keeps its next step; otherwise the step is skipped.
            board.skipNextStep = true;
        }
        board.advancePhase();
    }

}
