/*
 * Runs the heads-up display of a board scene. It looks up named actors from the owning
 * SceneBoardBasic, attaches their click listeners, and fills labels from the active user plus the
 * current level's running stats. init sets up the hint controls, the chain-length label and the
 * target bar, then calls refreshBoard. refreshBoard re-runs the top-bar, button and badge setup,
 * rebuilds the chain highlight and trail layers on the default stage, and starts the level's
 * background particles. The best-time bar counts a millisecond budget down against the game clock.
 * Hints in worlds 10 and 12 cost hintCost coins once per level and stage, then replay particle
 * bursts over the hinted cells.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.TreeContext;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.ActorAnimations;
import com.valretia.dragonscales.boards.effects.BoardTrailLayer;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexUnderlayGroup;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardPractice;
import com.valretia.dragonscales.scenes.SceneBoardPracticeFalling;
import com.valretia.dragonscales.scenes.SceneBoardTutorial;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.scenes.FallingImages;
import com.valretia.osiki.app.users.TimeRecord;
import com.valretia.osiki.app.users.UserFileManager;
import com.valretia.osiki.app.users.UserManager;
import com.valretia.osiki.effects.ScaledDrawableActor;
import com.valretia.osiki.extra.Pair;

import java.util.concurrent.TimeUnit;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * HUD controller of a board scene: top bar, best-time bar, hints, buttons and level backgrounds.
 */
public class SceneBoardUI {
    /**
     * Owning scene. Every actor lookup, the level and stage numbers, the level stats and the game
     * clock are read through this reference.
     */
    final SceneBoardBasic board;

    /**
     * Trail layer over the board. refreshBoard replaces it on every call and disposeViews disposes
     * it and sets it back to null.
     */
    protected BoardTrailLayer flyView;

    /**
     * Underlay that highlights play-chain slots. It is rebuilt on every refreshBoard with the
     * chain's current slot count.
     */
    protected HexUnderlayGroup highlightView;

    protected Actor exitLevelButton = null;
    protected Actor resetLevelButton = null;

    /**
     * While this is null, enableButtons and disableButtons change only touchability and leave the
     * magilog button's visibility as it is.
     */
    protected Actor optionalButton = null;
    protected Actor magilogButton = null;

    protected IKILabel levelIdLabel;
    public IKILabel coinsLabel;
    protected IKILabel gotCoinsLabel;
    protected IKILabel playerNameLabel;
    protected IKILabel scoreLabel;

    private IKILabel starsLabel;
    protected IKILabel goalBarCaptionLabel = null;

    protected IKIImage targetBarImage = null;
    protected IKIImage scalesBaseImage = null;
    protected IKIImage noPowerBadgeImage;
    protected IKIImage noPowerBaseImage;

    protected IKIImage nextWaveDecoration;
    protected IKILabel nextWaveCaptionLabel;
    protected IKILabel nextWaveMessageLabel;

    protected IKIGroup bestTimeGroup;
    protected IKILabel bestTimeOwnerLabel;
    protected IKILabel bestTimeRecordLabel;
    /**
     * Ghost-time budget in milliseconds. updateBestTime keeps it above 0.100, so updateGhostTimer
     * can divide by it without hitting zero.
     */
    float bestTimeMillis = 0.100f;
    /**
     * Set only through setGhostTimeInteractive and cleared by updateBestTime. While it is false,
     * updateGhostTimer does nothing.
     */
    protected boolean ghostTimeRunning = false;
    protected Actor ghostTimeBaseBar;
    /**
     * Scaled copy of the group's fill-bar image. Its clamped x scale shows the fraction of the
     * budget still left: 1.0 at the start, 0 once the budget is spent.
     */
    protected ScaledDrawableActor ghostTimeFillBar;
    protected Actor showGhostTimeButton;
    protected Actor hideGhostTimeButton;
    protected Actor hideGhostTimeButton2;

    private IKIImage topBarStar;
    IKIImage starOnTopBar;

    /**
     * Blinking "hidden star available" label placed under the top-bar star. updateStars decides
     * whether it is visible.
     */
    protected IKILabel hiddenStarLabel;

    public IKIParticles heroPowerParticles = null;


    protected Actor hintsButton = null;
    protected IKILabel hintDescriptionLabel = null;
    protected IKIParticles hintsParticles = null;
    protected Actor confirmHintsGroup = null;
    protected IKILabel chainLengthLabel = null;

    /**
     * True only in worlds 10 and 12 when the scene has hint coordinates. useHint returns at once
     * while it is false.
     */
    private boolean hintsVisible = false;

    /**
     * Coins charged the first time a hint is used on a level/stage pair. After that, the user's
     * paid flag lets hints replay for free.
     */
    final int hintCost = 1000; // coins

    /**
     * Profile source taken from the board at construction. The active user is read from it on
     * every update, so a user switch shows up on the next refresh.
     */
    final UserManager userSource;

    /**
     * Keeps only references. Nothing is looked up until init is called, so every label field stays
     * null until then.
     */
    public SceneBoardUI(SceneBoardBasic board) {
        this.board = board;
        this.userSource = board.getUserProfile();
    }

    /**
     * Compares listeners by identity, so calling initButtons again from refreshBoard does not
     * attach the same shared listener twice. A second copy would open two confirmation windows for
     * one click.
     */
    private static void addListenerIfAbsent(Actor btnResetLevel, InputListener resetListener) {
        boolean hasIt = false;
        for (EventListener ev : btnResetLevel.getListeners()) {
            if (ev == resetListener) {
                hasIt = true;
                break;
            }
        }
        if (!hasIt)
            btnResetLevel.addListener(resetListener);
    }

    /**
     * Each click builds a fresh confirmation sequence and chains the exit callback to it. The same
     * listener instance is shared across refreshes.
     */
    final InputListener exitListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SceneBoardBasic scene = board;

