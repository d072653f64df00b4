/*
 * Runs a higher-or-lower card bonus round on a scene2d stage: prepare calls dispose2, which looks
 * up the scene's actors, wires the listeners and calls activateInput to deal five face-down cards
 * and a pivot card from the shuffled values 0 to 8. After a countdown the cards are shown face-up
 * briefly, slid into shuffled spots, and resolveRound opens the first pick. Each pick runs
 * cardClickCallback, then the Higher or Lower listener with showMatchResult, then resolveRound2,
 * which makes the picked card the new pivot until five picks are played. The fields matchIndex,
 * runningTotal, prizeTotal, correctChoices and inputEnabled carry the round's state between these
 * steps. After the last pick the prize, or a consolation of 10, is credited to the active user's
 * coins.
 */
package com.valretia.dragonscales.scenes;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.valretia.dragonscales3.boards.ScaleTo.scaleTo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.PUIG2.scenetree.TreeContext;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.ParticlesPool;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.effects.MoveAlongPathAction;
import com.valretia.osiki.extra.Callback;

/**
 * Positions such as 960, 600 are the centre of the 1920 by 1200 area that the input-blocking
 * overlay is sized to; other positions are passed through SceneScaling.scaleX and scaleY first.
 */
public class SceneBetCard extends StageScene {
    /**
     * Scene name handed to hub.mainScene.setScene when the player leaves; leaveToLevelSelection
     * asserts it is not empty.
     */
    private static String levelSelectionScene = "SceneLevelSelection";

    /**
     * Pool of particle effects shown on the cards.
     */
    protected ParticlesPool particlePool = null;

    /**
     * Prize Total.
     */
    int prizeTotal = 0;

    /**
     * activateInput builds the values 0 through totalCards, so 9 distinct values: 5 go to the row
     * cards, 1 to the pivot and 3 are not dealt.
     */
    final int totalCards = 8;
    final int cardsPerRowLimit = 4;

    /**
     * Game Cards which are hidden and part of the arrangement.
     */
    Array<Card> cards;

    /**
     * Pivot Card.
     */
    Card pivotCard = null;

    /**
     * Selected Card.
     */
    Card selectedCard = null;
    /**
     * Sum of prizes won so far; on a win the Higher and Lower listeners add
     * prizeByMatch.get(matchIndex - 1) to it and copy it into prizeTotal, and activateInput resets
     * it to 0.
     */
    int runningTotal = 0;

    /**
     * Prize for each pick, keyed by pick number from 0; activateInput fills it with 100, 80, 60,
     * 40, 20. Its size, 5, is also the number of picks, as resolveRound2 ends the round when
     * matchIndex reaches it.
     */
    ArrayMap<Integer,Integer> prizeByMatch = new ArrayMap<Integer,Integer>();

    /**
     * Number of cards the player has picked so far.
     */
    int matchIndex = 0;

    /**
     * Gate for cardClickCallback: resolveRound and resolveRound2 set it when a pick may be made,
     * and a click clears it so no second card can be picked before the guess resolves.
     */
    boolean inputEnabled = false;
    final int lossPrize = 10;
    /**
     * Number of right guesses; resolveRound2 uses it to choose between the one-right and
     * many-right result messages, and activateInput resets it.
     */
    int correctChoices = 0;

