/*
 * Runs a picture puzzle scene. On each prepare it looks up the layout actors, adds a full-screen
 * touch-blocking overlay, picks one collage picture, cuts it into 25 tiles and shuffles them, then
 * plays a countdown; the overlay is hidden when the countdown ends. A first click picks up a tile,
 * which dims it and makes a copy that render keeps under the pointer. A second click on another
 * tile swaps the two cells with a short move, and a click on the same tile puts it back. When
 * every tile sits in its solved cell, the board locks, victory effects play and the prize coins
 * are added to the active user and saved. The next button opens a confirm window whose yes button
 * switches to the level selection scene.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.ParticlesPool;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

import java.util.Iterator;

public class SceneTiles extends StageScene {

    //--- one piece of the 5x5 picture puzzle; knows its solved cell and its current cell
    static class BasicTile extends Image {
        /**
         * The cell this tile holds in the solved picture. Row 0 is the top row, matching the order
         * in which TextureRegion.split returns pieces.
         */
        final int correctRow, correctCol;
        /**
         * The current cell. It starts equal to the solved cell and is changed by shuffleTiles,
         * reverseTiles and the swap in the tile click listener. The actor only moves once
         * updatePosition is called.
         */
        int row, col;
        /**
         * Puts the tile in its solved cell without setting its position; the caller places it.
         */
        public BasicTile(TextureRegion tr, int correctRow_, int correctCol_) {
            super(tr);
            correctRow = correctRow_;
            correctCol = correctCol_;
            row = correctRow;
            col = correctCol;
        }
        /**
         * Shuffles the array itself, then deals cells in row-major order from the new order, so
         * array index i goes to row i/5 and column i%5. For example, index 6 lands at row 1,
         * column 1. Afterwards the array order matches the grid order, which reverseTiles relies
         * on.
         */
        public static void shuffleTiles(Array<BasicTile> tiles) {
            tiles.shuffle();
            int r = 0;
            int c = 0;
            for (final BasicTile tile : tiles) {
                tile.row = r;
                tile.col = c;
                // Uses the static tileWidth and tileHeight, so these must be set before any layout
                // call.
                tile.updatePosition();

                // Moves to the next column and wraps to a new row after five columns.
                ++c;
                if (c >= 5) {
                    ++r;
                    c = 0;
                }
            }
        }
        /**
         * Returns true only if every tile is in its correct cell, and stops at the first mismatch.
         * An empty array returns true.
         */
        public static boolean isSolved(Array<BasicTile> tiles) {
            boolean solved = true;
            for (final BasicTile tile : tiles) {
                if (!(tile.row == tile.correctRow && tile.col == tile.correctCol)) {
                    solved = false;
                    break;
                }
            }
            return solved;
        }
        /**
         * Reverses the array and deals cells row-major, as shuffleTiles does. It is used when a
         * shuffle comes out solved. The array is then in solved grid order, so reversing 25 tiles
         * sends the tile from (0,0) to (4,4) and so on. Only the centre tile, index 12, keeps its
         * cell, so the result is not solved.
         */
        public static void reverseTiles(Array<BasicTile> tiles) {
            tiles.reverse();
            int r = 0;
            int c = 0;
            for (final BasicTile tile : tiles) {
                tile.row = r;
                tile.col = c;
                tile.updatePosition();

                ++c;
                if (c >= 5) {
                    ++r;
                    c = 0;
                }
            }
        }

        /**
         * Maps the cell to a position inside cardGroup with a 10-unit margin. Rows count down from
         * the top, so y is flipped. With tileHeight 100, row 0 gives y = 410, row 1 gives y = 310
         * and row 4 gives y = 10.
         */
        public final void updatePosition() {
            final float y = 10f + ((4-row) * SceneTiles.tileHeight);
            this.setPosition(10f + (col * SceneTiles.tileWidth), y);
        }

        /**
         * Changes only alpha and keeps the tint's RGB. 0.4 marks the picked-up tile, and 1
         * restores it.
         */
        public final void setDimmed(final boolean dimmed) {
            if (dimmed)
                this.getColor().a = 0.4f;
            else
                this.getColor().a = 1f;
        }
    } //--- class

    /**
     * Parent of all tiles and of the dragged copy, so tile positions are relative to it. It is
     * found by the name "cardGroup", or created once and added to the default stage root.
     */
    protected Group cardGroup;

    protected IKIImage ready3Image;
    protected IKIImage ready2Image;
    protected IKIImage ready1Image;
    protected IKIImage readyGoImage;

    protected IKIImage statsImage;
    protected IKIImage coinImage;
    protected IKILabel gotBonusCoinsLabel;

    /**
     * Scene name that activateInput passes to setScene.
     */
    private static String levelSelectionScene = "SceneLevelSelection";

    protected IKIParticles backgroundParticles;

    /**
     * Released in dispose when set.
     */
    protected ParticlesPool boardHelper = null;

    /**
     * Static, so every BasicTile reads the same values in updatePosition. They are set in
     * addButtonSounds to a fifth of the chosen collage actor's size, truncated to int.
     */
    static int tileWidth = 0;
    static int tileHeight = 0;

    final int gridLimit = 8;
    final int gridSize = 4;

    Array<IKIImage> collageImages = new Array<IKIImage>();
    Array<IKIImage> miniCollageImages = new Array<IKIImage>();
    IKIImage prizeCaption;
    IKIImage prizeBase;
    IKIImage prizeCircle;
    IKILabel currentPrizeLabel;

    /**
     * Coins awarded on a solve; the same number is shown in currentPrizeLabel.
     */
    final int prizeAmount = 700;

    IKIImage cardBorderBottom;

    /**
     * Set to prizeAmount on a win and read as the won amount for the coin window.
     */
    int bonusCoins = 0;

    IKIImage winResultImage;
    IKILabel resultSubLabel;

    IKIParticles victoryParticles;
    IKIParticles confettiParticles1, confettiParticles2, confettiParticles3;

    IKITextButton confirmExitYesButton;
    IKITextButton confirmExitNoButton;
    IKIWindow confirmExitWindow;

    IKIWindow yourCoinsWindow;
    IKILabel oldCoinsLabel;
    IKILabel wonCoinsLabel;
    IKILabel newCoinsLabel;

    IKILabel gameDescLabel;
    IKIImageButton nextButton;
    Actor windowBackground;

    IKILabel counterDescLabel;
    IKILabel counterLabel;

    /**
     * Opens the confirm window. It first removes every ConfirmExitWindowListener from both buttons
     * and then adds fresh ones, so repeated opens do not stack yes handlers. Each yes handler
     * calls activateInput through CB.
     */
    final InputListener nextClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final SceneTiles pThis = SceneTiles.this;

            final Callback CB = new Callback() {
                @Override public void run(Object data) {
                    activateInput();
                }
            };

            for (final EventListener listener : pThis.confirmExitYesButton.getListeners()) {
                if (listener instanceof ConfirmExitWindowListener)
                    pThis.confirmExitYesButton.removeListener(listener);
            }
            for (final EventListener listener : pThis.confirmExitNoButton.getListeners()) {
                if (listener instanceof ConfirmExitWindowListener)
                    pThis.confirmExitNoButton.removeListener(listener);
            }

            pThis.confirmExitYesButton.addListener(new ConfirmExitWindowListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    CB.run(null);
                }
            });
            // confirmNoClickListener is also a ConfirmExitWindowListener, so the removal loop
            // above detaches it on the next open before it is added again.
            pThis.confirmExitNoButton.addListener(pThis.confirmNoClickListener);

            final IKIWindow w = pThis.confirmExitWindow;

            ///- Show animation
            pThis.windowBackground.setVisible(true);
            // The overlay is made touchable and raised, so touches meant for the board underneath
            // land on it while the window is shown.
            pThis.windowBackground.setTouchable(Touchable.enabled);
            pThis.windowBackground.toFront();

            w.toFront();
            w.setModal(true);

            w.clearActions();
            // Centres the window on the 1920x1200 layout, whose centre is (960, 600).
            w.setPosition(960f-w.getWidth()*0.5f, 600f-w.getHeight()*0.5f);
            w.setScale(0.5f);
            w.setOrigin(Align.center);
            // The window is shown at half scale and grows to full size over 0.5 seconds around its
            // centre.
            w.addAction(Actions.sequence(
                            Actions.delay(0f),
                            Actions.show(),
                            ScaleTo.scaleTo(1f, 1f, 0.5f, Interpolation.pow2Out)
                    ));
        }
    }; ///--- listener

    /**
     * Saves the user again and then leaves for level selection.
     */
    final InputListener closeCoinsListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hub.userManager.save();
            activateInput();
        }
    };

    /**
     * Returning true from touchDown claims the touch, so a touch that hits the overlay is consumed
     * there.
     */
    final InputListener blockTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }
    };

    /**
     * -1 means no picture has been chosen yet. The first choice is random, and later ones cycle
     * through the list.
     */
    int collageIndex = -1;

    /**
     * The tile picked up by the first click, or null. It is set and cleared together with
     * draggedTile in the tile click listener.
     */
    BasicTile selectedTile = null;
    BasicTile draggedTile = null;
    Array<BasicTile> tiles = new Array<BasicTile>();

    /**
     * Marker type that lets the confirm window's own handlers be found and removed by type.
     */
    public static class ConfirmExitWindowListener extends ClickListener { }
    /**
     * Closes the confirm window and its overlay and leaves the scene unchanged.
     */
    final InputListener confirmNoClickListener = new ConfirmExitWindowListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final SceneTiles pThis = SceneTiles.this;
            pThis.confirmExitWindow.setVisible(false);
            pThis.windowBackground.setVisible(false);
        }
    }; ///--- confirmNoClickListener

    public SceneTiles(String name, IKIApplicationListener listener) { super(name, listener); }
    /**
     * Switches hub.mainScene to the level selection scene.
     */
    private void activateInput() {
        assert !levelSelectionScene.equals("");

        hub.mainScene.setScene(SceneTiles.levelSelectionScene);
    } ///--- activateInput

    /**
     * Builds the puzzle board. It needs the actors looked up in dispose2 first: gameDescLabel,
     * yourCoinsWindow, backgroundParticles and both collage arrays.
     */
    private void addButtonSounds() {
        gameDescLabel.setX(960f-gameDescLabel.getPrefWidth()*0.5f);
        gameDescLabel.toFront();

        gameDescLabel.clearActions();
        gameDescLabel.setVisible(false);
        gameDescLabel.getColor().a = 1f;
        gameDescLabel.addAction(
                Actions.sequence(
                            Actions.show(),
                            Actions.fadeOut(0.2f),
                            Actions.fadeIn(0.2f),
                            Actions.fadeOut(0.2f),
                            Actions.fadeIn(0.2f),
                            Actions.fadeOut(0.2f),
                            Actions.fadeIn(0.2f),
                            Actions.delay(2f),
                            Actions.fadeOut(1f),
                            Actions.hide()
                        )
            );
        ///---- End game desc

        yourCoinsWindow.setVisible(false);

        backgroundParticles.toFront();

        // The group is reused across showings. It is created and added to the stage root only when
        // no actor with that name exists yet.
        cardGroup = (Group) findActor2("cardGroup");
        if (cardGroup == null) {
            cardGroup = new Group();
            cardGroup.setName("cardGroup");
            stages.get("default").stage.getRoot().addActor(cardGroup);
        }
        cardGroup.setVisible(true);
        // childrenOnly keeps the group itself out of hit detection, so only the tiles receive
        // clicks.
        cardGroup.setTouchable(Touchable.childrenOnly);

        // The first pick is random in [0, size-1], since MathUtils.random includes both ends.
        // Later picks step forward and wrap; with 4 pictures, index 3 goes to 0.
        if (collageIndex == -1)
            collageIndex = MathUtils.random(0, collageImages.size-1);
        else {
            ++collageIndex;
            if (collageIndex >= collageImages.size)
                collageIndex = 0;
        }
        assert collageIndex < collageImages.size;
        final IKIImage collageImage = collageImages.get(collageIndex);

        ///- small preview of the picture to rebuild
        final IKIImage miniCollageImage = miniCollageImages.get(collageIndex);

        // All previews are hidden and then only the one matching the chosen picture is shown;
        // preview i belongs to collage i.
        for (final IKIImage image : miniCollageImages)
            image.setVisible(false);
        miniCollageImage.setPosition(SceneScaling.scaleX(1520f), SceneScaling.scaleY(300f));
        miniCollageImage.setVisible(true);

        // Tile display size is a fifth of the collage actor's size, truncated. For example, a
        // width of 903 gives 180, so the board is 900 wide.
        SceneTiles.tileWidth = (int) (collageImage.getWidth() / 5);
        SceneTiles.tileHeight = (int) (collageImage.getHeight() / 5);

        // Texture pixel size of each piece, taken from the region, which can differ from the
        // actor's display size. split cuts the region into a 5x5 grid of that size, with
        // regions[r][c] counted from the top row.
        final int REFERENCE_W = ((TextureRegionDrawable) collageImage.getDrawable()).getRegion().getRegionWidth()/5;
        final int REFERENCE_H = ((TextureRegionDrawable) collageImage.getDrawable()).getRegion().getRegionHeight()/5;

        // Removes the tiles and any dragged copy left from an earlier showing.
        cardGroup.clear();

        // Centres the board on (960, 600) and then shifts it 180 scaled units to the left.
        cardGroup.setPosition(
                960f
                - SceneScaling.scaleX(collageImage.getWidth() *0.5f)
                - SceneScaling.scaleX(180f),
                600f
                - SceneScaling.scaleY(collageImage.getHeight() *0.5f)
            );

        // The tile array is rebuilt from scratch with the new picture.
        tiles.clear();
        final TextureRegion[][] regions = ((TextureRegionDrawable) collageImage.getDrawable()).getRegion().split(REFERENCE_W, REFERENCE_H);
        {
            for (int r = 0; r < 5; ++r) {
                for (int c = 0; c < 5; ++c) {
                    // Each tile starts in its solved cell and is placed with the same formula as
                    // updatePosition; the shuffle at the end then rearranges the tiles.
                    final BasicTile tile = new BasicTile(regions[r][c], r, c);
                    tile.setWidth(SceneTiles.tileWidth);
                    tile.setHeight(SceneTiles.tileHeight);
                    final float y = (10f + ((4-r) * SceneTiles.tileHeight));
                    tiles.add(tile);
                    cardGroup.addActor(tile);
                    tile.setPosition(10f + (c * SceneTiles.tileWidth), y);
                    // Three cases: with nothing picked up, pick this tile up; with this tile
                    // already picked up, put it back; otherwise swap this tile with the picked-up
                    // one.
                    tile.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            final SceneTiles pThis = SceneTiles.this;

                            pThis.hub.soundController.play("memoryCardClicked");

                            // The picked-up tile stays in its cell, dimmed. A copy of its region
                            // is made and follows the pointer. The copy is untouchable so the next
                            // click passes through it to the tile underneath.
                            if (pThis.selectedTile == null) {
                                pThis.selectedTile = tile;

                                pThis.selectedTile.setDimmed(true);
                                pThis.draggedTile = new BasicTile(((TextureRegionDrawable) pThis.selectedTile.getDrawable()).getRegion(), pThis.selectedTile.correctRow, pThis.selectedTile.correctCol);
                                pThis.draggedTile.setWidth(pThis.selectedTile.getWidth());
                                pThis.draggedTile.setHeight(pThis.selectedTile.getHeight());
                                pThis.draggedTile.setTouchable(Touchable.disabled);

                                assert pThis.draggedTile != null;
                                // Gdx.input y grows downward, and unproject turns the screen point
                                // into stage coordinates. Subtracting the group position and half
                                // the tile size centres the copy on the pointer in group space.
                                // With the pointer at (800,500), the group at (300,100) and a
                                // 180x120 tile, the copy goes to (410,340).
                                final float scrX = Gdx.input.getX();
                                final float scrY = Gdx.input.getY();
                                final Vector3 worldPos = pThis.getDefaultStage().getCamera().unproject(new Vector3(scrX, scrY, 0f));

                                final float cardGroupOffsetX = pThis.draggedTile.getWidth() * 0.5f + pThis.cardGroup.getX();
                                final float cardGroupOffsetY = pThis.draggedTile.getHeight() * 0.5f + pThis.cardGroup.getY();
                                pThis.draggedTile.setPosition(worldPos.x - cardGroupOffsetX, worldPos.y - cardGroupOffsetY);
                                pThis.cardGroup.addActor(pThis.draggedTile);
                            }
                            else {
                                // Clicking the picked-up tile again restores its alpha and
                                // position.
                                if (pThis.selectedTile == tile) {
                                    pThis.selectedTile.setDimmed(false);
                                    pThis.selectedTile.updatePosition();
                                    pThis.selectedTile = null;
                                }
                                else {
                                    final BasicTile firstTile = pThis.selectedTile;

                                    assert pThis.draggedTile != null;
                                    // The moving tile starts where the copy is, so it appears to
                                    // fly from the pointer.
                                    final float thisStartX = pThis.draggedTile.getX();
                                    final float thisStartY = pThis.draggedTile.getY();
                                    //-- the two swapped tiles are drawn above the others while they move
                                    tile.toFront();
                                    // Raising both swapped tiles keeps them above the others while
                                    // they move.
                                    firstTile.toFront();

                                    // Snaps the first tile back to its own cell first, so startX
                                    // and startY are the home spot the clicked tile moves into.
                                    firstTile.updatePosition();

                                    final float startX = firstTile.getX();
                                    final float startY = firstTile.getY();
                                    // The first tile jumps to the copy's spot and moves to the
                                    // clicked tile in 0.1 seconds, while the clicked tile moves to
                                    // the first tile's old spot in 0.3 seconds.
                                    firstTile.setPosition(thisStartX, thisStartY);
                                    firstTile.setDimmed(false);
                                    firstTile.addAction(Actions.sequence(Actions.moveTo(tile.getX(), tile.getY(), 0.1f)));
                                    tile.addAction(Actions.sequence(Actions.moveTo(startX, startY, 0.3f)));

                                    {
                                        // Swaps the cell indices to match the moves, so isSolved
                                        // sees the new layout.
                                        final int row = tile.row;
                                        final int col = tile.col;
                                        tile.row = firstTile.row;
                                        tile.col = firstTile.col;
                                        firstTile.row = row;
                                        firstTile.col = col;

                                        pThis.selectedTile = null;
                                        // The win check runs after every swap.
                                        if (BasicTile.isSolved(tiles)) {
                                            ///- Do Victory Animation

                                           pThis.bonusCoins = prizeAmount;

                                            // Hides the overlay and the confirm window in case
                                            // they were open at the moment of the win.
                                            if (pThis.windowBackground.isVisible())
                                                pThis.windowBackground.setVisible(false);
                                            if (pThis.confirmExitWindow.isVisible()) {
                                                pThis.confirmExitWindow.clearActions();
                                                pThis.confirmExitWindow.setVisible(false);
                                            }

                                            pThis.hub.musicController.stop();

                                            pThis.hub.soundController.play("BonusWin");

                                            // Locks the board so no further swaps can happen.
                                            pThis.cardGroup.setTouchable(Touchable.disabled);
                                            pThis.flickerTiles();

                                            ///- Show the victory stuff
                                            pThis.winResultImage.setPosition(960f-pThis.winResultImage.getWidth()*0.5f, 600f-pThis.winResultImage.getHeight()*0.5f);
                                            pThis.winResultImage.toFront();

                                            // The result image stays hidden until its sequence
                                            // runs. At 2 seconds it dims every child of cardGroup
                                            // to 0.3, then appears at 0.8 scale, grows to full
                                            // size in 0.3 seconds and blinks three times.
                                            pThis.winResultImage.setVisible(false);
                                            pThis.winResultImage.setOrigin(Align.center);
                                            pThis.winResultImage.getColor().a = 1f;
                                            pThis.winResultImage.clearActions();
                                            pThis.winResultImage.addAction(Actions.sequence(
                                                    Actions.delay(2f),
                                                    Actions.run(new Runnable() {
                                                        @Override public void run() {
                                                            final Iterator<Actor> childIt = pThis.cardGroup.getChildren().iterator();
                                                            while (childIt.hasNext()) {
                                                                final Actor child = childIt.next();
                                                                child.getColor().a = 0.3f;
                                                            }
                                                        }
                                                    }),
                                                    ScaleTo.scaleTo(0.8f, 0.8f),
                                                    Actions.show(),
                                                    ScaleTo.scaleTo(1f, 1f, 0.3f),

                                                    Actions.fadeOut(0.07f),
                                                    Actions.fadeIn(0.07f),
                                                    Actions.fadeOut(0.07f),
                                                    Actions.fadeIn(0.07f),
                                                    Actions.fadeOut(0.07f),
                                                    Actions.fadeIn(0.07f)
                                                ));

                                            // Text is filled and sized before positioning, because
                                            // setX uses the label's width to centre it.
                                            pThis.resultSubLabel.setText(String.format(MessageBase.getMessage(511), ""));
                                            pThis.resultSubLabel.autosize();
                                            pThis.resultSubLabel.setAlignment(Align.left);

                                            pThis.resultSubLabel.setX(960f-pThis.resultSubLabel.getWidth()*0.5f);
                                            // Placed 40 scaled units below the result image. Its
                                            // own sequence shows it at 3.5 seconds, after the
                                            // image has appeared at 2 seconds.
                                            pThis.resultSubLabel.setY(pThis.winResultImage.getY() - SceneScaling.scaleY(40f));

                                            pThis.resultSubLabel.getColor().a = 1f;
                                            pThis.resultSubLabel.clearActions();
                                            pThis.resultSubLabel.addAction(Actions.sequence(
                                                    Actions.delay(3.5f),
                                                    Actions.alpha(1f),
                                                    Actions.show(),
                                                    Actions.fadeOut(0.07f),
                                                    Actions.fadeIn(0.07f),
                                                    Actions.fadeOut(0.07f),
                                                    Actions.fadeIn(0.07f),
                                                    Actions.fadeOut(0.07f),
                                                    Actions.fadeIn(0.07f)
                                                ));
                                            ///--- resultSubLabel


                                            pThis.victoryParticles.setVisible(false);
                                            // Victory particles are placed 94 scaled units above
                                            // the result image's bottom edge, and are hidden while
                                            // they are moved and activated.
                                            pThis.victoryParticles.setPosition(960f, pThis.winResultImage.getY()+SceneScaling.scaleY(94f));
                                            pThis.victoryParticles.setActive(true);
                                            pThis.victoryParticles.setVisible(true);

                                            // The confetti emitters sit at the layout's top-left
                                            // corner, as set in dispose2.
                                            pThis.confettiParticles1.setActive(true);
                                            pThis.confettiParticles1.setVisible(true);
                                            pThis.confettiParticles2.setActive(true);
                                            pThis.confettiParticles2.setVisible(true);
                                            pThis.confettiParticles3.setActive(true);
                                            pThis.confettiParticles3.setVisible(true);


                                            ///- BEGIN Your Coins
                                            pThis.yourCoinsWindow.clearActions();
                                            // The coin window is reset to hidden and centred. The
                                            // overlay stays hidden until the window's run action
                                            // turns it on, so both appear together.
                                            pThis.yourCoinsWindow.setVisible(false);
                                            pThis.windowBackground.setVisible(false);
                                            pThis.windowBackground.toFront();
                                            pThis.yourCoinsWindow.toFront();
                                            pThis.yourCoinsWindow.setPosition(960f - pThis.yourCoinsWindow.getWidth()*0.5f, 600f - pThis.yourCoinsWindow.getHeight()*0.5f);
                                            pThis.yourCoinsWindow.setOrigin(Align.center);
                                            pThis.yourCoinsWindow.setModal(true);
                                            // After 6 seconds the coin window appears. The coins
                                            // are added and saved at the time of the win; the
                                            // action only shows them. closeCoinsListener saves the
                                            // user again afterwards.
                                            final User user = ((User) pThis.hub.userManager.getActiveUser());
                                            // The old balance is captured before addCoins, so the
                                            // labels can show before, won and after. For example,
                                            // 1200 + 700 shows 1900.
                                            final int oldCoins = user.getCoins();
                                            final int wonCoins = pThis.bonusCoins;

                                            user.addCoins(wonCoins);
                                            pThis.hub.userManager.save();

                                            // At 6 seconds the window is set to 0.3 scale at once,
                                            // its labels are filled, it is shown, and it grows to
                                            // full size in 0.2 seconds.
                                            pThis.yourCoinsWindow.addAction(Actions.sequence(
                                                    Actions.delay(6f),
                                                    ScaleTo.scaleTo(0.3f, 0.3f),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A fixed width with right alignment lines the three
                                                            // numbers up on their right edge.
                                                            pThis.oldCoinsLabel.setWidth(300f);
                                                            pThis.wonCoinsLabel.setWidth(300f);
                                                            pThis.newCoinsLabel.setWidth(300f);
                                                            pThis.oldCoinsLabel.setAlignment(Align.right);
                                                            pThis.wonCoinsLabel.setAlignment(Align.right);
                                                            pThis.newCoinsLabel.setAlignment(Align.right);

                                                            ///- Set the text content
                                                            pThis.oldCoinsLabel.setText(String.format("%d", oldCoins));
                                                            pThis.wonCoinsLabel.setText(String.format("%d", wonCoins));
                                                            pThis.newCoinsLabel.setText(String.format("%d", oldCoins + wonCoins));

                                                            pThis.windowBackground.setVisible(true); ///- the background only shows together with the window
                                                        }
                                                    }),
                                                    Actions.show(),
                                                    ScaleTo.scaleTo(1f, 1f, 0.2f)
                                            ));
                                        } ///-- check is solved and animate victory etc
                                    }
                                }
                                // Reached after a put-back or a swap. The copy is removed in both
                                // cases; it stays only in the first-click branch.
                                pThis.draggedTile.remove();
                                pThis.draggedTile = null;
                            } //--- selectedTile empty?
                        } //--- tile.clicked
                    }); //--- tile.addListener(ClickListener()
                } // c
            } // r
        }
        // Shuffles the tiles. If the result happens to be solved, reversing guarantees an unsolved
        // start.
        BasicTile.shuffleTiles(tiles);
        if (BasicTile.isSolved(tiles)) {
            BasicTile.reverseTiles(tiles);
        }
    } ///--- addButtonSounds

    /**
     * After 0.35 seconds each tile blinks three times in 0.07-second steps and ends fully opaque.
     * The result image's run action dims the tiles again at 2 seconds.
     */
    private void flickerTiles() {
        for (final BasicTile tile : tiles) {
            final float dur = 0.07f;
            tile.addAction(Actions.sequence(
                    Actions.delay(0.35f),
                    Actions.alpha(0.3f, dur),
                    Actions.alpha(1.0f, dur),
                    Actions.alpha(0.3f, dur),
                    Actions.alpha(1.0f, dur),
                    Actions.alpha(0.3f, dur),
                    Actions.alpha(1.0f, dur)
                ));
        }
    } ///--- flickerTiles

    @Override
    public final void dispose2() {
        final SceneTiles pThis = this;

        hub.soundController.stopAll();
        hub.musicController.play("BonusBg");

        // Hides actors so the lines below can show only the ones needed.
        hideActors();

            final IKIImage background = (IKIImage) getActor("imgBg");
            background.setVisible(true);

            nextButton = (IKIImageButton) findActor2("btnNext");
            nextButton.setVisible(true);
            addListenerOnce(nextButton, nextClickListener);

            ///---- End exit button
            addListenerOnce((IKITextButton) findActor2("btnCloseYourCoins"), closeCoinsListener);

        assert SkinRegistry.getDefaultSkin() != null;
        // A white region from the default skin, sized to the full 1920x1200 layout and touchable.
        // It covers the board during the countdown and sits behind the modal windows.
        windowBackground = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));
        windowBackground.setName("windowBackgroundActor");

            // dispose2 runs on every show. Any overlay from an earlier showing is removed first, so
            // they do not pile up on the stage.
            final Actor existing = this.getRootGroup().findActor(windowBackground.getName());
            if (existing != null)
                existing.remove();

        // The overlay goes on the default stage and is raised above everything added so far.
        getDefaultStage().addActor(windowBackground);
        windowBackground.setVisible(true);
        windowBackground.toFront();

        windowBackground.setWidth(1920f);
        windowBackground.setHeight(1200f);
        windowBackground.setPosition(0, 0);
        windowBackground.setTouchable(Touchable.enabled);
        // The touch-blocking listener is what makes the overlay stop clicks.
        addListenerOnce(windowBackground, blockTouchListener);

        gameDescLabel = (IKILabel) getActor("lblGameDesc");

        ready1Image = (IKIImage) getActor("imgReady1");
        ready2Image = (IKIImage) getActor("imgReady2");
        ready3Image = (IKIImage) getActor("imgReady3");
        readyGoImage = (IKIImage) getActor("imgReadyGo");

        yourCoinsWindow = (IKIWindow) getActor("winYourCoins");

        oldCoinsLabel = (IKILabel) getActor("lblOldCoins");
        wonCoinsLabel = (IKILabel) getActor("lblWonCoins");
        newCoinsLabel = (IKILabel) getActor("lblNewCoins");

        counterDescLabel = (IKILabel) getActor("lblCounterDesc");
        counterLabel = (IKILabel) getActor("lblCounter");
        // The counter labels stay hidden throughout this scene.
        counterDescLabel.setVisible(false);
        counterLabel.setVisible(false);

        winResultImage = (IKIImage) getActor("imgWinResult");

        resultSubLabel = (IKILabel) getActor("lblGeneralResultSub");
        victoryParticles = (IKIParticles) getActor("particles_victory");
        // With looping off, each particle effect plays once when it is activated at victory.
        victoryParticles.setLoop(false);
        victoryParticles.setVisible(false);

        confettiParticles1 = (IKIParticles) getActor("particles_confetti_1");
        confettiParticles1.setLoop(false);
        confettiParticles1.setVisible(false);
        confettiParticles2 = (IKIParticles) getActor("particles_confetti_2");
        confettiParticles2.setLoop(false);
        confettiParticles2.setVisible(false);
        confettiParticles3 = (IKIParticles) getActor("particles_confetti_3");
        confettiParticles3.setLoop(false);
        confettiParticles3.setVisible(false);

        // All three confetti emitters start at the top-left corner, (0, 1200), of the layout.
        confettiParticles1.setPosition(0, 1200);
        confettiParticles2.setPosition(0, 1200);
        confettiParticles3.setPosition(0, 1200);


        gotBonusCoinsLabel = (IKILabel) getActor("lblGotBonusCoins");
        gotBonusCoinsLabel.setVisible(false);

        statsImage = (IKIImage) getActor("imgStats");
        coinImage = (IKIImage) getActor("imgCoin");


        // Made untouchable so the particles never take clicks meant for the board.
        backgroundParticles = (IKIParticles) getActor("particles_bg");
        backgroundParticles.setTouchable(Touchable.disabled);
        backgroundParticles.setActive(true);
        backgroundParticles.setVisible(true);

        // Four pictures and their previews are added in matching order, because addButtonSounds
        // reads both arrays with the same index.
        collageImages.add((IKIImage) findActor2("imgCollage1"));
        collageImages.add((IKIImage) findActor2("imgCollage2"));
        collageImages.add((IKIImage) findActor2("imgCollage3"));
        collageImages.add((IKIImage) findActor2("imgCollage4"));

        miniCollageImages.add((IKIImage) findActor2("imgCollage1Mini"));
        miniCollageImages.add((IKIImage) findActor2("imgCollage2Mini"));
        miniCollageImages.add((IKIImage) findActor2("imgCollage3Mini"));
        miniCollageImages.add((IKIImage) findActor2("imgCollage4Mini"));

        prizeCaption = (IKIImage) getActor("imgPrizeCaption");
        // The prize widgets are raised now but made visible only at the end of dispose2.
        prizeCaption.setVisible(false);
        prizeCaption.toFront();
        prizeBase = (IKIImage) getActor("imgPrizeBase");
        prizeBase.setVisible(false);
        prizeBase.toFront();
        prizeCircle = (IKIImage) getActor("imgPrizeCircle");
        prizeCircle.setVisible(false);
        prizeCircle.toFront();
        cardBorderBottom = (IKIImage) getActor("imgCardBorderBot");
        cardBorderBottom.setVisible(true);

        // Actions are cleared and the colour is reset to opaque white, then the label shows
        // prizeAmount, for example "700".
        currentPrizeLabel = (IKILabel) getActor("lblCurrentPrize");
        currentPrizeLabel.clearActions();
        currentPrizeLabel.setColor(Color.WHITE);
        currentPrizeLabel.getColor().a = 1f;
        currentPrizeLabel.setText(String.format("%d", prizeAmount));
        currentPrizeLabel.setAlignment(Align.center);
        currentPrizeLabel.toFront();
        currentPrizeLabel.setPosition(SceneScaling.scaleX(1498f), SceneScaling.scaleY(839f));
        currentPrizeLabel.setVisible(true);

            final IKILabel confirmExitLevelLabel = (IKILabel) getActor("lblConfirmExitLevelText");
            confirmExitLevelLabel.setWrap(true);
            // The wrapped label holds the confirm text. The window stays hidden until
            // nextClickListener opens it.
            confirmExitLevelLabel.setText(MessageBase.getMessage(42));

            confirmExitWindow = (IKIWindow) getActor("winConfirmExitLevel");
            confirmExitWindow.setVisible(false);

            confirmExitYesButton = (IKITextButton) getActor("btnConfirmExitLevelYes");
            confirmExitNoButton = (IKITextButton) getActor("btnConfirmExitLevelNo");

        // Must run after the lookups above, which fill the fields and arrays it reads.
        addButtonSounds();

        // The overlay is raised again after the board is built, so it covers the tiles during the
        // countdown.
        windowBackground.toFront();
        windowBackground.setVisible(true);

        gameDescLabel.setX(960f-gameDescLabel.getPrefWidth()*0.5f);

        // The description blinks three times, stays for 6 seconds and then fades out over 1
        // second.
        gameDescLabel.clearActions();
        gameDescLabel.toFront();
        gameDescLabel.setVisible(false);
        gameDescLabel.getColor().a = 1f;
        gameDescLabel.addAction(
                Actions.sequence(
                        Actions.show(),
                        Actions.fadeOut(0.2f),
                        Actions.fadeIn(0.2f),
                        Actions.fadeOut(0.2f),
                        Actions.fadeIn(0.2f),
                        Actions.fadeOut(0.2f),
                        Actions.fadeIn(0.2f),
                        Actions.delay(6f),
                        Actions.fadeOut(1f),
                        Actions.hide()
                ));
        ///---- End game desc

        ///- Begin Ready 3 animation
        ready3Image.toFront();
        // Calls run in order 3, 2, 1, GO, so the GO image ends on top.
        ready2Image.toFront();
        ready1Image.toFront();
        readyGoImage.toFront();

        ready3Image.clearActions();
        ready2Image.clearActions();
        ready1Image.clearActions();
        readyGoImage.clearActions();

        // Each countdown image is reset to opaque, hidden and centred horizontally before its
        // sequence.
        ready3Image.getColor().a = 1f;
        ready3Image.setVisible(false);
        ready3Image.setX(960f-ready3Image.getWidth()*0.5f);

        ready2Image.getColor().a = 1f;
        ready2Image.setVisible(false);
        ready2Image.setX(960f-ready2Image.getWidth()*0.5f);

        ready1Image.getColor().a = 1f;
        ready1Image.setVisible(false);
        ready1Image.setX(960f-ready1Image.getWidth()*0.5f);

        readyGoImage.getColor().a = 1f;
        readyGoImage.setVisible(false);
        readyGoImage.setX(960f-readyGoImage.getWidth()*0.5f);

        // The images start at 1.3, about 2.8, 4.3 and 5.8 seconds. Each takes a 0.3-second
        // fade-in, a 0.9-second hold and a 0.3-second fade-out, 1.5 seconds in all, so each one
        // ends as the next begins; for example, 1.3 + 1.5 = 2.8.
        ready3Image.addAction(Actions.sequence(
                    Actions.delay(1.3f),
                    Actions.alpha(0f),
                    Actions.show(),
                    Actions.fadeIn(0.3f),
                    Actions.delay(0.9f),
                    Actions.fadeOut(0.3f),
                    Actions.hide()
                ));
        ready2Image.addAction(Actions.sequence(
                Actions.delay(2.7999997f),
                Actions.alpha(0f),
                Actions.show(),
                Actions.fadeIn(0.3f),
                Actions.delay(0.9f),
                Actions.fadeOut(0.3f),
                Actions.hide()
            ));
        ready1Image.addAction(Actions.sequence(
                Actions.delay(4.3f),
                Actions.alpha(0f),
                Actions.show(),
                Actions.fadeIn(0.3f),
                Actions.delay(0.9f),
                Actions.fadeOut(0.3f),
                Actions.hide()
            ));
        // GO fades in, blinks twice and holds 0.9 seconds before hiding, then hides the overlay.
        // That makes the board clickable at about 5.8 + 0.3 + 1.2 + 0.9 = 8.2 seconds.
        readyGoImage.addAction(Actions.sequence(
                Actions.delay(5.8f),
                Actions.alpha(0f),
                Actions.show(),
                Actions.fadeIn(0.3f),

                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),

                Actions.delay(0.9f),
                Actions.hide(),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pThis.windowBackground.setVisible(false);
                    }
                })
            ));

        prizeCircle.clearActions();
        prizeCircle.getColor().a = 1f;
        // The prize circle is reset and placed; it and the two other prize images are shown just
        // below.
        prizeCircle.setPosition(SceneScaling.scaleX(1500f), SceneScaling.scaleY(748f));

        prizeCaption.setVisible(true);
        prizeBase.setVisible(true);
        prizeCircle.setVisible(true);
    }

    /**
     * Runs base preparation first, then the full scene setup, so every showing gets a new board.
     */
    @Override public final void prepare() {
        super.prepare();
        dispose2();
    }

    @Override
    public void dispose() {
        if (boardHelper != null)
            boardHelper.releaseAll();
        super.dispose();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (draggedTile != null) {
            final float scrX = Gdx.input.getX();
            final float scrY = Gdx.input.getY();
            final Vector3 worldPos = this.getDefaultStage().getCamera().unproject(new Vector3(scrX, scrY, 0f));

            final float cardGroupOffsetX = draggedTile.getWidth() * 0.5f + cardGroup.getX();
            final float cardGroupOffsetY = draggedTile.getHeight() * 0.5f + cardGroup.getY();
            draggedTile.setPosition(worldPos.x - cardGroupOffsetX, worldPos.y - cardGroupOffsetY);
        }
    }
} //--- class