            Sequence showConfirm = new SequenceConfirmExitWindow(scene);
            showConfirm.executeThen(new SceneBoardBasic.ExitToLevelSelectionCallback(scene, showConfirm));
        }
    };

    /**
     * Same pattern as the exit listener: a new confirmation sequence per click, followed by the
     * reset callback.
     */
    final InputListener resetListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SceneBoardBasic scene = board;

            Sequence showConfirm = new SequenceConfirmResetWindow(scene);
            showConfirm.executeThen(new SceneBoardBasic.ResetLevelCallback(scene, showConfirm));
        }
    };

    /**
     * Shows the magilog window through a new sequence each click, then runs the run-sequence
     * callback with that same sequence.
     */
    final InputListener magilogListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final SceneBoardBasic scene = board;

            Sequence showMagilog = new SequenceShowMagilogWindow(scene);
            showMagilog.executeThen(new SceneBoardBasic.RunSequenceCallback(scene, showMagilog));
        }
    };

    /**
     * Drives the hidden-star hint in updateStars. It returns true for world 2 stage 7 regardless
     * of tiles, or as soon as any non-null hexagon carries a star or hidden-star program.
     * Otherwise it returns false after scanning the whole list.
     */
    private boolean hasBlockingTile() {
        if (board.currentLevel.level == 2 && board.currentLevel.stage == 7)
            return true;

        for (Hexagon h : board.board.getHexagonList()) {
            if (h != null && h.getProgramKind() != null) {
                if (h.getProgramKind().getProgram() == TriggerProgram.star)
                    return true;
                else if (h.getProgramKind().getProgram() == TriggerProgram.starHidden)
                    return true;

                // Both the program returned by getProgramKind() and the programKind field itself
                // are compared. Either match counts.
                if (h.programKind == ProgramKind.starHidden)
                    return true;
                if (h.programKind == ProgramKind.star)
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks the prescience particles up by name and leaves them one-shot, hidden and ignoring
     * touches. Other code must show them when the power plays.
     */
    private void initHeroPowerParticles() {
        // Hero Power spell (initially invisible)
        heroPowerParticles = (IKIParticles) board.getActor("particlesHeroPowerPrescience");
        heroPowerParticles.setLoop(false);
        heroPowerParticles.setTouchable(Touchable.disabled);
        heroPowerParticles.setVisible(false);
    }

    /**
     * Charges for the hint if this level/stage has not been paid yet. It then schedules one
     * particle burst per hinted cell, one second apart, and hides the hint button until the last
     * burst ends. It relies on hintsVisible and on the scene still having coordinates; when either
     * is missing it returns without charging.
     */
    final void useHint() {
        if (!hintsVisible)
            return;

        final Array<Pair<Integer, Integer>> freeHints = board.getBoardCoordinates();

        if (freeHints == null)
            return;

        // The cast assumes the user manager hands out User instances. A null active user would
        // fail at the isPaidHint call below.
        final User user = (User) userSource.getActiveUser();

        boolean paidForHint = false;
        // Payment happens once per level/stage pair. After setPaidHint and save, later calls skip
        // this block and only replay the bursts.
        if (!user.isPaidHint(board.currentLevel.level, board.currentLevel.stage)) {
            // Use hint and auto-pay for it!
            assert user.getCoins() >= hintCost;
            // The assert depends on refreshBoard making the hint button untouchable when the user
            // can neither pay nor has paid. With assertions off, the coin count could go negative
            // here.
            user.setCoins(user.getCoins() - hintCost);
            updateCoins();

            user.setPaidHint(board.currentLevel.level, board.currentLevel.stage);
            userSource.save();
            paidForHint = true;
        }

        // The button stays hidden during playback. The final scheduled action shows it again.
        hintsButton.setVisible(false);

        // The confirmation path reaches useHint with the group still visible, so it is closed here
        // and the description is switched to message 105.
        if (confirmHintsGroup.isVisible()) {
            confirmHintsGroup.setVisible(false);
            hintDescriptionLabel.setText(MessageBase.getMessage(105));
        }

        Array<Hexagon> coordinates = new Array<Hexagon>();
        final int numAreas = freeHints.size;
        for (int i = 0; i < numAreas; ++i) {
            Pair<Integer, Integer> hi = freeHints.get(i);
            coordinates.add(board.board.getHexagon(hi.getFirst(), hi.getSecond()));
        }

        // Drops bursts still pending from an earlier call, so two playbacks never interleave on
        // the single particle actor.
        hintsParticles.clearActions();

        // If the hint was already paid before this call, the paid-state message shows at once. A
        // hint bought in this call gets that message only when playback finishes.
        if (!paidForHint) {
            hintDescriptionLabel.setText(MessageBase.getMessage(104));
        }

        // The actor is reset to inactive and hidden. Each scheduled burst turns it back on at its
        // own cell.
        hintsParticles.setLoop(false);
        hintsParticles.setActive(false);
        hintsParticles.setVisible(false);
        hintsParticles.toFront();

        // Shrinks the effect on smaller cells and never enlarges it. A cell width of 19.84 gives
        // 0.5, and any width of 39.68 or more gives 1.0.
        float scaleEffect = Math.min(1.0f, HexMetrics.cellWidth / 39.68f);

        hintsParticles.setScaleEffect(scaleEffect);

        // Every action is added to the same actor and they run in parallel, so each delay counts
        // from now. With three cells the bursts start at 1 s, 2 s and 3 s, and the final reset
        // runs at 4 s.
        float delay = 1.0f;

        for (int i = 0; i < coordinates.size; ++i) {
            Hexagon c = coordinates.get(i);
            // Cells that are missing or have no view get no burst, but the delay still advances
            // only for cells that are shown.
            if (c == null || c.getViews().size == 0)
                continue;

            HexCellView view = (HexCellView) c.getViews().first();

            // The burst is centered on the cell by adding half the padded cell size to the view's
            // lower-left corner.
            final float x = view.getX() + HexMetrics.paddedWidth * 0.5f;
            final float y = view.getY() + HexMetrics.paddedHeight * 0.5f;

            // The position is applied inside the run action, at burst time. Setting it here would
            // leave every burst at the last cell's position.
            hintsParticles.addAction(sequence(delay(delay),
                    Actions.fadeIn(0.1f),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            hintsParticles.setPosition(x, y);
                            hintsParticles.setActive(true);
                            hintsParticles.show();
                        }
                    }),
                    Actions.fadeOut(0.2f))
            );

            delay += 1.0f;

            // Only the last coordinate adds the cleanup action. It runs one second after the last
            // burst starts.
            if (i + 1 == coordinates.size) {
                hintsParticles.addAction(sequence(delay(delay), run(new Runnable() {
                    @Override
                    public void run() {
                        hintsParticles.setLoop(false);
                        hintsParticles.setActive(false);
                        hintsParticles.setVisible(false);

                        // The hint was paid either before or during this call, so this switches
                        // the label to the paid-state message once playback ends.
                        if (user.isPaidHint(board.currentLevel.level, board.currentLevel.stage)) {
                            hintDescriptionLabel.setText(MessageBase.getMessage(104));
                        }

                        hintsButton.setVisible(true);
                    }
                })));
            }
        }
    }

    /**
     * Looks up the top-bar and best-time actors, makes them visible and sets their z-order. It
     * rewires the ghost-bar toggle buttons and creates the scaled fill bar once, then refreshes
     * every top-bar label. Both init and refreshBoard call it, so each step is written to be
     * repeatable.
     */
    private void initTopBar() {
        coinsLabel = (IKILabel) board.getActor("lblCoinsTopBar");
        starsLabel = (IKILabel) board.getActor("lblStarsTopBar");
        scoreLabel = (IKILabel) board.getActor("lblScoreTopBar");
        playerNameLabel = (IKILabel) board.getActor("lblPlayerNameTopBar");
        levelIdLabel = (IKILabel) board.getActor("lblLevelIDTopBar");

        coinsLabel.setVisible(true);
        starsLabel.setVisible(true);
        scoreLabel.setVisible(true);
        playerNameLabel.setVisible(true);
        levelIdLabel.setVisible(true);

        topBarStar = (IKIImage) board.getActor("imgStarTopBar");
        topBarStar.toFront();
        topBarStar.setVisible(true);

        // The label is given the star image's width and centered text, so it sits centered under
        // the star, 28 units lower before scaling.
        hiddenStarLabel = (IKILabel) board.getActor("lblHiddenStarAvailable");
        hiddenStarLabel.setWidth(topBarStar.getWidth());
        hiddenStarLabel.setAlignment(Align.center);
        hiddenStarLabel.setPosition(SceneScaling.scaleX(topBarStar.getX()), SceneScaling.scaleY(topBarStar.getY() - 28));

        starsLabel.toFront();

        board.getActor("imgTopBar").setVisible(true);

        starOnTopBar = (IKIImage) board.getActor("imgTopBarStar");
        starOnTopBar.toFront();
        starOnTopBar.setVisible(true);

        // autosize is called before the children are read, so the group is sized to its contents
        // from the start.
        bestTimeGroup = (IKIGroup) board.getActor("groupBestTime");
        bestTimeGroup.toFront();
        bestTimeGroup.setVisible(true);
        bestTimeGroup.autosize();

        ghostTimeBaseBar = bestTimeGroup.findActor("imgGhostTimeBaseBar");
        ghostTimeBaseBar.toFront();
        ghostTimeBaseBar.setVisible(true);

        bestTimeOwnerLabel = (IKILabel) bestTimeGroup.findActor("lblBestTimeOwner");
        bestTimeOwnerLabel.toFront();
        bestTimeOwnerLabel.setVisible(true);

        bestTimeRecordLabel = (IKILabel) bestTimeGroup.findActor("lblBestTimeRecord");
        bestTimeRecordLabel.toFront();
        bestTimeRecordLabel.setVisible(true);

        showGhostTimeButton = board.findActor3("btnShowGhostTimeBar");
        showGhostTimeButton.toFront();
        showGhostTimeButton.setVisible(false);

        // This button stays hidden. hideGhostTimeButton2 is the one that gets a listener and is
        // shown.
        hideGhostTimeButton = board.findActor3("btnHideGhostTimeBar");
        hideGhostTimeButton.setVisible(false);

        hideGhostTimeButton2 = board.findActor3("btnHideGhostTimeBar2");
        hideGhostTimeButton2.toFront();
        hideGhostTimeButton2.setVisible(true);

        // Removes the listener added by a previous call. The marker subclass lets this code tell
        // its own listeners apart from any others on the button.
        for (EventListener ev : showGhostTimeButton.getListeners()) {
            if (ev instanceof BestTimeClickListener)
                showGhostTimeButton.removeListener(ev);
        }

        // Showing the bar saves the choice on the user and makes the timer live through
        // enableGhostTimeBar.
        showGhostTimeButton.addListener(new BestTimeClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                bestTimeGroup.setVisible(true);
                hideGhostTimeButton2.setVisible(true);
                showGhostTimeButton.setVisible(false);

                User user = (User) userSource.getActiveUser();
                user.setShowBestTimeBar(true);

                enableGhostTimeBar();
            }
        });

        for (EventListener ev : hideGhostTimeButton2.getListeners()) {
            if (ev instanceof BestTimeClickListener)
                hideGhostTimeButton2.removeListener(ev);
        }

        // Hiding the bar saves the choice and stops the countdown. setGhostTimeInteractive(false)
        // still leaves both toggle buttons touchable.
        hideGhostTimeButton2.addListener(new BestTimeClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                bestTimeGroup.setVisible(false);
                showGhostTimeButton.setVisible(true);

                User user = (User) userSource.getActiveUser();
                user.setShowBestTimeBar(false);

                setGhostTimeInteractive(false);
            }
        });

        // Both toggles ignore touches until setGhostTimeInteractive or enableGhostTimeBar runs.
        showGhostTimeButton.setTouchable(Touchable.disabled);
        hideGhostTimeButton2.setTouchable(Touchable.disabled);

        // The authored image serves only as a template. It is hidden, and a ScaledDrawableActor
        // built from it is drawn in its place.
        final Actor ghostTimeFillBarModel = bestTimeGroup.findActor("imgGhostTimeFillBar");
        ghostTimeFillBarModel.setVisible(false);

        // The copy is created only once per group, so repeated calls do not stack copies. A later
        // call finds the existing one by name.
        if (bestTimeGroup.findActor("ghostTimeFillBar") == null) {
            ghostTimeFillBar = new ScaledDrawableActor((Image) ghostTimeFillBarModel);
            ghostTimeFillBar.setName("ghostTimeFillBar");
            bestTimeGroup.addActor(ghostTimeFillBar);
        }

        // Covers a group that already holds the copy while this field is still null.
        if (ghostTimeFillBar == null)
            ghostTimeFillBar = (ScaledDrawableActor) bestTimeGroup.findActor("ghostTimeFillBar");

        // Position, z-order and visibility are re-applied on every call, even to a copy that
        // already exists.
        ghostTimeFillBar.setPosition(ghostTimeFillBarModel.getX(), ghostTimeFillBarModel.getY());
        ghostTimeFillBar.toFront();
        ghostTimeFillBar.setVisible(true);

        // The labels are filled only after all lookups above, because each update method asserts
        // or uses its label.
        updateLevelId();
        updatePlayerName();
        updateScore();
        updateCoins();
        updateStars();
        updateBestTime();
    }

    /**
     * The label keeps its previous text when there is no active user.
     */
    private void updatePlayerName() {
        assert playerNameLabel != null;
        final User user = (User) userSource.getActiveUser();
        if (user != null)
            playerNameLabel.setText(user.getName());
    }


    /**
     * The title comes from the board specifics for the current level and stage. It is left
     * unchanged when no user is active.
     */
    private void updateLevelId() {
        assert levelIdLabel != null;
        final User user = (User) userSource.getActiveUser();
        if (user != null) {
            levelIdLabel.setText(board.specifics.getLevelTitle(
                    board.currentLevel.level, board.currentLevel.stage));
        }
    }

    /**
     * Looks up the exit, reset and magilog buttons, attaches their shared listeners once each, and
     * places the reset and magilog captions just above the bottom of their buttons.
     */
    private void initButtons() {
        exitLevelButton = board.getActor("btnExitLevel");
        exitLevelButton.setVisible(true);
        addListenerIfAbsent(exitLevelButton, exitListener);

        resetLevelButton = board.getActor("btnResetLevel");
        resetLevelButton.setVisible(true);
        addListenerIfAbsent(resetLevelButton, resetListener);

        magilogButton = board.getActor("btnMagilog");
        magilogButton.setVisible(true);
        board.getActor("lblBtnMagilogCaption").setVisible(true);
        addListenerIfAbsent(magilogButton, magilogListener);

        IKILabel resetCaption = (IKILabel) board.getActor("lblBtnResetCaption");
        IKILabel magilogCaption = (IKILabel) board.getActor("lblBtnMagilogCaption");

        // Left alignment and autosize make the caption's preferred width equal to its text width.
        // The centering below depends on that.
        resetCaption.setAlignment(Align.left);
        magilogCaption.setAlignment(Align.left);

        resetCaption.autosize();
        magilogCaption.autosize();

        // Center captions horizontally over their buttons.

        resetCaption.setPosition(
                resetLevelButton.getX() + (resetLevelButton.getWidth() - resetCaption.getPrefWidth()) * 0.5f,
                resetLevelButton.getY() + SceneScaling.scaleY(6));

        // Worked example: a button at x 100 and 200 wide with a 120-wide caption gives a caption x
        // of 100 + 40 = 140. The caption's y is the button's y plus a scaled offset of 6.
        magilogCaption.setPosition(
                magilogButton.getX() + (magilogButton.getWidth() - magilogCaption.getPrefWidth()) * 0.5f,
                magilogButton.getY() + SceneScaling.scaleY(6));

        resetCaption.setVisible(true);
        magilogCaption.setVisible(true);
    }

    /**
     * The badges ignore touches. A centered origin makes the scale animation in
     * animateNoPowerBadge grow from the middle.
     */
    private void initNoPowerBadges() {
        noPowerBadgeImage = (IKIImage) board.getActor("imgBadgeNoPower");
        noPowerBaseImage = (IKIImage) board.getActor("imgBadgeNoPowerBase");

        noPowerBadgeImage.setTouchable(Touchable.disabled);
        noPowerBaseImage.setTouchable(Touchable.disabled);

        noPowerBadgeImage.setOrigin(Align.center);
        noPowerBaseImage.setOrigin(Align.center);
    }

    /**
     * Picks the time budget and shows its owner and length. It uses the user's stored record when
     * that is no slower than the level default, and the default otherwise. It also stops the
     * countdown and refills the bar, so calling it resets the ghost timer.
     */
    private void updateBestTime() {
        TimeRecord tr;

        final User user = (User) userSource.getActiveUser();
        if (user != null) {
            // The record lookup and the default take zero-based indices, while currentLevel holds
            // one-based world and stage numbers.
            tr = ((UserFileManager) userSource).findBestTime(
                    board.currentLevel.level - 1, board.currentLevel.stage - 1);
        } else {
            tr = null;
        }

        long btValue =
                User.getDefaultBestTime(board.currentLevel.level - 1, board.currentLevel.stage - 1);

        // Records slower than the default time are ignored.
        if (tr != null && tr.value > btValue)
            tr = null;

        // Stored values are multiplied by 1000 to get milliseconds. A value of 95 becomes a 95000
        // ms budget.
        bestTimeMillis = (tr != null ? tr.value : btValue) * 1000f;

        // The negated comparison also catches NaN. Zero, negative or NaN budgets become 0.110,
        // which keeps the later divisions above zero.
        if (!(bestTimeMillis > 0.100f))
            bestTimeMillis = 0.110f;

        assert bestTimeMillis > 0.100f;

        // Refills the bar and stops the countdown until setGhostTimeInteractive(true) is called.
        ghostTimeFillBar.setClampedScaleX(1.0f);
        ghostTimeRunning = false;

        // Without a usable record, the default owner text is shown.
        final String bestTimeOwner = tr != null ? tr.owner : "SUPER-XKLIBUR";
        final long timeSecs;

        assert bestTimeMillis >= 0f;

        // Despite its name, timeSecs holds the budget in whole milliseconds.
        timeSecs = (long) bestTimeMillis;

        // Splits the milliseconds into hours, minutes and seconds. For 3725000 ms: 1 hour leaves
        // 125000, 2 minutes leave 5000, 5 seconds, shown as "01:02:05".
        long hours = TimeUnit.MILLISECONDS.toHours(timeSecs);
        long remainMins = timeSecs - TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainMins);
        long remainSecs = remainMins - TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainSecs);
        Object[] arg = new Object[]{hours, minutes, seconds};

        bestTimeOwnerLabel.setY(SceneScaling.scaleY(117));
        String text = String.format("%s", bestTimeOwner);
        bestTimeOwnerLabel.setText(text);

        bestTimeOwnerLabel.setFontScale(1.0f);

        // Longer owner names get a smaller font: exactly 7 characters use 0.9 and anything longer
        // uses 0.7. The scale is reset to 1.0 first, so a shorter name after a long one returns to
        // full size.
        final int tocLen = bestTimeOwnerLabel.getText().length;
        if (tocLen == 7)
            bestTimeOwnerLabel.setFontScale(0.9f);
        else if (tocLen > 7)
            bestTimeOwnerLabel.setFontScale(0.7f);

        bestTimeRecordLabel.setText(String.format("%02d:%02d:%02d", arg));

        bestTimeOwnerLabel.setAlignment(Align.center);
        bestTimeRecordLabel.setAlignment(Align.center);
    }

    public final IKIImage getScalesBaseImage() {
        return scalesBaseImage;
    }

    public final BoardTrailLayer getFlyView() {
        return flyView;
    }

    public final HexUnderlayGroup getHighlightView() {
        return highlightView;
    }

    /** The Prescience power button, where the prescience particles play. */
    public final Actor getHeroPowerButton() {
        return board.getActor("btnPowerPrescience");
    }


    /**
     * The displayed total adds the level's collected coins and its score to the user's saved
     * coins, so it can exceed what the user actually owns until those are committed.
     */
    public final void updateCoins() {
        assert coinsLabel != null;
        final User user = (User) userSource.getActiveUser();
        if (user != null) {
            coinsLabel.setText(String.format(
                    "x %d", user.getCoins() + board.levelStats.getCoins() + board.levelStats.getScore()));
        }
    }

    /**
     * Shows the steps left before the next flood wave. It logs and returns on boards without a
     * flood generator. The message label must already be cached by showNextWaveInfo or
     * hideNextWaveInfo.
     */
    public final void updateFloodCount(int numSteps) {
        if (!board.board.hasGenerator(Generator.Kind.Flood)) {
            Gdx.app.log(SceneBoardUI.class.getSimpleName(),
                    "WARNING: Board has no generator flood!");
            return;
        }

        assert nextWaveMessageLabel != null;

        nextWaveMessageLabel.setText(String.format(MessageBase.getMessage(155), numSteps));
        // At one step or fewer, the label turns salmon and blinks forever with a 0.4 s period.
        // Larger counts clear the blink and restore white.
        if (numSteps <= 1) {
            nextWaveMessageLabel.setColor(Color.SALMON);
            nextWaveMessageLabel.addAction(forever(sequence(fadeOut(0.2f), fadeIn(0.2f))));
        } else {
            nextWaveMessageLabel.clearActions();
            nextWaveMessageLabel.setColor(Color.WHITE);
        }
    }

    /**
     * Always shows "+80" whatever was actually added. showCoinsGainedAmount takes the amount as a
     * parameter.
     */
    public final void showCoinsGained(Hexagon atCell) {
        updateCoins();

        assert gotCoinsLabel != null;
        HexCellView view = (HexCellView) atCell.getViews().first();

        gotCoinsLabel.setText(String.format("+%d", 80));
        gotCoinsLabel.setTouchable(Touchable.disabled);
        gotCoinsLabel.setColor(Color.GOLD);

        // The popup starts at the cell view's corner offset by 40 scaled units right and 60 up.
        ActorAnimations.playPopup(gotCoinsLabel,
                view.getX() + SceneScaling.scaleX(40),
                view.getY() + SceneScaling.scaleY(60));
    }

    /**
     * Refreshes the top-bar total first, then pops up the given amount over the cell.
     */
    public final void showCoinsGainedAmount(Hexagon atCell, int amount) {
        updateCoins();

        assert gotCoinsLabel != null;
        HexCellView view = (HexCellView) atCell.getViews().first();

        gotCoinsLabel.setText(String.format("+%d", amount));
        gotCoinsLabel.setTouchable(Touchable.disabled);
        gotCoinsLabel.setColor(Color.GOLD);

        ActorAnimations.playPopup(gotCoinsLabel,
                view.getX() + SceneScaling.scaleX(40),
                view.getY() + SceneScaling.scaleY(60));
    }

    /**
     * The parameter only sets the running flag. Both ghost-bar toggle buttons become touchable
     * whatever its value.
     */
    public final void setGhostTimeInteractive(boolean ghostTimeRunning) {
        this.ghostTimeRunning = ghostTimeRunning;
        showGhostTimeButton.setTouchable(Touchable.enabled);
        hideGhostTimeButton2.setTouchable(Touchable.enabled);
    }

    /**
     * Shows saved stars plus stars earned in this level, and restarts the hidden-star flash when
     * it applies. Earlier actions are cleared so repeated calls do not stack flashes. Nothing
     * changes without an active user.
     */
    public final void updateStars() {
        assert starsLabel != null;
        final User user = (User) userSource.getActiveUser();
        if (user != null) {
            starOnTopBar.clearActions();

            starsLabel.setText(String.format(
                    "x %d", user.getStars() + board.levelStats.getStars()));

            hiddenStarLabel.clearActions();


            // The "hidden star available" hint appears only when the board has a star tile, the
            // star was not captured before, and no star has been earned yet this level.
            boolean canHaveStar = board.specifics.isStarCaptured() ||
                    board.levelStats.getStars() > 0;

            // Visible only when hasBlockingTile finds a star tile and the star is neither already
            // captured nor earned in this level.
            hiddenStarLabel.setVisible(hasBlockingTile() && !canHaveStar);
            if (hiddenStarLabel.isVisible()) {

                // World 6 flashes in white and every other world in gold.
                Color clr = board.currentLevel.level != 6 ? Color.GOLD : Color.WHITE;

                // Five dips to 0.2 alpha and back, each leg 0.1 s, make a 1 s flash that ends
                // fully opaque.
                final float period = 0.1f;
                hiddenStarLabel.addAction(sequence(
                        color(clr),
                        alpha(1), alpha(0.2f, period), alpha(1, period),
                        alpha(0.2f, period), alpha(1, period),
                        alpha(0.2f, period), alpha(1, period),
                        alpha(0.2f, period), alpha(1, period),
                        alpha(0.2f, period), alpha(1, period)
                ));
            }
        }
    }

    /**
     * The zero-padded nine-digit format keeps the width fixed: a total of 1234 shows as 000001234.
     * The level bonus is added to the saved score.
     */
    public final void updateScore() {
        assert scoreLabel != null;
        final User user = (User) userSource.getActiveUser();
        if (user != null) {
            scoreLabel.setText(String.format("%s: %09d",
                    MessageBase.getMessage(31), user.getScore() + board.levelStats.getBonus()));
        }
    }


    /**
     * Bounces the badge up to 1.4x while fading it fully in over 0.3 s, holds 0.3 s, then shrinks
     * back to 1.0 in 0.1 s, about 0.7 s in all.
     */
    public final void animateNoPowerBadge() {
        noPowerBadgeImage.addAction(sequence(parallel(
                ScaleTo.scaleTo(1.4f, 1.4f, 0.3f, Interpolation.bounce),
                Actions.alpha(1.0f, 0.3f)),
                delay(0.3f),
                ScaleTo.scaleTo(1.0f, 1.0f, 0.1f)));
    }

    /**
     * Setup for the hint controls, chain-length label, coin popup and target bar, which
     * refreshBoard does not look up again. It ends by calling refreshBoard, so the top bar,
     * buttons and badges get initialized twice during init.
     */
    public final void init() {
        initTopBar();

        initHeroPowerParticles();

        hintsButton = board.getActor("btnHints");
        hintsButton.setVisible(true);

        // Listeners from an earlier init call are removed through the marker type, so each click
        // runs only one handler.
        for (EventListener ev : hintsButton.getListeners()) {
            if (ev instanceof BestTimeClickListener)
                hintsButton.removeListener(ev);
        }

        // A hint already paid replays at once. Otherwise the button is hidden and the confirmation
        // group is shown with the cost in the description.
        hintsButton.addListener(new BestTimeClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                final User user = (User) userSource.getActiveUser();

                if (user.isPaidHint(board.currentLevel.level, board.currentLevel.stage)) {
                    useHint();
                    return;
                }

                hintsButton.setVisible(false);


                hintDescriptionLabel.setText(String.format(
                        "Are you sure? I'll take my %d coins immediately!",
                        hintCost));

                confirmHintsGroup.setPosition(SceneScaling.scaleX(700), SceneScaling.scaleY(100));
                confirmHintsGroup.setVisible(true);
            }
        });

        // childrenOnly lets the Yes and No buttons receive touches while the group's own area does
        // not.
        confirmHintsGroup = (IKIGroup) board.getActor("groupConfirmHints");
        confirmHintsGroup.setTouchable(Touchable.childrenOnly);
        confirmHintsGroup.setVisible(false);

        final Actor hintYes = board.getActor("btnYesHints");
        final Actor hintNo = board.getActor("btnNoHints");

        hintYes.setTouchable(Touchable.enabled);
        hintNo.setTouchable(Touchable.enabled);

        for (EventListener ev : hintYes.getListeners()) {
            if (ev instanceof BestTimeClickListener)
                hintYes.removeListener(ev);
        }

        // Confirming goes straight to useHint, which charges the coins, closes this group and
        // starts playback.
        hintYes.addListener(new BestTimeClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                useHint();
            }
        });

        for (EventListener ev : hintNo.getListeners()) {
            if (ev instanceof BestTimeClickListener)
                hintNo.removeListener(ev);
        }

        // Cancelling restores the button and puts back the description that matches the paid
        // state.
        hintNo.addListener(new BestTimeClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                final User user = (User) userSource.getActiveUser();

                confirmHintsGroup.setVisible(false);
                hintsButton.setVisible(true);

                if (user.isPaidHint(board.currentLevel.level, board.currentLevel.stage))
                    hintDescriptionLabel.setText(MessageBase.getMessage(104));
                else
                    hintDescriptionLabel.setText(String.format(MessageBase.getMessage(102), hintCost));
            }
        });

        hintsParticles = (IKIParticles) board.getActor("particlesHints");
        hintsParticles.setLoop(false);
        hintsParticles.setTouchable(Touchable.disabled);

        // The description is as wide as the confirmation group and centered, at a fixed scaled x
        // of 480.
        hintDescriptionLabel = (IKILabel) board.getActor("lblHintDescription");
        hintDescriptionLabel.setWidth(confirmHintsGroup.getWidth());
        hintDescriptionLabel.setAlignment(Align.center);
        hintDescriptionLabel.setX(SceneScaling.scaleX(480));

        // Kept hidden here. refreshBoard decides per world whether it fades in.
        chainLengthLabel = (IKILabel) board.getActor("lblChainLength");
        chainLengthLabel.setTouchable(Touchable.disabled);
        chainLengthLabel.clearActions();
        chainLengthLabel.setVisible(false);

        initButtons();
        initNoPowerBadges();


        gotCoinsLabel = (IKILabel) board.getActor("lblGotCoins");

        // Only the target bar and goal caption are looked up here. refreshBoard later uses the
        // bar's y to place the goals HUD, so init must run before refreshBoard.
        targetBarImage = (IKIImage) board.getActor("imgTargetBar");
        targetBarImage.setTouchable(Touchable.disabled);
        targetBarImage.setVisible(true);
        targetBarImage.clearActions();

        goalBarCaptionLabel = (IKILabel) board.getActor("lblGoalBarCaption");
        goalBarCaptionLabel.setTouchable(Touchable.disabled);
        goalBarCaptionLabel.setVisible(true);

        refreshBoard();
    }

    /**
     * Rebuilds the HUD for the current level. It resets the two lock singletons, re-runs the
     * top-bar, button and badge setup, and slides in the no-powers badges. It then places the
     * goals HUD, chain view and scales base, replaces the highlight and trail layers, configures
     * the chain-length message and hints, and starts the world's background effects. It reads
     * fields that only init sets, so it must not run before init.
     */
    public final void refreshBoard() {
        FindChainEvaluatorLock.instance.reset();
        HexagonMovedLock.instance.reset();

        initTopBar();
        initHeroPowerParticles();

        initButtons();
        initNoPowerBadges();

        updateLevelId();
        updatePlayerName();
        updateScore();
        updateCoins();
        updateStars();

        // Clears earlier slide actions so a second refresh restarts the badges' slide-in.
        noPowerBaseImage.clearActions();
        noPowerBadgeImage.clearActions();

        noPowerBaseImage.toFront();
        noPowerBadgeImage.toFront();

        int world = board.currentLevel.level;
        int level = board.currentLevel.stage;

        // Both badge images jump off-screen to scaled x 2100, wait 3 s, become visible and slide
        // to scaled x 1800 in 0.5 s. The y of 950 is not scaled.
        if (board.isCurrentLevelUnlocked()) {
            noPowerBaseImage.addAction(sequence(
                    moveTo(SceneScaling.scaleX(2100), 950),
                    delay(3.0f), show(), moveTo(SceneScaling.scaleX(1800), 950, 0.5f)));

            final User user = (User) userSource.getActiveUser();
            // World 20 badges are tracked per stage: world 20 stage 3 uses badge world 22. Other
            // worlds use their own number.
            int displayWorld = world == 20 ? 20 + (level -1) : world;

            // An unearned badge is drawn at 0.3 alpha and an earned one fully opaque.
            if (!user.hasBadge(displayWorld, User.BadgeType.NoPowers))
                noPowerBadgeImage.getColor().a = 0.3f;
            else
                noPowerBadgeImage.getColor().a = 1.0f;

            noPowerBadgeImage.addAction(sequence(moveTo(SceneScaling.scaleX(2100), 950),
                    delay(3.0f),
                    show(), moveTo(SceneScaling.scaleX(1800), 950, 0.5f)));

        } else {
            noPowerBaseImage.setVisible(false);
            noPowerBadgeImage.setVisible(false);
        }

        // Only skippable levels show the best-time bar, following the user's saved visibility
        // choice. updateBestTime also resets the countdown.
        if (board.specifics.isSkippable()) {
            final User user = (User) userSource.getActiveUser();
            boolean ghostBarVisible = user.isBestTimeBarVisible();
            bestTimeGroup.setVisible(ghostBarVisible);
            showGhostTimeButton.setVisible(!ghostBarVisible);

            updateBestTime();

        } else {
            bestTimeGroup.setVisible(false);
            showGhostTimeButton.setVisible(false);
        }

        {
            // The goals HUD is placed 202 scaled units below the target bar, then lays out its
            // goals.
            board.hudView.setPosition(0, targetBarImage.getY() - SceneScaling.scaleY(202));
            board.hudView.layoutGoals();
        }


        {
            // The chain view is centered on x 960, half of the 1920-unit width used here. For
            // example, a 400-wide chain starts at x 760.
            PlayChainView chainView = (PlayChainView) board.board.getPlayChain().getViews().first();

            chainView.setPosition(960f - chainView.getTotalWidth() * 0.5f,
                    1200f - SceneScaling.scaleY(200));

            // The scales base is also centered on x 960 and sits 25 scaled units below the chain
            // view. The trail limit and chain-length label below are placed from its y.
            scalesBaseImage = (IKIImage) board.getActor("imgScalesBase");
            scalesBaseImage.setPosition(
                    960f - scalesBaseImage.getWidth() * 0.5f,
                    chainView.getY() - SceneScaling.scaleY(25));
            scalesBaseImage.setVisible(true);

            // The old underlay is disposed and taken off the stage before a new one is added, so
            // refreshes do not pile up highlight layers.
            if (highlightView != null) {
                highlightView.dispose();
                highlightView.remove();
            }

            {
                // Sized to the play chain's current slot count and added to the default stage's
                // root.
                highlightView = new HexUnderlayGroup(board.board.getPlayChain().getSlotCount(),
                        board.getRegion2("basehexagonselected"),
                        (IKIParticles) board.getActor("particlesHexUnder"));
                highlightView.setName("chainHighlightView");

                final TreeContext ctx = ((TreeContext) board.getStages().get("default"));
                ctx.stage.addActor(highlightView);
            }

            // The static trailTemplate is shared by every BoardTrailLayer, so it is cleared together
            // with the view it belongs to and then set again from the scene's current particle actor.
            if (flyView != null) {
                flyView.dispose();
                BoardTrailLayer.trailTemplate = null;
                flyView.remove();
            }

            // The template is assigned before the new layer is constructed, from the particle
            // actor of the scene being refreshed.
            BoardTrailLayer.trailTemplate = (IKIParticles) board.getActor("baseHexTrail");

            BoardView boardView = (BoardView) board.board.getViews().first();
            // Limit passed to the trail layer, 10 scaled units above the scales base.
            final float limitY = scalesBaseImage.getY() + SceneScaling.scaleY(10);
            flyView = new BoardTrailLayer(board.board, boardView, limitY);
            flyView.setName("boardFlyView");

            final TreeContext ctx = ((TreeContext) board.getStages().get("default"));
            ctx.stage.addActor(flyView);
        }

        {
            // Any running blink is cleared and the label is hidden. It returns below only for
            // worlds 10 and 12 and world 3 from stage 5 on, and never in tutorial mode.
            chainLengthLabel.clearActions();
            chainLengthLabel.setVisible(false);

            if (!board.isTutorialMode()) {
                final int labelWorld = board.currentLevel.level;
                final int labelLevel = board.currentLevel.stage;

                if (labelWorld == 10) {
                    chainLengthLabel.setColor(Color.WHITE);
                    chainLengthLabel.setText(MessageBase.getMessage(185));
                } else if (labelWorld == 12) {
                    chainLengthLabel.setColor(Color.WHITE);
                    chainLengthLabel.setText(MessageBase.getMessage(186));
                } else if (labelWorld == 3 && labelLevel >= 5) {
                    chainLengthLabel.setColor(Color.WHITE);
                    chainLengthLabel.setText(MessageBase.getMessage(187));
                }

                // The label is centered across 1920 units and placed 42 scaled units below the
                // scales base. It fades in over 1 s, holds 3.5 s, then blinks four times in 0.14 s
                // cycles and stays visible.
                if (labelWorld == 10 || labelWorld == 12 || (labelWorld == 3 && labelLevel >= 5)) {
                    chainLengthLabel.autosize();
                    chainLengthLabel.setPosition(
                            (1920f - chainLengthLabel.getPrefWidth())* 0.5f,
                            scalesBaseImage.getY() - SceneScaling.scaleY(42));
                    chainLengthLabel.addAction(sequence(
                            alpha(0), show(), alpha(1, 1.0f), delay(3.5f),
                            alpha(0, 0.07f), alpha(1, 0.07f),
                            alpha(0, 0.07f), alpha(1, 0.07f), alpha(0, 0.07f), alpha(1, 0.07f),
                            alpha(0, 0.07f), alpha(1, 0.07f)));
                }
            }

        }

        if (board.clickController != null)
            board.clickController.onEnter();

        // Besides hiding the next-wave widgets, this caches their fields, which updateFloodCount
        // and showFloodDepleted assert on.
        hideNextWaveInfo();

        targetBarImage.setVisible(true);
        goalBarCaptionLabel.setVisible(true);

        {

            IKIImage bgModel = (IKIImage) board.getActor("imgBackground");
            bgModel.setTouchable(Touchable.disabled);
            bgModel.setVisible(true);
            bgModel.toBack();
        }

        // Levels without hero powers hide the deck, the magilog button and its caption.
        if (!board.hasHeroPower()) {
            board.heroPowerDeck.hide();
            magilogButton.setVisible(false);
            board.getActor("lblBtnMagilogCaption").setVisible(false);
        }

        // The hint button and description show only in worlds 10 and 12 and only when the scene
        // has hint coordinates.
        hintsVisible = (board.currentLevel.level == 10 || board.currentLevel.level == 12) &&
                board.getBoardCoordinates() != null;

        hintsButton.toFront();
        hintsButton.setVisible(hintsVisible);
        hintsButton.setPosition(SceneScaling.scaleX(900), SceneScaling.scaleY(70));
        hintsParticles.clearActions();
        hintsParticles.setVisible(false);
        hintDescriptionLabel.setVisible(hintsVisible);

        if (hintsVisible) {
            final User user = (User) userSource.getActiveUser();

            boolean canPayHint = user.getCoins() >= hintCost;
            boolean hintPaid = user.isPaidHint(
                    board.currentLevel.level, board.currentLevel.stage);

            // A user who cannot afford the hint and has not paid gets an untouchable button and
            // the cost message. This is what the assert in useHint relies on.
            if (!canPayHint && !hintPaid) {
                hintsButton.setTouchable(Touchable.disabled);
                hintDescriptionLabel.setText(String.format(MessageBase.getMessage(103), hintCost));
            } else {
                hintsButton.setTouchable(Touchable.enabled);
                if (!hintPaid)
                    hintDescriptionLabel.setText(String.format(MessageBase.getMessage(102), hintCost));
                else
                    hintDescriptionLabel.setText(MessageBase.getMessage(104));
            }
        }

        // Input is switched on only after every view above has been rebuilt.
        SceneBoardFX.inputEnabled = true;

        FallingImages.removePending();

        // Practice, falling practice and tutorial scenes have fixed backgrounds. Any other scene
        // picks effects by world. Each branch ends by sending the background image to the back, so
        // it is drawn behind the particles.
        if (board instanceof SceneBoardPractice) {
            IKIParticles snow = ((IKIParticles) board.getActor("particles_rain_strong"));
            snow.toBack();
            snow.show();

            IKIParticles clouds2 = (IKIParticles) board.getActor("particles_bg_clouds2");
            clouds2.toBack();
            clouds2.show();

            IKIImage bgModel = (IKIImage) board.getActor("imgBackground");
            bgModel.setTouchable(Touchable.disabled);
            bgModel.setVisible(true);
            bgModel.toBack();

        } else if (board instanceof SceneBoardPracticeFalling) {
            IKIParticles bgSnow = (IKIParticles) board.getActor("particles_bg_snow");
            bgSnow.toBack();
            bgSnow.show();

            IKIImage bgModel = (IKIImage) board.getActor("imgBackground");
            bgModel.setTouchable(Touchable.disabled);
            bgModel.setVisible(true);
            bgModel.toBack();

        } else if (board instanceof SceneBoardTutorial) {
            IKIParticles bgRain = (IKIParticles) board.getActor("particles_rain_strong");
            bgRain.toBack();
            bgRain.show();

            {
                IKIParticles clouds = (IKIParticles) board.getActor("particles_clouds_ray");
                clouds.toBack();
                clouds.show();
            }

            bgRain.clearActions();

            float waitMin = 7;
            float waitMax = 10;

            float thunderEach = 10.0f;

            // Both waits are drawn once, so the thunder repeats at a fixed period. For example, 8
            // s and 12 s give thunder at 8, 28 and 48 s.
            float delay = MathUtils.random(waitMin, waitMax);
            float thunderWait = MathUtils.random(thunderEach, thunderEach * 1.5f);

            bgRain.addAction(Actions.forever(Actions.sequence(
                    delay(delay),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            board.playSound("levelThunder");
                        }
                    }),
                    delay(thunderWait))));

            IKIImage bgModel = (IKIImage) board.getActor("imgBackground");
            bgModel.setTouchable(Touchable.disabled);
            bgModel.setVisible(true);
            bgModel.toBack();

        } else {

            // World 20 levels reuse the backgrounds of earlier worlds.
            int bgWorld = board.currentLevel.level;
            // World 20 stages 1 to 5 reuse worlds 4, 8, 12, 14 and 19. Any other stage keeps 20,
            // which matches no case below, so only the background image is set.
            if (bgWorld == 20) {
                switch (board.currentLevel.stage) {
                    case 1:
                        bgWorld = 4;
                        break;
                    case 2:
                        bgWorld = 8;
                        break;
                    case 3:
                        bgWorld = 12;
                        break;
                    case 4:
                        bgWorld = 14;
                        break;
                    case 5:
                        bgWorld = 19;
                        break;
                }
            }


            // Each toBack call moves an actor behind its current siblings, so the last one called
            // ends up furthest back, until the background image is sent behind them all.
            switch (bgWorld) {
                case 1:
                case 15:
                {
                    IKIParticles bgRain = (IKIParticles) board.getActor("particles_rain_strong");
                    bgRain.toBack();
                    bgRain.show();

                    // Worlds 1 and 15 share the rain and thunder loop, but only world 1 adds the
                    // ray clouds.
                    if (bgWorld == 1) {
                        IKIParticles bgClouds = (IKIParticles) board.getActor("particles_clouds_ray");
                        bgClouds.toBack();
                        bgClouds.show();
                    }

                    bgRain.clearActions();

                    float waitMin, waitMax, thunderEach = 10;
                    // The assignments inside the call give the same 7 to 10 s first wait as the
                    // tutorial branch.
                    float delay = MathUtils.random(waitMin = 7, waitMax = 10);
                    float thunderWait = MathUtils.random(thunderEach, thunderEach * 1.5f);

                    bgRain.addAction(Actions.forever(Actions.sequence(
                            delay(delay),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    board.playSound("levelThunder");
                                }
                            }),
                            delay(thunderWait))));
                    break;
                }

                case 2: {
                    IKIParticles ageOfThanos = (IKIParticles) board.getActor("particles_bg_fancy");
                    ageOfThanos.toBack();
                    ageOfThanos.show();

                    IKIParticles smokePillar = (IKIParticles) board.getActor("particles_bg_smoke_pillar");
                    smokePillar.setPosition(SceneScaling.scaleX(200), SceneScaling.scaleY(310));
                    smokePillar.setScaleEffect(0.7f);
                    smokePillar.toBack();

                    IKIParticles smokePillar2 = (IKIParticles) board.getActor("particles_bg_smoke_pillar2");
                    smokePillar2.setPosition(SceneScaling.scaleX(170), SceneScaling.scaleY(280));
                    smokePillar2.setScaleEffect(0.4f);
                    smokePillar2.toBack();
                    smokePillar2.show();

                    IKIParticles smokePillar3 = (IKIParticles) board.getActor("particles_bg_smoke_pillar3");
                    smokePillar3.setPosition(SceneScaling.scaleX(250), SceneScaling.scaleY(320));
                    smokePillar3.setScaleEffect(0.6f);
                    smokePillar3.toBack();
                    smokePillar3.show();

                    smokePillar.clearActions();
                    // This pillar is positioned now but shown only after 3.5 s, while the other
                    // two smoke pillars start at once.
                    smokePillar.addAction(sequence(delay(3.5f), run(new Runnable() {
                        @Override
                        public void run() {
                            smokePillar.show();
                        }
                    })));

                    IKIParticles ageOfThanosMore = (IKIParticles) board.getActor("particles_bg_fancy_more");
                    ageOfThanosMore.toBack();
                    ageOfThanosMore.show();

                    break;
                }

                case 3: {
                    IKIParticles bgWaterfallRight = (IKIParticles) board.getActor("particles_bg_waterfall");
                    IKIParticles bgWaterfallLeft = (IKIParticles) board.getActor("particles_bg_waterfall2");
                    IKIParticles bgWaterDown = (IKIParticles) board.getActor("particles_bg_water_down");
                    IKIParticles divingInliquid = (IKIParticles) board.getActor("particles_bg_fancy");

                    bgWaterfallLeft.setPosition(SceneScaling.scaleX(1980), SceneScaling.scaleY(605));
                    bgWaterfallRight.setPosition(SceneScaling.scaleX(220), SceneScaling.scaleY(645));
                    bgWaterDown.setPosition(SceneScaling.scaleX(0), SceneScaling.scaleY(-50));
                    bgWaterfallRight.setScaleEffect(1.5f);

                    divingInliquid.toBack();
                    bgWaterDown.toBack();
                    bgWaterfallRight.toBack();
                    bgWaterfallLeft.toBack();

                    divingInliquid.show();
                    bgWaterDown.show();
                    bgWaterfallRight.show();
                    bgWaterfallLeft.show();
                    break;
                }

                case 4: {
                    final IKIParticles mermaids = (IKIParticles) board.getActor("particlesBgMermaid");
                    mermaids.toBack();
                    mermaids.show();

                    mermaids.setPosition(SceneScaling.scaleX(35), SceneScaling.scaleY(1010));
                    mermaids.setScaleEffect(0.5f);

                    IKIParticles mermaids2 = (IKIParticles) board.getActor("particlesBgMermaid2");
                    mermaids2.toBack();
                    mermaids2.show();

                    mermaids2.setPosition(SceneScaling.scaleX(1885), SceneScaling.scaleY(1010));
                    mermaids2.setScaleEffect(0.5f);

                    IKIParticles meduses = (IKIParticles) board.getActor("particles_bg_floating_more");
                    meduses.toBack();
                    meduses.show();
                    break;
                }

                case 5: {
                    IKIParticles bgClouds = (IKIParticles) board.getActor("particles_bg_clouds");
                    bgClouds.toBack();
                    bgClouds.show();
                    IKIParticles meduses = (IKIParticles) board.getActor("particles_bg_floating_more");
                    meduses.toBack();
                    meduses.show();
                    break;
                }

                case 6: {
                    IKIParticles bgWaterfall = (IKIParticles) board.getActor("particles_bg_waterfall");
                    bgWaterfall.setPosition(SceneScaling.scaleX(122), SceneScaling.scaleY(160));
                    bgWaterfall.setScaleEffect(0.3f);
                    bgWaterfall.toBack();
                    bgWaterfall.show();

                    IKIParticles bgWaterfall2 = (IKIParticles) board.getActor("particles_bg_waterfall3");
                    bgWaterfall2.setPosition(SceneScaling.scaleX(442), SceneScaling.scaleY(288));
                    bgWaterfall2.toBack();
                    bgWaterfall2.show();

                    IKIParticles bgWaterfall3 = (IKIParticles) board.getActor("particles_bg_waterfall4");
                    bgWaterfall3.setPosition(SceneScaling.scaleX(1780), SceneScaling.scaleY(215));
                    bgWaterfall3.setScaleEffect(0.8f);
                    bgWaterfall3.toBack();
                    bgWaterfall3.show();

                    IKIParticles bgWaterfall4 = (IKIParticles) board.getActor("particles_bg_waterfall5");
                    bgWaterfall4.setPosition(SceneScaling.scaleX(1530), SceneScaling.scaleY(220));
                    bgWaterfall4.setScaleEffect(0.7f);
                    bgWaterfall4.toBack();
                    bgWaterfall4.show();

                    break;
                }

                case 10: {
                    IKIParticles bgDust = (IKIParticles) board.getActor("particles_bg_dust");
                    bgDust.toBack();
                    bgDust.show();

                    IKIParticles eyes1 = (IKIParticles) board.getActor("particles_bg_eyes_1");
                    eyes1.setPosition(SceneScaling.scaleX(430), SceneScaling.scaleY(144));
                    eyes1.toBack();
                    eyes1.show();

                    IKIParticles chimney = (IKIParticles) board.getActor("particles_bg_smoke_pillar");
                    chimney.toBack();
                    chimney.setScaleEffect(0.3f);
                    chimney.setPosition(SceneScaling.scaleX(1650), SceneScaling.scaleY(170));
                    chimney.show();
                    break;
                }

                case 11: {
                    IKIParticles godsEyes = (IKIParticles) board.getActor("particles_bg_fancy_more");
                    IKIParticles smokePillar = (IKIParticles) board.getActor("particles_bg_smoke_pillar");
                    godsEyes.toBack();
                    smokePillar.toBack();
                    godsEyes.show();
                    smokePillar.show();
                    break;
                }

                case 7:
                case 14:
                {
                    IKIParticles bgSnow = (IKIParticles) board.getActor("particles_bg_snow");
                    bgSnow.toBack();
                    bgSnow.show();

                    // Compares the actual level, not bgWorld, so world 20 stage 4, drawn as world
                    // 14, gets snow without clouds.
                    if (board.currentLevel.level == 7) {
                        IKIParticles bgClouds = (IKIParticles) board.getActor("particles_bg_clouds");
                        bgClouds.toBack();
                        bgClouds.show();
                    }
                    break;
                }

                case 8: {
                    IKIParticles chimney = (IKIParticles) board.getActor("particles_bg_smoke_pillar");
                    chimney.setScaleEffect(0.7f);
                    chimney.setPosition(SceneScaling.scaleX(730), SceneScaling.scaleY(620));
                    chimney.toBack();
                    chimney.show();

                    IKIParticles chimneyThunder = (IKIParticles) board.getActor("particles_clouds_ray");
                    chimneyThunder.toBack();
                    chimneyThunder.show();

                    chimneyThunder.clearActions();

                    float waitMin, waitMax, thunderEach = 10;
                    float delay = MathUtils.random(waitMin = 7, waitMax = 10);
                    float thunderWait = MathUtils.random(thunderEach, thunderEach * 1.5f);

                    chimneyThunder.addAction(Actions.forever(Actions.sequence(
                            delay(delay),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    board.playSound("levelThunder");
                                }
                            }),
                            delay(thunderWait))));
                    break;
                }

                case 9:
                {
                    IKIParticles bgRain = (IKIParticles) board.getActor("particles_rain_strong");
                    bgRain.toBack();
                    bgRain.show();

                    IKIParticles bgClouds = (IKIParticles) board.getActor("particles_bg_clouds2");
                    bgClouds.toBack();
                    bgClouds.show();
                    break;
                }

                case 12: {
                    IKIParticles ageOfThanos = (IKIParticles) board.getActor("particles_bg_fancy");
                    ageOfThanos.toBack();
                    ageOfThanos.show();
                    break;
                }

                case 13: {
                    IKIParticles bg1 = (IKIParticles) board.getActor("particles_bg_fancy");
                    bg1.toBack();
                    bg1.show();

                    IKIParticles bg2 = (IKIParticles) board.getActor("particles_bg_fancy_more");
                    bg2.toBack();
                    bg2.show();

                    IKIParticles leftEye = (IKIParticles) board.getActor("particles_bg_eyes_1");
                    leftEye.setPosition(SceneScaling.scaleX(180), SceneScaling.scaleY(544));
                    leftEye.toBack();
                    leftEye.show();
                    leftEye.setScaleEffect(0.5f);

                    IKIParticles rightEye = (IKIParticles) board.getActor("particles_bg_eyes_2");
                    rightEye.setPosition(SceneScaling.scaleX(210), SceneScaling.scaleY(544));
                    rightEye.toBack();
                    rightEye.show();

                    rightEye.setScaleEffect(0.4f);

                    IKIParticles leaves = (IKIParticles) board.getActor("particles_bg_leaves");
                    leaves.setPosition(SceneScaling.scaleX(0), SceneScaling.scaleY(1100));
                    leaves.toBack();
                    leaves.show();
                    break;
                }

                case 16: {
                    final IKIParticles leftFire = (IKIParticles) board.getActor("particles_bg_fire_pillar");
                    leftFire.setPosition(SceneScaling.scaleX(250), SceneScaling.scaleY(200));
                    leftFire.toBack();

                    leftFire.clearActions();
                    // Both fire pillars start 3.5 s after the refresh. Clearing actions first
                    // keeps a second refresh from queuing a second delayed show.
                    leftFire.addAction(sequence(delay(3.5f), run(new Runnable() {
                        @Override
                        public void run() {
                            leftFire.show();
                        }
                    })));

                    final IKIParticles rightFire = (IKIParticles) board.getActor("particles_bg_fire_pillar2");
                    rightFire.setPosition(SceneScaling.scaleX(1730), SceneScaling.scaleY(250));
                    rightFire.toBack();

                    rightFire.clearActions();
                    rightFire.addAction(sequence(delay(3.5f), run(new Runnable() {
                        @Override
                        public void run() {
                            rightFire.show();
                        }
                    })));

                    final IKIParticles chimneyThunder = (IKIParticles) board.getActor("particles_bg_smoke_pillar");
                    chimneyThunder.toBack();
                    chimneyThunder.setPosition(SceneScaling.scaleX(1350), SceneScaling.scaleY(470));
                    chimneyThunder.show();
                    break;
                }

                case 17:
                case 18: {
                    IKIParticles bgStarry = (IKIParticles) board.getActor("particles_bg_fancy");
                    bgStarry.toBack();
                    bgStarry.show();

                    IKIParticles bgStarry2 = (IKIParticles) board.getActor("particles_bg_fancy_more");
                    bgStarry2.toBack();
                    bgStarry2.show();
                    break;
                }

                case 19: {
                    IKIParticles bgStarry = (IKIParticles) board.getActor("particles_bg_fancy");
                    bgStarry.toBack();
                    bgStarry.show();

                    IKIParticles bgDragonLava = (IKIParticles) board.getActor("particles_bg_dragon_mouth_lava");
                    bgDragonLava.setScaleEffect(1.4f);
                    bgDragonLava.setPosition(SceneScaling.scaleX(1506), SceneScaling.scaleY(355));
                    bgDragonLava.toBack();
                    bgDragonLava.show();

                    IKIParticles bgLavaHands1 = (IKIParticles) board.getActor("particles_lava_hands_1");
                    bgLavaHands1.setPosition(SceneScaling.scaleX(1725), SceneScaling.scaleY(920));
                    bgLavaHands1.toBack();
                    bgLavaHands1.show();

                    IKIParticles bgLavaHands2 = (IKIParticles) board.getActor("particles_lava_hands_2");
                    bgLavaHands2.setPosition(SceneScaling.scaleX(1695), SceneScaling.scaleY(735));
                    bgLavaHands2.toBack();
                    bgLavaHands2.show();

                    IKIParticles bgLavaHands3 = (IKIParticles) board.getActor("particles_lava_hands_3");
                    bgLavaHands3.setPosition(SceneScaling.scaleX(1722), SceneScaling.scaleY(812));
                    bgLavaHands3.toBack();
                    bgLavaHands3.show();
                    break;
                }
            }

            // Runs after the world switch, so the background image ends up behind every effect the
            // switch sent back.
            IKIImage bgModel = (IKIImage) board.getActor("imgBackground");
            bgModel.setTouchable(Touchable.disabled);
            bgModel.setVisible(true);
            bgModel.toBack();
        }
    }

    /**
     * Caches the three next-wave actors, resets their text, color and blinking, and brings them to
     * the front. The message starts at "0" until updateFloodCount sets the step count.
     */
    public final void showNextWaveInfo() {
        nextWaveDecoration = (IKIImage) board.getActor("imgNextWaveDecoration");
        nextWaveCaptionLabel = (IKILabel) board.getActor("lblNextWaveCaption");
        nextWaveMessageLabel = (IKILabel) board.getActor("lblNextWaveMessage");

        nextWaveCaptionLabel.setText(String.format(MessageBase.getMessage(154)));
        nextWaveMessageLabel.setText("0");

        nextWaveDecoration.toFront();
        nextWaveCaptionLabel.toFront();
        nextWaveMessageLabel.toFront();

        nextWaveCaptionLabel.clearActions();
        nextWaveCaptionLabel.setColor(Color.WHITE);

        nextWaveMessageLabel.clearActions();
        nextWaveMessageLabel.setColor(Color.WHITE);

        nextWaveDecoration.setVisible(true);
        nextWaveCaptionLabel.setVisible(true);
        nextWaveMessageLabel.setVisible(true);
    }

    /**
     * Looks the actors up again rather than using the cached fields, so it also works before
     * showNextWaveInfo has ever run.
     */
    public final void hideNextWaveInfo() {
        nextWaveDecoration = (IKIImage) board.getActor("imgNextWaveDecoration");
        nextWaveCaptionLabel = (IKILabel) board.getActor("lblNextWaveCaption");
        nextWaveMessageLabel = (IKILabel) board.getActor("lblNextWaveMessage");

        nextWaveDecoration.setVisible(false);
        nextWaveCaptionLabel.setVisible(false);
        nextWaveMessageLabel.setVisible(false);
    }

    /**
     * Same flood-generator guard as updateFloodCount. It also stops any low-count blink and
     * restores white.
     */
    public final void showFloodDepleted() {
        if (!board.board.hasGenerator(Generator.Kind.Flood)) {
            Gdx.app.log(SceneBoardUI.class.getSimpleName(),
                    "WARNING: Board has no generator flood!");
            return;
        }

        assert nextWaveMessageLabel != null;
        nextWaveMessageLabel.setText(MessageBase.getMessage(156));
        nextWaveMessageLabel.clearActions();
        nextWaveMessageLabel.setColor(Color.WHITE);
    }

    /**
     * Counts down only while the running flag is set. The label shows the budget minus the game
     * clock's elapsed milliseconds, and the bar shows the fraction left.
     */
    public final void updateGhostTimer() {

        if (ghostTimeRunning) {
            float timeElapsed = board.gameClock.getElapsedMillis();

            long timeLeft;

            // Once elapsed time passes the budget, the label shows all zeros and the bar is empty.
            if (timeElapsed > bestTimeMillis) {
                timeLeft = 0;
                bestTimeRecordLabel.setText(String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(timeLeft),
                        TimeUnit.MILLISECONDS.toMinutes(timeLeft),
                        TimeUnit.MILLISECONDS.toSeconds(timeLeft)));

                ghostTimeFillBar.setClampedScaleX(0);
            } else {
                // Example: a 90000 ms budget after 30000 ms elapsed leaves 60000, giving a bar
                // scale of about 0.667 and a label of "00:01:00".
                float barPerc = bestTimeMillis - timeElapsed;
                barPerc = Math.max(0f, barPerc);

                ghostTimeFillBar.setClampedScaleX(barPerc * 1.0f / bestTimeMillis);

                timeLeft = (long) (bestTimeMillis - timeElapsed);

                long hours = TimeUnit.MILLISECONDS.toHours(timeLeft);
                timeLeft -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeft);
                timeLeft -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeLeft);

                bestTimeRecordLabel.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }
        }
    }

    /**
     * Starts the countdown and makes both ghost-bar toggle buttons touchable.
     */
    public final void enableGhostTimeBar() {
        setGhostTimeInteractive(true);
    }

    /**
     * The asserts require initButtons to have run. optionalButton, when set, also brings back the
     * magilog button and its caption.
     */
    public final void enableButtons() {
        assert exitLevelButton != null;
        assert resetLevelButton != null;
        assert magilogButton != null;

        exitLevelButton.setTouchable(Touchable.enabled);
        resetLevelButton.setTouchable(Touchable.enabled);
        if (optionalButton != null) {
            optionalButton.setTouchable(Touchable.enabled);

            magilogButton.setVisible(true);
            board.getActor("lblBtnMagilogCaption").setVisible(true);
        }

        magilogButton.setTouchable(Touchable.enabled);
    }

    /**
     * Mirror of enableButtons. When optionalButton is set, it also hides the magilog button and
     * its caption.
     */
    public final void disableButtons() {
        assert exitLevelButton != null;
        assert resetLevelButton != null;
        assert magilogButton != null;

        exitLevelButton.setTouchable(Touchable.disabled);
        resetLevelButton.setTouchable(Touchable.disabled);
        if (optionalButton != null) {
            optionalButton.setTouchable(Touchable.disabled);

            magilogButton.setVisible(false);
            board.getActor("lblBtnMagilogCaption").setVisible(false);
        }

        magilogButton.setTouchable(Touchable.disabled);
    }

    /**
     * The goals HUD is raised last, so it ends up above the target bar and its caption.
     */
    public final void bringOverlaysToFront() {
        targetBarImage.toFront();
        goalBarCaptionLabel.toFront();
        board.hudView.toFront();
    }

    /**
     * The static trailTemplate is disposed along with the fly view, and the next refreshBoard sets
     * it again.
     */
    public final void disposeViews() {

        // The underlay is disposed and removed, but the field is kept. The next refreshBoard
        // disposes and replaces it.
        if (highlightView != null) {
            highlightView.dispose();
            highlightView.remove();
        }


        if (flyView != null) {
            flyView.dispose();

            BoardTrailLayer.trailTemplate = null;
            flyView.remove();
            flyView = null;
        }
    }

    /**
     * Marker subclass. The init methods remove only listeners of this type before re-adding their
     * own, leaving other click listeners on the same buttons alone.
     */
    public static class BestTimeClickListener extends ClickListener {
    }
}