    /**
     * Opens the exit confirmation window; Yes leaves to level selection and No runs
     * cancelExitListener.
     */
    final InputListener onNextClicked = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {

            final SceneBetCard scene = SceneBetCard.this;

            final Callback onClose = new Callback() {
                @Override
                public void run(Object o) {
                    scene.leaveToLevelSelection();
                }
            };

            // Every ConfirmExitWindowListener added by an earlier click is removed first, so after
            // each click each button holds just the one handler added below; cancelExitListener is
            // of that type too, so it is removed and added again each time.
            for (EventListener e : scene.confirmExitYesButton.getListeners()) {
                if (e instanceof ConfirmExitWindowListener) {
                    scene.confirmExitYesButton.removeListener(e);
                }
            }

            for (EventListener e : scene.confirmExitNoButton.getListeners()) {
                if (e instanceof ConfirmExitWindowListener) {
                    scene.confirmExitNoButton.removeListener(e);
                }
            }
            // The Yes handler is also a ConfirmExitWindowListener, so the next click's clean-up
            // finds and removes it.
            scene.confirmExitYesButton.addListener(new ConfirmExitWindowListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClose.run(null);
                }
            });
            scene.confirmExitNoButton.addListener(cancelExitListener);

            IKIWindow w = scene.confirmExitWindow;

            // The overlay is made touchable and raised, then the window above it, so touches
            // outside the dialog land on the overlay and not on the board.
            scene.windowBackground.setVisible(true);
            scene.windowBackground.setTouchable(Touchable.enabled);
            scene.windowBackground.toFront();
            w.toFront();
            w.setModal(true);

            // Any pop-in still running is cleared, then the window is centred on 960, 600 and set
            // to half scale around its centre; the sequence shows it and runs scaleTo(1, 1) over
            // 0.5 s with pow2Out.
            w.clearActions();
            w.setPosition(960 - w.getWidth() * 0.5f, 600 - w.getHeight() * 0.5f);
            w.setScale(0.5f);
            w.setOrigin(Align.center);

            w.addAction(sequence(
                    Actions.delay(0.0f), Actions.show(), scaleTo(1.0f, 1.0f, 0.5f, Interpolation.pow2Out)
            ));
        }
    };

    /**
     * Switches the main scene to levelSelectionScene; the assert only runs when Java assertions
     * are enabled.
     */
    private void leaveToLevelSelection() {
        assert !levelSelectionScene.equals("");
        hub.mainScene.setScene(levelSelectionScene);
    }

    /**
     * The user is saved before the scene changes.
     */
    final InputListener onCloseClicked = new ClickListener() {
        // Wired to the coins window's close button by dispose2; that window only shows after
        // resolveRound2 has called addCoins, so the save comes after this round's coins are added.
        public void clicked(InputEvent event, float x, float y) {
            hub.userManager.save();
            leaveToLevelSelection();
        }
    };

    /**
     * Returning true from touchDown makes the overlay claim the touch, so while it is visible and
     * in front, touches don't reach the cards or buttons behind it.
     */
    final InputListener blockTouchListener = new InputListener() {
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

    };

    /**
     * Resolves a Higher guess: the pick wins when its value is above the pivot's. Both values come
     * from different entries of activateInput's shuffled list, so they are never equal.
     */
    final InputListener onHigherClicked = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            int a = selectedCard.value;
            int b = pivotCard.value;

            assert a != b;

            // Example: pivot 3 and picked card 6 give won = true; pivot 6 and picked 3 give false.
            final boolean won = (a > b);
            // showMatchResult reveals the card and starts the result animations at once; the total
            // and the next round wait 1.5 s on the picked card's face so those play first.
            showMatchResult(won);

            selectedCard.frontImage.addAction(
                    sequence(delay(1.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (won) {
                                Gdx.app.log("SceneBetCard", "Player Wins");
                                // cardClickCallback has already counted this pick, so matchIndex -
                                // 1 is its number: a win on the first pick adds
                                // prizeByMatch.get(0) = 100, a win on the third adds 60.
                                assert matchIndex - 1 < prizeByMatch.size;

                                final int sum = runningTotal;
                                runningTotal = sum + prizeByMatch.get(matchIndex - 1);
                                prizeTotal = runningTotal;
                                // Refreshes counterLabel with the new prizeTotal.
                                addButtonSounds();
                                resolveRound2();

                            } else {
                                Gdx.app.log("SceneBetCard", "Player Loses");
                                // A loss adds nothing but still moves the round on.
                                resolveRound2();

                            }
                        }
                    }))
            );

        }
    };

    /**
     * Mirror of onHigherClicked: the pick wins when its value is below the pivot's, e.g. pivot 5
     * and picked card 2.
     */
    final InputListener onLowerClicked = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            int a = selectedCard.value;
            int b = pivotCard.value;

            assert a != b;

            final boolean won = (a < b);

            showMatchResult(won);
            selectedCard.frontImage.addAction(

                    sequence(delay(1.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (won) {
                                Gdx.app.log("SceneBetCard", "Player Wins");
                                // Same prize step as the Higher path: winning the second pick adds
                                // prizeByMatch.get(1) = 80.
                                assert matchIndex - 1 < prizeByMatch.size;

                                final int sum = runningTotal;
                                runningTotal = sum + prizeByMatch.get(matchIndex - 1);
                                prizeTotal = runningTotal;
                                addButtonSounds();
                                resolveRound2();

                            } else {
                                Gdx.app.log("SceneBetCard", "Player Loses");
                                resolveRound2();

                            }
                        }
                    }))
            );
        }
    };

    Card lastCard = null;

    /**
     * Callback for when a card gets clicked.
     */
    final Callback cardClickCallback = new Callback() {
        // Runs from the click listener on a card's back. With input off, the intro or the previous
        // pick is still playing, so the click is dropped.
        @Override
        public void run(Object o) {
            if (!inputEnabled) {
                return;
            }

            // Card's click listener passes the Card itself as the argument.
            Card card = (Card)o;
            assert card != null;

            hub.soundController.play("memoryCardClicked");

            assert pivotCard != null;
            assert selectedCard == null;

            // The clicked card becomes selectedCard and flies face-down to the win slot; it is
            // turned face-up only by showMatchResult.
            selectedCard = card;
            selectedCard.moveToWinSlot();

            // The Higher/Lower prompt replaces the pick prompt; the arrow blink actions are
            // cleared before hiding so they don't keep running.
            messageWindowImage.toFront();
            messageWindowImage.setVisible(true);

            higherButton.toFront();
            lowerButton.toFront();
            higherButton.setVisible(true);
            lowerButton.setVisible(true);

            pickACardLabel.setVisible(false);
            pickACardImage.setVisible(false);

            leftArrowImage.clearActions();
            rightArrowImage.clearActions();
            leftArrowImage.setVisible(false);
            rightArrowImage.setVisible(false);

            askValueLabel.toFront();
            askValueLabel.setVisible(true);
            // The pick is counted here, so the guess listeners read its prize at matchIndex - 1
            // and resolveRound2 can compare matchIndex with the prize table size.
            matchIndex++;

            // Stays off until resolveRound2 opens the next pick; after the last pick it is not set
            // again.
            inputEnabled = false;

        }
    };

    IKITextButton higherButton;
    IKITextButton lowerButton;
    IKIImageButton nextButton;

    /**
     * Grid spacing used by activateInput: card k goes to x = columnWidth * (k % cardsInRow), y =
     * rowHeight * (k / cardsInRow). With 5 cards and cardsInRow 5 they form one row at x = 0, 245,
     * 490, 735, 980 and y = 0 in cardGroup's space.
     */
    final float rowHeight = 450f;
    final float columnWidth = 245f;
    final int startIndex = 1;
    /**
     * Also the number of cards dealt, not only the row length.
     */
    final int cardsInRow = 5;
    final int rowCount = 5;
    final float revealDelay = 1.5f;
    final float slideDelay = 1.5f + 0.0625f;

    /**
     * Parent of every card image, so cards are placed in its local space; card methods subtract
     * its position from scene positions. activateInput reuses it by name or creates it.
     */
    protected Group cardGroup;

    IKILabel counterDescLabel;

    /**
     * Shows the prize total.
     */
    IKILabel counterLabel;
    IKIImage winResultImage;
    IKILabel generalResultSubLabel;
    IKILabel youWinLabel;

    protected IKIParticles bgParticles;
    IKITextButton confirmExitYesButton;
    IKITextButton confirmExitNoButton;

    IKIWindow confirmExitWindow;

    protected IKIImage coinImage;
    IKIImage cardBorderLeftImage;
    IKIImage cardBorderRightImage;
    IKIImage cardBorderBotImage;
    IKIImage youWinChoiceImage;
    /**
     * Image shown after a wrong guess.
     */
    IKIImage wrongChoiceImage;
    IKIImage prizeCaptionImage;
    IKIImage prizeBaseImage;
    IKIImage prizeCircleImage;
    IKIImage leftArrowImage;
    IKIImage rightArrowImage;

    protected IKIImage statsImage;

    protected IKIImage lostResultImage;


    IKIImage messageWindowImage;
    IKIImage pickACardImage;

    IKILabel pickACardLabel;
    IKILabel askValueLabel;

    IKILabel currentPrizeLabel;
    IKILabel playerAccumLabel;

    IKILabel gameDescLabel;
    protected IKILabel gotBonusCoinsLabel;


    IKILabel bonusCompensationLabel;


    IKIParticles victoryParticles;
    IKIParticles confettiParticles1;
    IKIParticles confettiParticles2;
    IKIParticles confettiParticles3;

    protected IKIParticles cardBackParticles;
    protected IKIParticles cardRightParticles;
    protected IKIParticles cardLeftParticles;
    protected IKIParticles cardRightParticles2;
    protected IKIParticles cardLeftParticles2;
    protected IKIParticles cardPlacedParticles;

    protected IKIImage bonusCompensationImage;
    protected IKIImage readyImage3;
    protected IKIImage readyImage2;
    protected IKIImage readyImage1;
    protected IKIImage readyGoImage;

    /**
     * Final window showing the old balance, the prize and the new balance; resolveRound2 fills its
     * labels as it pops up.
     */
    IKIWindow yourCoinsWindow;
    IKILabel oldCoinsLabel;
    IKILabel newCoinsLabel;
    IKILabel wonCoinsLabel;

    /**
     * Closes the exit confirmation window.
     */
    final InputListener cancelExitListener = new ConfirmExitWindowListener() {
        // Hides the dialog and its overlay. Being a ConfirmExitWindowListener, it is removed by
        // onNextClicked's clean-up along with the Yes handler and then added back.
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SceneBetCard s = SceneBetCard.this;
            s.confirmExitWindow.setVisible(false);
            s.windowBackground.setVisible(false);
        }
    };

    /**
     * Overlay that blocks input behind windows.
     */
    Actor windowBackground;


    /**
     * Scene setup is done in dispose2, which prepare runs, and not in the constructor.
     */
    public SceneBetCard(String name, IKIApplicationListener app) {
        super(name, app);
    }

    /**
     * Turns selectedCard face-up and plays the win or lose feedback; score changes are left to the
     * guess listeners. Needs both cards set and the pivot face-up, as the asserts state.
     */
    private void showMatchResult(final boolean won) {

        assert selectedCard != null;
        assert pivotCard != null;
        assert pivotCard.frontImage.isVisible();

        // moveToWinSlot already put the face at the win slot, so swapping visibility shows the
        // card face-up there.
        selectedCard.backImage.setVisible(false);
        selectedCard.frontImage.setVisible(true);

        higherButton.setVisible(false);
        lowerButton.setVisible(false);
        askValueLabel.setVisible(false);

        messageWindowImage.setVisible(false);

        if (won) {
            // A 0.5 s camera shake starts only if none is running, so a shake in progress is not
            // restarted; render applies it and ends it.
            if (!shaking) {
                // Where render puts the camera back once the shake ends.
                cameraOrigin.set(960.0f, 600.0f, 0f);
                shaking = true;
                shakeTimer = 0.5f;
            }

            hub.soundController.play("impact");

            // Counted here, so the count is current when resolveRound2 runs 1.5 s later.
            correctChoices++;

            selectedCard.highlight();

            assert matchIndex - 1 < prizeByMatch.size;

            youWinChoiceImage.setVisible(true);

            prizeCircleImage.setVisible(true);

            // Gold, with five dips to 20% alpha over 1.0 s; the moveTo sequence added further down
            // runs alongside it.
            currentPrizeLabel.clearActions();
            currentPrizeLabel.addAction(sequence(color(Color.GOLD),
                    alpha(1.0f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f)
            ));

            // Cleared and hidden before its own show sequence, which blinks it three times, holds
            // 1 s, fades it out and hides it.
            youWinChoiceImage.clearActions();
            youWinChoiceImage.setVisible(false);

            // w is the win image's width plus margin plus circle width, so centring w on 960
            // centres the pair: with widths 400 and 120 and m = 10, w = 530 and the image starts
            // at x = 695.
            final float m = SceneScaling.scaleX(10f);
            final float w = youWinChoiceImage.getWidth() + prizeCircleImage.getWidth() + m;
            youWinChoiceImage.setPosition(960 - w * 0.5f, SceneScaling.scaleY(580f));

            youWinChoiceImage.toFront();
            youWinChoiceImage.addAction(sequence(Actions.show(),

                    alpha(0.1f, 0.07f),
                    alpha(1.0f, 0.07f),
                    alpha(0.1f, 0.07f),
                    alpha(1.0f, 0.07f),
                    alpha(0.1f, 0.07f),
                    alpha(1.0f, 0.07f),

                    delay(1f),

                    alpha(0.0f, 0.07f),

                    Actions.hide()
            ));

            // Alpha is reset in case clearActions cut an earlier run mid-fade. The circle moves
            // beside the win image in 0.1 s, waits 1 s, fades over 0.3 s, then jumps back to its
            // home spot at full alpha for the next pick.
            prizeCircleImage.clearActions();
            prizeCircleImage.getColor().a = 1.0f;
            prizeCircleImage.toFront();

            prizeCircleImage.addAction(sequence(
                    Actions.moveTo(youWinChoiceImage.getX(Align.right) + m,
                            youWinChoiceImage.getY(Align.center) - prizeCircleImage.getHeight() * 0.5f,
                            0.1f),

                    Actions.delay(1.0f),
                    Actions.alpha(0f, 0.3f),
                    Actions.moveTo(SceneScaling.scaleX(1500f), SceneScaling.scaleY(748f)),
                    alpha(1.0f)
            ));

            currentPrizeLabel.toFront();

            // The prize label follows the circle to sit on it, hides after 1 s and moves back near
            // its home spot while hidden.
            currentPrizeLabel.addAction(sequence(
                    moveTo(youWinChoiceImage.getX(Align.right) + m - SceneScaling.scaleX(5f),
                            youWinChoiceImage.getY(Align.center) + SceneScaling.scaleY(87f) - prizeCircleImage.getHeight() * 0.5f,
                            0.1f),
                    delay(1.0f),
                    Actions.hide(),
                    moveTo(SceneScaling.scaleX(1500f), SceneScaling.scaleY(835f))
            ));

        } else {
            // A wrong guess only plays the sound and shows the centred wrong-choice image, which
            // blinks twice, holds 1 s and fades; there is no shake or prize animation.
            hub.soundController.play("memoryMatchFailed");

            wrongChoiceImage.clearActions();
            wrongChoiceImage.setVisible(false);
            wrongChoiceImage.toFront();
            wrongChoiceImage.setPosition(960 - wrongChoiceImage.getWidth() * 0.5f, SceneScaling.scaleY(570f));
            wrongChoiceImage.addAction(sequence(Actions.show(),

                    alpha(0.1f, 0.07f),
                    alpha(1.0f, 0.07f),
                    alpha(0.1f, 0.07f),
                    alpha(1.0f, 0.07f),

                    delay(1f),

                    alpha(0.0f, 0.07f),
                    Actions.hide()
            ));

        }
    }

    /**
     * Writes prizeTotal into counterLabel, e.g. "x 160".
     */
    final void addButtonSounds() {
        counterLabel.setText(String.format("x %d", prizeTotal));
    }

    /**
     * Resets the round and deals the cards: shuffles the values 0 to 8, builds five row cards and
     * a pivot from the first six, lays the row out and clears counters and the prize table. Input
     * is left off; dispose2's intro ends in resolveRound, which turns it on. Every actor used here
     * must already have been fetched by dispose2.
     */
    private void activateInput() {
        selectedCard = null;

        // Holds 0..totalCards, 9 values, shuffled so the dealt values are random and distinct.
        Array<Integer> list = new Array<Integer>(totalCards + 1);
        for (int i = 0; i < totalCards + 1; i++) {
            list.add(i);
        }
        list.shuffle();

        lastCard = null;

        prizeTotal = 0;

        statsImage.toFront();
        counterDescLabel.toFront();
        counterLabel.toFront();
        addButtonSounds();

        // The coin icon sits 68 scaled units left of the counter and is lowered by 18% of its own
        // height.
        coinImage.setPosition(
                counterLabel.getX() - SceneScaling.scaleX(68f),
                counterLabel.getY() - (coinImage.getHeight() * 0.18f)
        );

        coinImage.toFront();
        coinImage.setVisible(true);
        statsImage.setVisible(true);

        // A cardGroup left by an earlier prepare is found by name and reused, else one is created
        // on the default stage; either way it is emptied before the new cards are cloned into it.
        cardGroup = (Group)findActor2("cardGroup");

        if (cardGroup == null) {
            cardGroup = new Group();
            cardGroup.setName("cardGroup");
            stages.get("default").stage.addActor(cardGroup);
        }
        cardGroup.clear();
        cardGroup.setVisible(true);

        IKIParticles particles = (IKIParticles)getActor("particles_memory_got");
        Group p = getRootGroup();

        // The previous pool's effects are released before a new pool is made over the
        // particles_memory_got template; each Card obtains one effect from it.
        if (particlePool != null) {
            particlePool.releaseAll();
        }
        // Must exist before any Card is built, since Card's constructor calls
        // particlePool.obtain().
        particlePool = new ParticlesPool(particles, p);

        // cardBackParticles must be set before the cards are built too, because Card clones it.
        cardBackParticles = (IKIParticles)getActor("particlesCardBack");
        cardRightParticles = (IKIParticles)getActor("particlesCardRight");
        cardLeftParticles = (IKIParticles)getActor("particlesCardLeft");

        cardRightParticles2 = (IKIParticles)getActor("particlesCardRight2");
        cardLeftParticles2 = (IKIParticles)getActor("particlesCardLeft2");

        cardPlacedParticles = (IKIParticles)getActor("particlesCardPlaced");

        cardBackParticles.setVisible(false);
        cardBackParticles.setActive(false);

        cardRightParticles.setVisible(false);
        cardRightParticles.setActive(false);

        cardLeftParticles.setVisible(false);
        cardLeftParticles.setActive(false);

        cardRightParticles2.setVisible(false);
        cardRightParticles2.setActive(false);

        cardLeftParticles2.setVisible(false);
        cardLeftParticles2.setActive(false);

        cardPlacedParticles.setVisible(false);
        cardPlacedParticles.setActive(false);

        winResultImage.setVisible(false);
        generalResultSubLabel.setVisible(false);

        victoryParticles.setVisible(false);
        confettiParticles1.setVisible(false);
        confettiParticles2.setVisible(false);
        confettiParticles3.setVisible(false);

        // list[0..4] become the row cards and list[5] the pivot.
        cards = new Array<Card>(cardsInRow);

        for (int k = 0; k < cardsInRow; ++k) {
            assert k < list.size;
            int a = list.get(k);
            Card c = new Card(a, stages.get("default").stage.getRoot(), cardGroup, cardClickCallback);
            Gdx.app.log("SceneBetCard", "Card Index " + c.value);
            cards.add(c);
        }

        assert cardsInRow < list.size;
        pivotCard = new Card(list.get(cardsInRow),
                stages.get("default").stage.getRoot(), cardGroup, cardClickCallback);
        Gdx.app.log("SceneBetCard", "Card Index Pivot Card Index " + pivotCard.value);

        // Shuffling again only changes which spot each card takes in the layout loop below.
        cards.shuffle();

        // A card's face and back share one spot; Card hides the face, so the row shows backs.
        int k = 0;
        for (Card c : cards) {
            c.resetScale();
            final float x = columnWidth * (k % cardsInRow);
            final float y = rowHeight * (k / cardsInRow);
            c.frontImage.setPosition(x, y);
            c.backImage.setPosition(x, y);
            k++;
        }

        // The group is placed before pivotCard.moveToDiscard below, because that method subtracts
        // the group's position to get local coordinates.
        cardGroup.setPosition(
            SceneScaling.scaleX(357f),
            SceneScaling.scaleY(130f)
        );

        // Only the children, the card images, take touches, not the group's own area.
        cardGroup.setTouchable(Touchable.childrenOnly);
        nextButton.setTouchable(Touchable.enabled);

        gameDescLabel.setX(960 - gameDescLabel.getPrefWidth() * 0.5f);
        gameDescLabel.toFront();

        gameDescLabel.clearActions();
        gameDescLabel.setVisible(false);
        gameDescLabel.getColor().a = 1.0f;

        gameDescLabel.addAction(sequence(
                Actions.show(),
                fadeOut(0.2f),
                fadeIn(0.2f),
                fadeOut(0.2f),
                fadeIn(0.2f),
                fadeOut(0.2f),
                fadeIn(0.2f),
                delay(2.0f),
                fadeOut(1.0f),
                Actions.hide()
        ));

        yourCoinsWindow.setVisible(false);

        bgParticles.toFront();

        // The pivot starts at the discard slot with its back hidden; its face stays hidden until
        // resolveRound shows it.
        pivotCard.resetScale();
        pivotCard.moveToDiscard();
        pivotCard.backImage.setVisible(false);

        // Per-round state reset; with assertions on, the size check guards the five-pick limit
        // that resolveRound2 relies on.
        matchIndex = 0;
        runningTotal = 0;
        correctChoices = 0;

        prizeByMatch.clear();
        prizeByMatch.put(0, 100);
        prizeByMatch.put(1, 80);
        prizeByMatch.put(2, 60);
        prizeByMatch.put(3, 40);
        prizeByMatch.put(4, 20);

        assert prizeByMatch.size == 5;
        inputEnabled = false;
    }

    /**
     * Shows the pick-a-card prompt with the first prize and enables input.
     */
    private void resolveRound() {
        // Shows the pivot face-up, as activateInput leaves it hidden.
        if (!pivotCard.frontImage.isVisible()) {
            pivotCard.frontImage.setVisible(true);
            pivotCard.backImage.setVisible(false);
        }

        askValueLabel.setVisible(false);
        messageWindowImage.setVisible(false);

        pickACardImage.toFront();
        pickACardLabel.toFront();
        leftArrowImage.toFront();
        rightArrowImage.toFront();
        // Called after the prompt is raised so an open exit dialog and its overlay stay above it.
        bringOverlaysToFront();

        pickACardImage.setVisible(true);
        pickACardLabel.setVisible(true);

        // Alpha is set to 1 first in case a blink was cleared midway; each blink sequence dips to
        // 20% five times over 1.0 s and ends at full alpha.
        leftArrowImage.getColor().a = 1.0f;
        rightArrowImage.getColor().a = 1.0f;

        leftArrowImage.setVisible(true);
        rightArrowImage.setVisible(true);

        leftArrowImage.addAction(
                sequence(
                        alpha(1.0f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f)
                )
        );

        rightArrowImage.addAction(
                sequence(
                        alpha(1.0f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f),
                        alpha(0.2f, 0.1f),
                        alpha(1.0f, 0.1f)
                )
        );

        // Picking is open from here; cardClickCallback closes it again.
        inputEnabled = true;
        currentPrizeLabel.clearActions();
        currentPrizeLabel.setColor(Color.WHITE);
        currentPrizeLabel.getColor().a = 1.0f;

        // Shows the first pick's prize, 100.
        currentPrizeLabel.setText(String.format("%d",
                prizeByMatch.get(0)
        ));

        currentPrizeLabel.setAlignment(Align.center);
        currentPrizeLabel.toFront();

        currentPrizeLabel.setPosition(
                SceneScaling.scaleX(1498f), SceneScaling.scaleY(839f)
        );

        currentPrizeLabel.setVisible(true);

        prizeCaptionImage.setVisible(true);
        prizeBaseImage.setVisible(true);
        prizeCircleImage.setVisible(true);
    }

    /**
     * Ends the current pick; after the last pick tells the player if they won or lost.
     */
    final void resolveRound2() {

        // All guess and pick prompts are hidden whichever branch follows.
        higherButton.setVisible(false);
        lowerButton.setVisible(false);

        askValueLabel.setVisible(false);
        messageWindowImage.setVisible(false);

        pickACardLabel.setVisible(false);
        pickACardImage.setVisible(false);

        leftArrowImage.clearActions();
        rightArrowImage.clearActions();
        leftArrowImage.setVisible(false);
        rightArrowImage.setVisible(false);

        // The old pivot is hidden; in the ongoing branch the picked card takes its place at the
        // discard slot.
        pivotCard.frontImage.setVisible(false);
        pivotCard.backImage.setVisible(false);

        // matchIndex counts picks made, so this branch runs after the fifth guess; the first four
        // go to the else branch.
        if (matchIndex == prizeByMatch.size) {
            // last pick played
            selectedCard.frontImage.setVisible(false);
            selectedCard.backImage.setVisible(false);

            // An exit dialog left open during the last pick is closed, since the result screen
            // follows.
            if (windowBackground.isVisible()) {
                windowBackground.setVisible(false);
            }

            if (confirmExitWindow.isVisible()) {
                confirmExitWindow.clearActions();
                confirmExitWindow.setVisible(false);
            }

            cardBorderRightImage.setVisible(false);
            cardBorderLeftImage.setVisible(false);
            cardBorderBotImage.setVisible(false);

            prizeBaseImage.setVisible(false);
            prizeCaptionImage.setVisible(false);
            prizeCircleImage.setVisible(false);

            pickACardLabel.setVisible(false);
            pickACardImage.setVisible(false);

            leftArrowImage.clearActions();
            rightArrowImage.clearActions();
            leftArrowImage.setVisible(false);
            rightArrowImage.setVisible(false);


            youWinChoiceImage.setVisible(false);
            prizeCircleImage.setVisible(false);

            currentPrizeLabel.setVisible(false);
            hub.musicController.stop();
            // Stops the exit button from reopening the confirmation window over the result.
            nextButton.setTouchable(Touchable.disabled);

            hub.soundController.play("BonusWin");
            // All prizes are positive, so any right guess leaves prizeTotal above 0 and picks the
            // win screen.
            if (prizeTotal > 0) {
                // Centred on 960, 600, shown at 0.8 scale, grown to full over 0.3 s, then blinked
                // three times.
                winResultImage.setPosition(960 - winResultImage.getWidth() * 0.5f,
                        600 - winResultImage.getHeight() * 0.5f);
                winResultImage.toFront();
                winResultImage.setVisible(false);
                winResultImage.setOrigin(Align.center);
                winResultImage.getColor().a = 1.0f;

                winResultImage.clearActions();
                winResultImage.addAction(sequence(
                    scaleTo(0.8f, 0.8f),
                    Actions.show(),
                    scaleTo(1.0f, 1.0f, 0.3f),

                    fadeOut(0.07f),
                    fadeIn(0.07f),

                    fadeOut(0.07f),
                    fadeIn(0.07f),

                    fadeOut(0.07f),
                    fadeIn(0.07f)
                ));

                // Message 509 is formatted with the count of right guesses; message 523 is used
                // when there was exactly one.
                if (correctChoices > 1) {
                    generalResultSubLabel.setText(String.format(MessageBase.getMessage(509), correctChoices));
                } else {
                    assert(correctChoices == 1) : "If player won, then we should have at least 1 right choice.";
                    generalResultSubLabel.setText(MessageBase.getMessage(523));
                }

                // Sized to its text before centring, so getPrefWidth gives the width used to
                // centre it on 960.
                generalResultSubLabel.autosize();
                generalResultSubLabel.setAlignment(Align.left);
                generalResultSubLabel.setX(960 - generalResultSubLabel.getPrefWidth() * 0.5f);
                generalResultSubLabel.setY(winResultImage.getY() - SceneScaling.scaleY(40f));
                generalResultSubLabel.getColor().a = 1.0f;

                generalResultSubLabel.clearActions();
                generalResultSubLabel.addAction(sequence(
                        delay(1.5f),

                        alpha(1.0f),
                        Actions.show(),

                        fadeOut(0.07f),
                        fadeIn(0.07f),

                        fadeOut(0.07f),
                        fadeIn(0.07f),

                        fadeOut(0.07f),
                        fadeIn(0.07f)
                ));

                // The victory effect is placed at x = 960, 94 scaled units above the win image's
                // bottom, and all four effects start together.
                victoryParticles.setVisible(false);
                victoryParticles.setPosition(960, winResultImage.getY() + SceneScaling.scaleY(94f));
                victoryParticles.setActive(true);
                victoryParticles.setVisible(true);
                confettiParticles1.setActive(true);
                confettiParticles1.setVisible(true);
                confettiParticles2.setActive(true);
                confettiParticles2.setVisible(true);
                confettiParticles3.setActive(true);
                confettiParticles3.setVisible(true);
            } else {
                // A round with no right guess still pays a fixed 10 coins, which the coins window
                // below adds like a prize.
                prizeTotal = 10;
                Gdx.app.log("JACKPOT", "Player lost. Zero matches");

                lostResultImage.setVisible(false);
                lostResultImage.autosize();
                lostResultImage.setPosition(960 - lostResultImage.getWidth() * 0.5f,
                    SceneScaling.scaleY(650f));

                lostResultImage.setVisible(true);
                lostResultImage.clearActions();

                // Starts at y = scaleY(650) and drops 80 units with a bounce over 0.7 s.
                lostResultImage.addAction(sequence(moveBy(0, -80f, 0.7f, Interpolation.bounceOut)
                ));

                generalResultSubLabel.setText(MessageBase.getMessage(510));
                generalResultSubLabel.autosize();
                generalResultSubLabel.setAlignment(Align.left);
                generalResultSubLabel.setX(960 - generalResultSubLabel.getPrefWidth() * 0.5f);
                generalResultSubLabel.setY(lostResultImage.getY() - SceneScaling.scaleY(140f));
                generalResultSubLabel.setVisible(true);

                // The compensation image sits below the sub label and appears after 1.5 s with the
                // consolation sound; the label beside it fades in from 2 s.
                bonusCompensationImage.setPosition(SceneScaling.scaleX(560f),
                        generalResultSubLabel.getY() - bonusCompensationImage.getHeight() + SceneScaling.scaleY(20f)
                );
                bonusCompensationImage.clearActions();
                bonusCompensationImage.getColor().a = 1.0f;
                bonusCompensationImage.setOrigin(Align.center);

                bonusCompensationImage.addAction(sequence(
                    Actions.delay(1.5f),
                    scaleTo(0.8f, 0.8f),

                    Actions.show(),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                             hub.soundController.play("jackpotConsolation");
                        }
                    }),

                    scaleTo(1.0f, 1.0f, 0.3f),

                    fadeOut(0.07f),
                    fadeIn(0.07f),

                    fadeOut(0.07f),
                    fadeIn(0.07f),

                    fadeOut(0.07f),
                    fadeIn(0.07f)
                ));

                // prizeTotal is 10 here, so this reads "+10".
                bonusCompensationLabel.setText(String.format("+%d", prizeTotal));
                bonusCompensationLabel.setAlignment(Align.left);
                bonusCompensationLabel.autosize();
                bonusCompensationLabel.setPosition(
                    bonusCompensationImage.getX() + bonusCompensationImage.getWidth() + SceneScaling.scaleX(10f),
                    bonusCompensationImage.getY() + SceneScaling.scaleY(18f)
                );

                bonusCompensationLabel.clearActions();
                bonusCompensationLabel.getColor().a = 0f;

                bonusCompensationLabel.addAction(sequence(
                    Actions.delay(2f),
                    Actions.show(),
                    fadeIn(1.0f)
                ));

                hub.soundController.play("jackpotLoss");
            }

            // The coins window and overlay stay hidden for 5 s while the result plays; then the
            // coins are credited and the window pops from 0.3 scale to full over 0.2 s.
            yourCoinsWindow.clearActions();
            yourCoinsWindow.setVisible(false);
            windowBackground.setVisible(false);
            windowBackground.toFront();

            yourCoinsWindow.toFront();
            yourCoinsWindow.setPosition(
                    960 - yourCoinsWindow.getWidth() * 0.5f,
                    600 - yourCoinsWindow.getHeight() * 0.5f);
            yourCoinsWindow.setOrigin(Align.center);
            yourCoinsWindow.setModal(true);

            yourCoinsWindow.addAction(sequence(
                delay(5.0f),

                scaleTo(0.3f, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Coins are read before addCoins so the window can show old, won and new
                        // values: 250 before and 160 won show 250, 160 and 410.
                        final User u = (User)hub.userManager.getActiveUser();
                        final int before = u.getCoins();
                        final int added = prizeTotal;
                        u.addCoins(added);

                        oldCoinsLabel.setWidth(300f);
                        wonCoinsLabel.setWidth(300f);
                        newCoinsLabel.setWidth(300f);

                        oldCoinsLabel.setAlignment(Align.right);
                        wonCoinsLabel.setAlignment(Align.right);
                        newCoinsLabel.setAlignment(Align.right);

                        oldCoinsLabel.setText(String.format("%d", before));
                        wonCoinsLabel.setText(String.format("%d", added));
                        newCoinsLabel.setText(String.format("%d", before + added));

                        // The overlay appears with the window, so the board behind stops taking
                        // touches.
                        windowBackground.setVisible(true);
                    }
                }),

                Actions.show(),
                scaleTo(1.0f, 1.0f, 0.2f)
            ));

        } else {
            // The picked card's face slides to the discard slot and it becomes the pivot for the
            // next guess.
            selectedCard.moveToDiscard();

            hub.soundController.play("slideCard");

            pivotCard = selectedCard;
            selectedCard = null;

            // The next pick is open; the prompt and blinking arrows are shown as in resolveRound.
            inputEnabled = true;

            pickACardImage.toFront();
            pickACardLabel.toFront();

            leftArrowImage.toFront();
            rightArrowImage.toFront();

            bringOverlaysToFront();

            pickACardImage.setVisible(true);
            pickACardLabel.setVisible(true);

            leftArrowImage.getColor().a = 1.0f;
            rightArrowImage.getColor().a = 1.0f;

            leftArrowImage.setVisible(true);
            rightArrowImage.setVisible(true);

            leftArrowImage.addAction(
                sequence(alpha(1.0f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f)
                )
            );

            rightArrowImage.addAction(
                sequence(
                    alpha(1.0f),
                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f),

                    alpha(0.2f, 0.1f),
                    alpha(1.0f, 0.1f)
                )
            );

            currentPrizeLabel.clearActions();
            currentPrizeLabel.setColor(Color.WHITE);
            currentPrizeLabel.getColor().a = 1.0f;

            // Shows the next pick's prize: after the first pick matchIndex is 1, so 80.
            currentPrizeLabel.setText(String.format("%d",
                prizeByMatch.get(matchIndex)
            ));

            currentPrizeLabel.setPosition(
                SceneScaling.scaleX(1498f), SceneScaling.scaleY(839f)
            );
            currentPrizeLabel.toFront();
            currentPrizeLabel.setVisible(true);

            // Cancels any leftover circle actions and puts the circle back at its home spot at
            // full alpha.
            prizeCircleImage.clearActions();
            prizeCircleImage.getColor().a = 1.0f;
            prizeCircleImage.setPosition(SceneScaling.scaleX(1500f), SceneScaling.scaleY(748f));
        }
    }

    /**
     * Keeps an open exit dialog above whatever was just raised: overlay first, then the window on
     * top of it.
     */
    final void bringOverlaysToFront() {
        if (windowBackground.isVisible()) {
            windowBackground.toFront();
        }

        if (confirmExitWindow.isVisible()) {
            confirmExitWindow.toFront();
        }
    }

    /**
     * Sets up the whole scene each time prepare runs: fetches actors, wires listeners, rebuilds
     * the overlay, calls activateInput and schedules the countdown and card reveal that end in
     * resolveRound.
     */
    @Override
    public final void dispose2() {
        hub.soundController.stopAll();
        hub.musicController.play("BonusBg");

        hideActors();

        IKIImage img = (IKIImage)getActor("imgBg");
        img.setVisible(true);

        nextButton = (IKIImageButton)findActor2("btnNext");
        nextButton.setVisible(true);

        addListenerOnce(nextButton, onNextClicked);

        IKITextButton btnCloseYourCoins = (IKITextButton)findActor2("btnCloseYourCoins");
        addListenerOnce(btnCloseYourCoins, onCloseClicked);

        assert SkinRegistry.getDefaultSkin() != null;
        // A fresh overlay is built from the skin's white region; an actor left under this name by
        // an earlier prepare is removed from the root first.
        windowBackground = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));
        windowBackground.setName("windowBackgroundActor");

        Group gr = getRootGroup();
        Actor ac = gr.findActor("windowBackgroundActor");
        if (ac != null) {
            ac.remove();
        }

        getDefaultStage().addActor(windowBackground);

        // Covers the full 1920 by 1200 area and takes touches through blockTouchListener; it stays
        // up through the intro below.
        windowBackground.setVisible(true);
        windowBackground.toFront();
        windowBackground.setWidth(1920f);
        windowBackground.setHeight(1200f);
        windowBackground.setPosition(0.0f, 0.0f);
        windowBackground.setTouchable(Touchable.enabled);
        addListenerOnce(windowBackground, blockTouchListener);

        gameDescLabel = (IKILabel)getActor("lblGameDesc");

        readyImage1 = (IKIImage)getActor("imgReady1");
        readyImage2 = (IKIImage)getActor("imgReady2");
        readyImage3 = (IKIImage)getActor("imgReady3");
        readyGoImage = (IKIImage)getActor("imgReadyGo");

        currentPrizeLabel = (IKILabel)getActor("lblCurrentPrize");

        youWinChoiceImage = (IKIImage)getActor("imgYouWinChoice");
        youWinChoiceImage.setVisible(false);

        prizeCaptionImage = (IKIImage)getActor("imgPrizeCaption");
        prizeCaptionImage.setVisible(false);
        prizeCaptionImage.toFront();

        prizeBaseImage = (IKIImage)getActor("imgPrizeBase");
        prizeBaseImage.setVisible(false);
        prizeBaseImage.toFront();

        prizeCircleImage = (IKIImage)getActor("imgPrizeCircle");
        prizeCircleImage.setVisible(false);
        prizeCircleImage.toFront();

        cardBorderLeftImage = (IKIImage)getActor("imgCardBorderLeft");
        cardBorderLeftImage.setVisible(true);
        cardBorderRightImage = (IKIImage)getActor("imgCardBorderRight");
        cardBorderRightImage.setVisible(true);
        cardBorderBotImage = (IKIImage)getActor("imgCardBorderBot");
        cardBorderBotImage.setVisible(true);

        leftArrowImage = (IKIImage)getActor("imgLeftArrow");
        leftArrowImage.setVisible(false);
        leftArrowImage.toFront();

        rightArrowImage = (IKIImage)getActor("imgRightArrow");
        rightArrowImage.setVisible(false);
        rightArrowImage.toFront();

        yourCoinsWindow = (IKIWindow)getActor("winYourCoins");
        oldCoinsLabel = (IKILabel)getActor("lblOldCoins");
        wonCoinsLabel = (IKILabel)getActor("lblWonCoins");
        newCoinsLabel = (IKILabel)getActor("lblNewCoins");

        counterDescLabel = (IKILabel)getActor("lblCounterDesc");
        counterDescLabel.setVisible(true);

        counterLabel = (IKILabel)getActor("lblCounter");
        counterLabel.setVisible(true);

        winResultImage = (IKIImage)getActor("imgWinResult");

        generalResultSubLabel = (IKILabel)getActor("lblGeneralResultSub");
        bonusCompensationLabel = (IKILabel)getActor("lblBonusCompensation");

        // The win effects play once (loop off) and start hidden; the confetti is placed at x = 0,
        // y = 1200.
        victoryParticles = (IKIParticles)getActor("particles_victory");
        victoryParticles.setLoop(false);
        victoryParticles.setVisible(false);

        confettiParticles1 = (IKIParticles)getActor("particles_confetti_1");
        confettiParticles1.setLoop(false);
        confettiParticles1.setVisible(false);

        confettiParticles2 = (IKIParticles)getActor("particles_confetti_2");
        confettiParticles2.setLoop(false);
        confettiParticles2.setVisible(false);

        confettiParticles3 = (IKIParticles)getActor("particles_confetti_3");
        confettiParticles3.setLoop(false);
        confettiParticles3.setVisible(false);

        confettiParticles1.setPosition(0, 1200);
        confettiParticles2.setPosition(0, 1200);
        confettiParticles3.setPosition(0, 1200);

        gotBonusCoinsLabel = (IKILabel)getActor("lblGotBonusCoins");
        gotBonusCoinsLabel.setVisible(false);

        statsImage = (IKIImage)getActor("imgStats");
        coinImage = (IKIImage)getActor("imgCoin");
        bonusCompensationImage = (IKIImage)getActor("imgBonusCompensation");

        lostResultImage = (IKIImage)getActor("imgLostResult");

        bgParticles = (IKIParticles)getActor("particles_bg");
        // Background particles never take touches.
        bgParticles.setTouchable(Touchable.disabled);
        bgParticles.setActive(true);
        bgParticles.setVisible(true);

        higherButton = (IKITextButton)findActor2("btnHigher");
        lowerButton = (IKITextButton)findActor2("btnLower");

        addListenerOnce(higherButton, onHigherClicked);
        addListenerOnce(lowerButton, onLowerClicked);

        playerAccumLabel = (IKILabel)findActor2("lblPlayerAccum");
        playerAccumLabel.setVisible(false);

        pickACardLabel = (IKILabel)findActor2("lblPickACard");
        pickACardLabel.setVisible(false);

        askValueLabel = (IKILabel)findActor2("lblAskValue");
        askValueLabel.setVisible(false);
        askValueLabel.setWrap(true);
        askValueLabel.setAlignment(Align.center);

        // Centred on x = 960; askValueLabel uses its set width because it wraps.
        pickACardLabel.setX(960 - pickACardLabel.getPrefWidth() * 0.5f);
        askValueLabel.setX(960 - askValueLabel.getWidth() * 0.5f);

        messageWindowImage = (IKIImage)findActor2("imgMessageWindow");
        wrongChoiceImage = (IKIImage)findActor2("imgSorryWrongChoice");
        pickACardImage = (IKIImage)findActor2("imgPickACard");

        // Message 42 is the exit confirmation text.
        IKILabel confirmExitLabel = (IKILabel)getActor("lblConfirmExitLevelText");
        confirmExitLabel.setWrap(true);
        confirmExitLabel.setText(MessageBase.getMessage(42));

        confirmExitWindow = (IKIWindow)getActor("winConfirmExitLevel");
        confirmExitWindow.setVisible(false);

        confirmExitYesButton = (IKITextButton)getActor("btnConfirmExitLevelYes");
        confirmExitNoButton = (IKITextButton)getActor("btnConfirmExitLevelNo");

        // Called only after every actor it and Card use, such as the counter labels, particle
        // templates, gotBonusCoinsLabel, nextButton and result images, has been fetched above.
        activateInput();

        // Overlay raised and shown so nothing can be clicked during the countdown; the Go image's
        // final run hides it.
        windowBackground.toFront();
        windowBackground.setVisible(true);

        gameDescLabel.setX(960 - gameDescLabel.getPrefWidth() * 0.5f);

        gameDescLabel.clearActions();
        gameDescLabel.toFront();
        gameDescLabel.setVisible(false);
        gameDescLabel.getColor().a = 1.0f;

        // Blinks the description three times, holds 6 s and fades it out over 1 s.
        gameDescLabel.addAction(sequence(
                Actions.show(),
                fadeOut(0.2f),
                fadeIn(0.2f),
                fadeOut(0.2f),
                fadeIn(0.2f),
                fadeOut(0.2f),
                fadeIn(0.2f),
                delay(6.0f),
                fadeOut(1.0f),
                Actions.hide()
        ));

        readyImage3.toFront();
        readyImage2.toFront();
        readyImage1.toFront();
        readyGoImage.toFront();

        readyImage3.clearActions();
        readyImage2.clearActions();
        readyImage1.clearActions();
        readyGoImage.clearActions();

        // Each countdown image is centred and starts hidden at full alpha. Each shows for 0.3 s
        // fade in, 0.9 s hold and 0.3 s fade out, 1.5 s in all, so the starts at 1.3, about 2.8,
        // 4.3 and 5.8 s follow one another.
        readyImage3.getColor().a = 1.0f;
        readyImage3.setVisible(false);
        readyImage3.setX(960 - readyImage3.getWidth() * 0.5f);

        readyImage2.getColor().a = 1.0f;
        readyImage2.setVisible(false);
        readyImage2.setX(960 - readyImage2.getWidth() * 0.5f);

        readyImage1.getColor().a = 1.0f;
        readyImage1.setVisible(false);
        readyImage1.setX(960 - readyImage1.getWidth() * 0.5f);

        readyGoImage.getColor().a = 1.0f;
        readyGoImage.setVisible(false);
        readyGoImage.setX(960 - readyGoImage.getWidth() * 0.5f);

        readyImage3.addAction(sequence(delay(1.3f), alpha(0.0f), Actions.show(), fadeIn(0.3f), delay(0.9f), fadeOut(0.3f), Actions.hide()));
        readyImage2.addAction(sequence(delay(2.7999997f), alpha(0.0f), Actions.show(), fadeIn(0.3f), delay(0.9f), fadeOut(0.3f), Actions.hide()));
        readyImage1.addAction(sequence(delay(4.3f), alpha(0.0f), Actions.show(), fadeIn(0.3f), delay(0.9f), fadeOut(0.3f), Actions.hide()));

        // The Go image blinks, holds and hides at about 8.2 s (5.8 + 5 * 0.3 + 0.9), then runs the
        // card reveal.
        readyGoImage.addAction(sequence(delay(5.8f), alpha(0.0f), Actions.show(), fadeIn(0.3f), fadeOut(0.3f), fadeIn(0.3f),
            fadeOut(0.3f), fadeIn(0.3f), delay(0.9f), Actions.hide(), Actions.run(new Runnable() {
                @Override
                public void run() {
                    windowBackground.setVisible(false);

                    // Cards turn face-up one after another, 0.2 s apart, each hopping 7 units up
                    // and down and staying up 2.5 s before its back returns. The local float delay
                    // and the imported delay() method don't clash, as Java keeps variable and
                    // method names apart.
                    float delay = 0.0f;
                    for (Card c : cards) {
                        c.frontImage.addAction(sequence(delay(delay),
                                Actions.show(), moveBy(0.0f, 7f, 0.1f), moveBy(0.0f, -7f, 0.1f),
                                delay(2.5f),
                                Actions.hide()));
                        c.backImage.addAction(sequence(delay(delay), Actions.hide(), delay(2.5f), Actions.show()));
                        delay += 0.2f;
                    }

                    // After the loop delay is 5 * 0.2 = 1.0, so the group waits 1.0 + 2.5 + 0.3 =
                    // 3.8 s; the last card's face is hidden at 0.8 + 0.2 + 2.5 = 3.5 s, before
                    // this runs.
                    cardGroup.addAction(sequence(
                        delay(delay + 2.5f + 0.3f),

                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                assert cards.size == 5 : "I assume cards.size == 5, and 2 is the card in the middle.";

                                // x1 is the middle card's centre, x2 the first card's left edge
                                // and x3 the last card's right edge, each turned into scene x by
                                // adding the group's x; y is the row's scene y.
                                final float x1 = cards.get(2).backImage.getX(Align.center) + cardGroup.getX();
                                final float x2 = cards.first().backImage.getX(Align.left) + cardGroup.getX();
                                final float x3 = cards.peek().backImage.getX(Align.right) + cardGroup.getX();
                                final float y = cards.peek().backImage.getY() + cardGroup.getY();

                                // The first pair of effects starts 200 units inside the row's two
                                // ends and converges on the middle card in 0.6 s.
                                cardRightParticles.setPosition(x3 - SceneScaling.scaleX(200f), y);
                                cardRightParticles.setActive(true);
                                cardRightParticles.setVisible(true);
                                cardRightParticles.setLoop(false);
                                cardRightParticles.addAction(sequence(
                                        moveTo(x1, y, 0.6f)
                                ));

                                cardLeftParticles.setPosition(SceneScaling.scaleX(200f) + x2, y);
                                cardLeftParticles.setActive(true);
                                cardLeftParticles.setVisible(true);
                                cardLeftParticles.setLoop(false);
                                cardLeftParticles.addAction(sequence(
                                        moveTo(x1, y, 0.6f)
                                ));

                                // The second pair starts after 1.2 s and sweeps out in 0.2 s, one
                                // to x = 0 just above the cards and one to x = 1920 just below
                                // them.
                                cardRightParticles2.setPosition(x2 + SceneScaling.scaleX(300f),
                                        cards.first().backImage.getHeight() + y + SceneScaling.scaleY(10f));

                                cardRightParticles2.addAction(sequence(
                                        delay(1.2f),

                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardRightParticles2.setActive(true);
                                                cardRightParticles2.setVisible(true);
                                                cardRightParticles2.setLoop(false);
                                            }
                                        }),

                                        moveTo(
                                                0.0f,
                                                cards.first().backImage.getHeight() + y + SceneScaling.scaleY(10f),
                                                0.2f
                                        )
                                ));

                                cardLeftParticles2.setPosition(x3 - SceneScaling.scaleX(300f), y - SceneScaling.scaleY(10f));
                                cardLeftParticles2.addAction(sequence(
                                     delay(1.2f),
                                     Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardLeftParticles2.setActive(true);
                                                cardLeftParticles2.setVisible(true);
                                                cardLeftParticles2.setLoop(false);
                                            }
                                     }),

                                     moveTo(
                                             1920.0f,
                                             y - SceneScaling.scaleY(10f),
                                             0.2f
                                     )
                                ));

                                // The shuffle reorders the array, and each card takes the spot
                                // held before by the card at its new index. Each card's back
                                // slides to the centre and on to that spot over 0.2 + 1.0 + 0.2 =
                                // 1.4 s, and each face is moved to where its back rests. The 1.5 s
                                // delay below lets this finish before picking starts.
                                final float[] xs = new float[cards.size];
                                final float[] ys = new float[cards.size];
                                for (int i = 0; i < cards.size; i++) {
                                    xs[i] = cards.get(i).backImage.getX();
                                    ys[i] = cards.get(i).backImage.getY();
                                }
                                cards.shuffle();
                                hub.soundController.play("slideCard");

                                int i = 0;
                                for (Card c : cards) {
                                    c.resetScale();
                                    c.slideTo(xs[i], ys[i]);
                                    i++;
                                }
                            }
                        }),

                        delay(1.5f),

                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Opens the first pick once the slide has finished.
                                resolveRound();
                            }
                        })
                    ));
                }
            }))
        );
    }

    /**
     * dispose2 runs after the base class's prepare, so each prepare rebuilds the round from
     * scratch.
     */
    @Override
    public final void prepare() {
        super.prepare();
        dispose2();
    }

    /**
     * Releases the particle pool's effects before the base class disposes the scene.
     */
    @Override
    public void dispose() {
        if (particlePool != null) {
            particlePool.releaseAll();
        }
        super.dispose();
    }

    /**
     * Marker type: onNextClicked removes listeners by this type, so only the exit-dialog handlers
     * are swapped and other listeners on those buttons stay.
     */
    public static class ConfirmExitWindowListener extends ClickListener {

    }

    /**
     * One playing card: a face image chosen by value, a back image that takes the click, and
     * cloned effects and a label, all cloned into the parent group. It reads the outer scene's
     * particle templates, pool and cardGroup, so it must be built after those are set.
     */
    class Card {
        public Card(int value, Group root, Group parent, Callback clickCallback) {
            this.value = value;
            this.onClick = clickCallback;

            // Face images are looked up as imgCard1 to imgCard9 for values 0 to 8, e.g. value 4
            // uses imgCard5.
            final IKIImage i = (IKIImage)root.findActor(String.format("imgCard%d", value + 1));
            final IKIImage cardBack = (IKIImage)root.findActor("imgCardBack");

            frontImage = (IKIImage)i.cloneWidget(parent);
            backImage = (IKIImage)cardBack.cloneWidget(parent);
            particles = (IKIParticles) cardBackParticles.cloneWidget(parent);

            particles.setActive(false);
            particles.setVisible(false);

            // Starts face-down; only the back has a click listener.
            frontImage.setVisible(false);
            backImage.setVisible(true);

            backImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClick.run(Card.this);
                }
            });

            checkParticles = (IKIParticles)particlePool.obtain();
            checkParticles.setLoop(false);
            checkParticles.setActive(false);
            checkParticles.setVisible(false);

            valueLabel = (IKILabel)gotBonusCoinsLabel.cloneWidget(parent);
            valueLabel.setVisible(false);
        }

        final IKIParticles particles;
        final IKIParticles checkParticles;
        final IKIImage frontImage;
        final IKIImage backImage;
        final Callback onClick;
        final int value;

        final IKILabel valueLabel;

        boolean revealed = false;

        /**
         * Clears scale left by highlight or the win-slot animation before the card is placed
         * again.
         */
        public final void resetScale() {
            frontImage.setScale(1.0f);
            backImage.setScale(1.0f);
        }

        /**
         * Slides the back out to the horizontal centre at the target height, holds 1.0 s, then on
         * to (x, y); x and y are in cardGroup's space. In a one-row layout y is the same for every
         * spot, so the moves are horizontal.
         */
        public final void slideTo(float x, float y) {
            // outX centres the card on scene x 960 and converts to group space by subtracting the
            // group's x.
            final float outX = 960 - SceneScaling.scaleX(backImage.getWidth() * 0.5f) - cardGroup.getX();

            backImage.addAction(sequence(
                moveTo(outX, y, 0.2f), delay(1.0f), moveTo(x, y, 0.2f)
            ));

            frontImage.setPosition(x, y);
        }

        /**
         * After 0.5 s the face pops to 1.1 scale and back around its centre, then its origin
         * returns to bottom-left. The check effect is placed at the face's centre in scene x and
         * 80% up its height.
         */
        public final void highlight() {
            frontImage.setOrigin(Align.center);
            frontImage.addAction(sequence(delay(0.5f), scaleTo(1.1f, 1.1f, 0.07f), delay(0.3f), scaleTo(1.0f, 1.0f, 0.07f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            frontImage.setOrigin(Align.bottomLeft);
                        }
                    })));

            checkParticles.setPosition(
                    frontImage.getX(Align.center) + cardGroup.getX(),
                    frontImage.getY() + (frontImage.getHeight() * 0.80f)
            );
            checkParticles.toFront();
            checkParticles.setActive(true);
            checkParticles.setVisible(true);
        }

        /**
         * Sends the back to the win slot at scaled (600, 660), given in group space, and places
         * the hidden face there at once so showMatchResult can reveal it in place.
         */
        public final void moveToWinSlot() {

            final float x = SceneScaling.scaleX(600f) - cardGroup.getX();
            final float y = SceneScaling.scaleY(660f) - cardGroup.getY();
            // Four x, y pairs: the back's current spot, the win slot, (960, 0) and a random x
            // between 0 and 960 at y 1200, passed to MoveAlongPathAction with 0.3 s and pow2In.
            float[] ds = new float[] {
                    backImage.getX(), backImage.getY(),
                    x, y,
                    960.0f, 0.0f,
                    MathUtils.random(960.0f), 1200.0f
            };

            // The centre origin makes the shrink-to-0.5-and-back pulse, which lasts the same 0.3 s
            // as the path, scale around the middle; it is set back to bottom-left once the card
            // lands.
            backImage.setOrigin(Align.center);
            backImage.addAction(
                    sequence(
                            parallel(
                                    sequence(scaleTo(0.5f, 0.5f, 0.15f), scaleTo(1.0f, 1.0f, 0.15f)),
                                    MoveAlongPathAction.createPathAction(ds, 0.3f, Interpolation.pow2In)
                            ),

                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The landing effect goes to the back's centre in scene
                                    // coordinates and to the back of its parent; imgBg is sent
                                    // back afterwards, so when both share a parent the later call
                                    // leaves the background under the effect.
                                    cardPlacedParticles.setPosition(backImage.getX(Align.center) + cardGroup.getX(),
                                            backImage.getY(Align.center) + cardGroup.getY());
                                    cardPlacedParticles.toBack();
                                    ((IKIImage)getActor("imgBg")).toBack();

                                    cardPlacedParticles.setActive(true);
                                    cardPlacedParticles.setVisible(true);
                                    cardPlacedParticles.setLoop(false);
                                    backImage.setOrigin(Align.bottomLeft);

                                    hub.soundController.play("boardCheckmarkStamp");
                                }
                            })
                    )
            );

            frontImage.setPosition(x, y);
        }

        /**
         * Moves the face of the card to the pile slot and places the back there.
         */
        public final void moveToDiscard() {
            // The pile slot is scaled (1092, 660) less the group's position. resolveRound2 hides
            // the old pivot's face before calling this, so after the move the face at the slot is
            // the new pivot's.
            final float x = SceneScaling.scaleX(1092f) - cardGroup.getX();
            final float y = SceneScaling.scaleY(660f) - cardGroup.getY();

            frontImage.addAction(sequence(
                moveTo(x, y, 0.3f)
            ));
            backImage.setPosition(x, y);
        }
    }

    /**
     * Adds the camera shake on top of normal rendering while shaking is set.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        if (shaking) {

            Camera camera = ((TreeContext)getStages().get("default")).stage.getCamera();

            // Each frame nudges the camera up to 4.5 units each way, and the nudges add up; once
            // shakeTimer drops below 0 the camera snaps back to cameraOrigin. A 0.5 s shake at 60
            // frames per second lasts about 30 frames.
            camera.translate(MathUtils.random(-4.5f, 4.5f), MathUtils.random(-4.5f, 4.5f), 0.0f);
            shakeTimer -= delta;
            if (shakeTimer < 0) {
                camera.position.set(cameraOrigin);
                shaking = false;
            }
        }
    }

    /**
     * Shake state shared by showMatchResult, which starts a shake, and render, which runs and ends
     * it.
     */
    protected boolean shaking = false;
    protected Vector3 cameraOrigin = new Vector3();
    protected float shakeTimer = 0.0f;
}
