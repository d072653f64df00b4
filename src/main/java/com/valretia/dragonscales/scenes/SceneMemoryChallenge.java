/*
 * Runs a card-matching bonus round on a scene2d stage. dispose2, called from prepare, looks up the
 * scene's actors by name and wires their listeners. It then builds a fresh deck through
 * activateInput and plays a ready countdown behind a touch-absorbing overlay. Each Card clones a
 * front and a back image into cardGroup and hands back-image clicks to cardCallback, which pairs
 * cards through firstSelectedCard and sends them to onCardsMatched or onCardsMismatched. Matches
 * add to coinsWon; once every card is revealed, a win animation plays and a coins window credits
 * the active user. Closing that window, like pressing the next button, switches to the scene named
 * in the static nextSceneName.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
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

public class SceneMemoryChallenge extends StageScene
{
    /**
     * Shared by every instance and written only through setNextSceneName; goToNextScene asserts it
     * is non-empty, so it must be set before the next button or the coins window close button is
     * used.
     */
    static private String nextSceneName = "";

    // next
    IKIImageButton nextButton;
    /**
     * The listeners are built once in the constructor and kept in final fields, so dispose2 passes
     * the same instance to addListenerOnce each time it reruns.
     */
    final InputListener nextListener;

    // window
    IKIWindow coinsWindow;
    /**
     * Recreated in dispose2 as a 1920 by 1200 touchable actor; it absorbs touches during the ready
     * countdown and sits just under the coins window after a win.
     */
    Actor backgroundOverlay;
    IKILabel oldCoinsLabel;
    IKILabel wonCoinsLabel;
    IKILabel newCoinsLabel;
    final InputListener closeListener;

    // background effects
    protected IKIParticles bgParticles;
    IKIParticles victoryParticles;
    IKIParticles confettiParticles1;
    IKIParticles confettiParticles2;
    IKIParticles confettiParticles3;

    // labels
    IKILabel descLabel;
    protected IKILabel gotBonusCoinsLabel; // template

    // text effects
    protected IKIImage readyImage1;
    protected IKIImage readyImage2;
    protected IKIImage readyImage3;
    protected IKIImage readyGoImage;

    // rules
    final int coinsPerMatch = 8;
    /**
     * Used only for the "+4" label over each matched card, so the two labels of one pair add up to
     * coinsPerMatch.
     */
    final int coinsPerCard = 4;

    // counters
    protected IKIImage statsImage;
    IKILabel counterLabel;
    IKILabel counterDescLabel;
    protected IKIImage coinImage;
    IKILabel generalResultSubLabel;
    IKIImage winResultImage;
    /**
     * Reset to 0 in activateInput and added to the active user's coins when the coins window
     * opens.
     */
    int coinsWon = 0;

    //-- card system
    protected Group cardGroup;
    final InputListener blockingListener;
    /**
     * Holds the first card of a pair until the second click; null means the next click starts a
     * new pair.
     */
    Card firstSelectedCard = null;
    final Callback cardCallback;

    //-- particle pool
    protected ParticlesPool particlePool = null;

    //--------------------------------------------------------------------------

    public SceneMemoryChallenge(String name, IKIApplicationListener listener)
    {
        // Only creates listeners and the card callback here; the actor fields stay null until
        // dispose2 looks them up during prepare.
        super(name, listener);

        //----------------------------------------------------------------------

        // next
        nextListener = new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                goToNextScene();
            }
        };

        // close window
        closeListener = new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                closeCoinsWindow();
            }
        };

        // block input
        blockingListener = new InputListener()
        {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Returning true marks the touch as handled by the overlay, so while the overlay
                // is shown on top, presses meant for the cards beneath land on it instead.
                return true;
            }
        };

        // cards
        cardCallback = new Callback()
        {
            @Override public void run(Object value_)
            {
                // Each Card's back-image click passes the Card itself as the value.
                Card card = (Card)value_;
                assert(card != null);

                hub.soundController.play("memoryCardClicked");
                if(firstSelectedCard == null)
                {
                    firstSelectedCard = card;
                }
                else
                {
                    // Cards are paired by value alone, and activateInput creates exactly two cards
                    // per value, so equal values mean the two clones of one front image.
                    if(firstSelectedCard.value == card.value)
                        onCardsMatched(firstSelectedCard, card);
                    else
                        onCardsMismatched(firstSelectedCard, card);
                    // Cleared in both branches so the third click begins a new pair; the touch
                    // lock set by either handler keeps further clicks out while the pair animates.
                    firstSelectedCard = null;
                }
            }
        };
    }

    //--------------------------------------------------------------------------

    public static void setNextSceneName(String sceneName)
    {
        // Static, so the value set here applies to every instance of this scene.
        nextSceneName = sceneName;
    }

    //--------------------------------------------------------------------------

    private void closeCoinsWindow()
    {
        // The coins were already added to the active user when the window opened; this call
        // persists them before leaving.
        hub.userManager.save();
        goToNextScene();
    }

    //--------------------------------------------------------------------------

    private void onCardsMatched(final Card card1, final Card card2)
    {
        // Marks both cards revealed and plays their fade-out, locks the board for 0.5 s, adds
        // coinsPerMatch to the counter, then checks whether the round is over.
        hub.soundController.play("memoryMatchFound");

        card1.playMatchEffect();
        card2.playMatchEffect();

        card1.revealed = true;
        card2.revealed = true;

        //----------------------------------------------------------------------

        cardGroup.setTouchable(Touchable.disabled);
        cardGroup.clearActions();
        cardGroup.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() { @Override public void run()
                {
                    cardGroup.setTouchable(Touchable.childrenOnly);
                }})
        ));

        //----------------------------------------------------------------------

        coinsWon += coinsPerMatch;
        addButtonSounds();

        //----------------------------------------------------------------------

        boolean everythingFlipped = true;
        // The round ends only when every card in cards has revealed set; mismatched cards never
        // get it.
        for(Card card : cards)
        {
            if(!card.revealed)
            {
                everythingFlipped = false;
                break;
            }
        }

        if(everythingFlipped)
        {
            hub.musicController.stop();
            // nextButton stays disabled until activateInput builds another deck, so from here only
            // the coins window's close button leaves the scene.
            nextButton.setTouchable(Touchable.disabled);
            hub.soundController.play("BonusWin");

            //------------------------------------------------------------------

            winResultImage.setPosition(
                    960.0f - winResultImage.getPrefWidth() * 0.5f,
                    600.0f - winResultImage.getPrefHeight() * 0.5f);
            // The setPosition above centres the image: 960 and 600 are half of the 1920 by 1200
            // area the overlay covers, minus half the image's preferred size.
            winResultImage.toFront();
            winResultImage.setVisible(false);
            winResultImage.setOrigin(Align.center);
            winResultImage.getColor().a = 1.0f;
            winResultImage.clearActions();
            // Starts at 80% scale, appears, grows to full size in 0.3 s, then blinks three times
            // with 0.07 s fades, 0.42 s for the blinks.
            winResultImage.addAction(Actions.sequence(
                    ScaleTo.scaleTo(0.8f, 0.8f),
                    Actions.show(),
                    ScaleTo.scaleTo(1.0f, 1.0f, 0.3f),
                    Actions.fadeOut(0.07f),
                    Actions.fadeIn(0.07f),
                    Actions.fadeOut(0.07f),
                    Actions.fadeIn(0.07f),
                    Actions.fadeOut(0.07f),
                    Actions.fadeIn(0.07f)
            ));

            //------------------------------------------------------------------

            generalResultSubLabel.setText(String.format(
                    MessageBase.getMessage(73),
                    ""));
            // The label stays hidden from activateInput until its own sequence shows it 1.5 s
            // later. It is centred horizontally at 960 and placed 40 scaled units below the win
            // image's bottom.
            generalResultSubLabel.autosize();
            generalResultSubLabel.setAlignment(Align.left);
            generalResultSubLabel.setX(960.0f - generalResultSubLabel.getPrefWidth() * 0.5f);
            generalResultSubLabel.setY(winResultImage.getY() - SceneScaling.scaleY(40.0f));
            generalResultSubLabel.getColor().a = 1.0f;
            generalResultSubLabel.clearActions();
            generalResultSubLabel.addAction(Actions.sequence(
                    Actions.delay(1.5f),
                    Actions.alpha(1.0f),
                    Actions.show(),
                    Actions.fadeOut(0.07f),
                    Actions.fadeIn(0.07f),
                    Actions.fadeOut(0.07f),
                    Actions.fadeIn(0.07f),
                    Actions.fadeOut(0.07f),
                    Actions.fadeIn(0.07f)
            ));

            //------------------------------------------------------------------

            victoryParticles.setVisible(false);
            // Victory particles are placed above the win image. The confetti was placed at the
            // top-left corner in dispose2.
            victoryParticles.setPosition(960.0f, winResultImage.getY() + SceneScaling.scaleY(94.0f));
            victoryParticles.setActive(true);
            victoryParticles.setVisible(true);

            // The three confetti emitters keep the position and the non-looping setting given to
            // them in dispose2.
            confettiParticles1.setActive(true);
            confettiParticles1.setVisible(true);

            confettiParticles2.setActive(true);
            confettiParticles2.setVisible(true);

            confettiParticles3.setActive(true);
            confettiParticles3.setVisible(true);

            //------------------------------------------------------------------

            coinsWindow.clearActions();
            coinsWindow.setVisible(false);

            // Hidden now but raised, so it sits directly under the coins window raised next. The
            // run step makes it visible just before the window appears, which blocks the board
            // behind the window.
            backgroundOverlay.setVisible(false);
            backgroundOverlay.toFront();

            coinsWindow.toFront();
            coinsWindow.setPosition(
                    960 - coinsWindow.getPrefWidth() * 0.5f,
                    600 - coinsWindow.getPrefHeight() * 0.5f);
            coinsWindow.setOrigin(Align.center);
            coinsWindow.setModal(true);
            coinsWindow.addAction(Actions.sequence(
                    Actions.delay(5.0f),
                    ScaleTo.scaleTo(0.3f, 0.3f),
                    Actions.run(new Runnable() { @Override public void run()
                    {
                        // oldCoins is read before addCoins, so the labels show before, won and
                        // after; with 100 coins and a full board of 56, they read 100, 56 and 156.
                        final User     user     = (User)hub.userManager.getActiveUser();
                        final int      oldCoins = user.getCoins();
                        final int      newCoins = coinsWon;
                        final int      allCoins = oldCoins + newCoins;
                        final float    labelWidth = 300.0f;

                        user.addCoins(newCoins);

                        // A fixed width of 300 with right alignment lines the three numbers up on
                        // their right edge.
                        oldCoinsLabel .setWidth(labelWidth);
                        wonCoinsLabel .setWidth(labelWidth);
                        newCoinsLabel .setWidth(labelWidth);

                        oldCoinsLabel .setAlignment(Align.right);
                        wonCoinsLabel .setAlignment(Align.right);
                        newCoinsLabel .setAlignment(Align.right);

                        oldCoinsLabel .setText(String.format("%d", oldCoins));
                        wonCoinsLabel .setText(String.format("%d", newCoins));
                        newCoinsLabel .setText(String.format("%d", allCoins));

                        backgroundOverlay.setVisible(true);

                    }}),
                    Actions.show(),
                    ScaleTo.scaleTo(1.0f, 1.0f, 0.2f)
            ));
        } // if

    }

    //--------------------------------------------------------------------------

    private void onCardsMismatched(final Card card1, final Card card2)
    {
        // Locks the whole board for 1 s so both fronts stay visible, then turns the two cards face
        // down and restores child touches; their revealed flags stay false.
        hub.soundController.play("memoryMatchFailed");

        // block a moment
        cardGroup.setTouchable(Touchable.disabled);
        cardGroup.clearActions();
        cardGroup.addAction(Actions.sequence(
                Actions.delay(1.0f),
                Actions.run(new Runnable() { @Override public void run()
                {
                    card1.showBack();
                    card2.showBack();

                    cardGroup.setTouchable(Touchable.childrenOnly);
                }})
        ));
    }

    //--------------------------------------------------------------------------

    private void addButtonSounds()
    {
        // Only refreshes the counter text, for example "x 16" after two matches; called with
        // coinsWon at 0 from activateInput and after each match.
        counterLabel.setText(String.format("x %d", coinsWon));
    }

    //--------------------------------------------------------------------------

    private void activateInput()
    {
        // shuffle game values
        Array<Integer> values = new Array<Integer>(9);
        // Shuffles the nine values 0 to 8 and later takes the first seven, so each deck uses seven
        // of the nine front images, each twice. The method also resets coinsWon and the selection
        // and rebuilds cardGroup, the particle pool and the cards. It hides earlier win effects
        // and re-enables the next button.
        for(int i = 0; i < 9; ++i)
        {
            values.add(i);
        }
        values.shuffle();

        // Cleared so a half-made pair from the previous round cannot pair with a new card.
        firstSelectedCard = null;

        // --- ADD BUTTONS/CARDS
        {
            coinsWon = 0;

            statsImage.toFront();
            counterDescLabel.toFront();
            counterLabel.toFront();

            addButtonSounds();

            // The coin icon sits 68 scaled units left of the counter and 18% of its own height
            // lower.
            coinImage.setPosition(
                    counterLabel.getX() - SceneScaling.scaleX(68),
                    counterLabel.getY() - coinImage.getHeight() * 0.18f);
            coinImage.toFront();
            coinImage.setVisible(true);

            statsImage.setVisible(true);
        }

        //----------------------------------------------------------------------

        // cards
        {
            // Reuses the group already on the default stage if one exists, or else creates and
            // adds it; clear() then drops the previous round's card clones.
            cardGroup = findActor2("cardGroup");
            if(cardGroup == null)
            {
                cardGroup = new Group();
                cardGroup.setName("cardGroup");
                stages.get("default").stage.addActor(cardGroup);
            }
            cardGroup.clear();
            cardGroup.setVisible(true);

            //------------------------------------------------------------------

            //--- particles
            IKIParticles   particles = (IKIParticles)getActor("particles_memory_got");
            final Group root = getRootGroup();
            // The old pool releases its effects before it is replaced. The pool must exist before
            // any Card is built, because the Card constructor obtains its sparkle effect from
            // particlePool.
            if(particlePool != null)
                particlePool.releaseAll();
            particlePool = new ParticlesPool(particles, root);

            //------------------------------------------------------------------

            winResultImage          .setVisible(false);
            generalResultSubLabel   .setVisible(false);
            victoryParticles        .setVisible(false);
            confettiParticles1      .setVisible(false);
            confettiParticles2      .setVisible(false);
            confettiParticles3      .setVisible(false);

            //------------------------------------------------------------------

            assert(7 <= values.size);
            // Fourteen cards, two per value; shuffling after building scatters each pair across
            // the grid.
            cards = new Array<Card>(14);
            for(int i = 0; i < 7; ++i)
            {
                assert(i < values.size);
                final int value = values.get(i);

                Card card1 = new Card(value, stages.get("default").stage.getRoot(), cardGroup, cardCallback);
                Card card2 = new Card(value, stages.get("default").stage.getRoot(), cardGroup, cardCallback);

                cards.add(card1);
                cards.add(card2);
            }
            cards.shuffle();

            //------------------------------------------------------------------

            int id = 0;
            // Lays the shuffled cards in a 7 by 2 grid with steps of 245 and 450. Card id 9 lands
            // in column 9 % 7 = 2 and row 9 / 7 = 1, at x 490, y 450. Front and back share one
            // spot, so flipping swaps them in place.
            for(Card card : cards)
            {
                card.frontImage.setScale(1.0f);
                card.backImage .setScale(1.0f);

                float x = 245.0f * ((float)(id % 7));      // spread over 7 columns
                float y = 450.0f * ((float)(id / 7));      // spread over 2 rows

                card.frontImage.setPosition(x, y);
                card.backImage .setPosition(x, y);

                ++id;
            }

            //------------------------------------------------------------------

            cardGroup.setPosition(SceneScaling.scaleX(112), SceneScaling.scaleY(150));
            cardGroup.setTouchable(Touchable.childrenOnly);

            // Undoes the lock set when a previous round was won.
            nextButton.setTouchable(Touchable.enabled);

            //------------------------------------------------------------------

            // description text
            descLabel.setX(960 - descLabel.getPrefWidth() * 0.5f);
            // Blinks the description three times and fades it after 2 s. When dispose2 is the
            // caller, it clears this sequence and starts one with a 6 s hold.
            descLabel.toFront();
            descLabel.clearActions();
            descLabel.setVisible(false);
            descLabel.getColor().a = 1.0f;
            descLabel.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.fadeOut(0.2f),
                    Actions.fadeIn(0.2f),
                    Actions.fadeOut(0.2f),
                    Actions.fadeIn(0.2f),
                    Actions.fadeOut(0.2f),
                    Actions.fadeIn(0.2f),
                    Actions.delay(2.0f),
                    Actions.fadeOut(1.0f),
                    Actions.hide()
            ));

            //------------------------------------------------------------------

            coinsWindow.setVisible(false);

            // Raised above the cards; dispose2 makes it untouchable, so it does not catch card
            // clicks.
            bgParticles.toFront();

        } // cards particles
    }

    //--------------------------------------------------------------------------

    private void goToNextScene()
    {
        // Fails the assertion if setNextSceneName was never called with a non-empty name.
        assert(!nextSceneName.equals(""));
        hub.mainScene.setScene(nextSceneName);
    }

    //--------------------------------------------------------------------------

    @Override public final void dispose2()
    {
        // Prepares a round in order: sound and music, hideActors, then listeners, the overlay and
        // actor references, then activateInput, then the description and countdown animations.
        // gotBonusCoinsLabel, the counters, the win actors and the particles must be fetched
        // before activateInput uses them.
        hub.soundController.stopAll();

        hub.musicController.play("BonusBg");

        //----------------------------------------------------------------------
        // hide everything
        hideActors();

        // make visible the background
        IKIImage bg = getActor("imgBg");
        bg.setVisible(true);

        // NEXT
        {
            nextButton = findActor2("btnNext");
            nextButton.setVisible(true);
            // addListenerOnce is used because dispose2 runs again on every reset, and the same
            // listener must not be attached twice.
            addListenerOnce(nextButton, nextListener);
        }

        // YOUR COINS WINDOW
        {
            IKITextButton button = findActor2("btnCloseYourCoins");
            addListenerOnce(button, closeListener);
        }

        //----------------------------------------------------------------------

        // window background
        assert(SkinRegistry.getDefaultSkin() != null);
        // A new overlay is made on each call. The new overlay gets its name first, and the search
        // by that name finds only the previous one, because the new overlay is not yet on the
        // stage.
        backgroundOverlay = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));
        backgroundOverlay.setName("windowBackgroundActor");
        {
            Actor actor = getRootGroup().findActor("windowBackgroundActor");
            if(actor != null)
                actor.remove();
        }
        getDefaultStage().addActor(backgroundOverlay);
        backgroundOverlay.setVisible(true);
        backgroundOverlay.toFront();
        backgroundOverlay.setWidth(1920);
        backgroundOverlay.setHeight(1200);
        backgroundOverlay.setPosition(0, 0);
        backgroundOverlay.setTouchable(Touchable.enabled);

        // This makes the overlay absorb touches whenever it is visible.
        addListenerOnce(backgroundOverlay, blockingListener);

        //----------------------------------------------------------------------

        // label
        descLabel       = getActor("lblGameDesc");

        // text effects
        readyImage1         = getActor("imgReady1");
        readyImage2         = getActor("imgReady2");
        readyImage3         = getActor("imgReady3");
        readyGoImage        = getActor("imgReadyGo");

        //--- window
        coinsWindow         = getActor("winYourCoins");
        oldCoinsLabel       = getActor("lblOldCoins");
        wonCoinsLabel       = getActor("lblWonCoins");
        newCoinsLabel       = getActor("lblNewCoins");

        //--- counter
        counterDescLabel    = getActor("lblCounterDesc");
        counterDescLabel    . setVisible(true);
        counterLabel        = getActor("lblCounter");
        counterLabel        . setVisible(true);

        //--
        winResultImage        = getActor("imgWinResult");
        generalResultSubLabel = getActor("lblGeneralResultSub");

        //----------------------------------------------------------------------

        // effects
        victoryParticles = getActor("particles_victory");
        victoryParticles.setLoop(false);
        victoryParticles.setVisible(false);

        confettiParticles1 = getActor("particles_confetti_1");
        confettiParticles1.setLoop(false);
        confettiParticles1.setVisible(false);

        confettiParticles2 = getActor("particles_confetti_2");
        confettiParticles2.setLoop(false);
        confettiParticles2.setVisible(false);

        confettiParticles3 = getActor("particles_confetti_3");
        confettiParticles3.setLoop(false);
        confettiParticles3.setVisible(false);

        confettiParticles1.setPosition(0, 1200);
        confettiParticles2.setPosition(0, 1200);
        confettiParticles3.setPosition(0, 1200);

        //--- counter particle
        gotBonusCoinsLabel = getActor("lblGotBonusCoins");
        gotBonusCoinsLabel.setVisible(false);

        //--- counters
        statsImage          = getActor("imgStats");
        coinImage           = getActor("imgCoin");

        //--- background particles
        bgParticles = getActor("particles_bg");
        bgParticles.setTouchable(Touchable.disabled);
        bgParticles.setActive(true);
        bgParticles.setVisible(true);

        //----------------------------------------------------------------------

        activateInput();

        // Raised again because activateInput added cardGroup after the overlay, so the overlay now
        // covers the new deck until the countdown ends.
        backgroundOverlay.toFront();
        backgroundOverlay.setVisible(true);

        //----------------------------------------------------------------------

        descLabel.setX(960 - descLabel.getPrefWidth() * 0.5f);

        // description text
        descLabel.clearActions();
        // clearActions replaces the 2 s sequence activateInput just started, so on scene setup the
        // text holds for 6 s.
        descLabel.toFront();
        descLabel.setVisible(false);
        descLabel.getColor().a = 1.0f;
        descLabel.addAction(Actions.sequence(
                Actions.show(),
                Actions.fadeOut(0.2f),
                Actions.fadeIn(0.2f),
                Actions.fadeOut(0.2f),
                Actions.fadeIn(0.2f),
                Actions.fadeOut(0.2f),
                Actions.fadeIn(0.2f),
                Actions.delay(6.0f),
                Actions.fadeOut(1.0f),
                Actions.hide()
        ));

        //----------------------------------------------------------------------

        readyImage3.toFront();
        // Raising in the order 3, 2, 1, Go leaves the Go image topmost.
        readyImage2.toFront();
        readyImage1.toFront();
        readyGoImage.toFront();

        readyImage3.clearActions();
        readyImage2.clearActions();
        readyImage1.clearActions();
        readyGoImage.clearActions();

        // Alpha is reset because a sequence stopped by clearActions can leave an image partly
        // faded.
        readyImage3.getColor().a = 1.0f;
        readyImage3.setVisible(false);
        readyImage3.setX(960.0f - readyImage3.getWidth() * 0.5f);

        readyImage2.getColor().a = 1.0f;
        readyImage2.setVisible(false);
        readyImage2.setX(960.0f - readyImage2.getWidth() * 0.5f);

        readyImage1.getColor().a = 1.0f;
        readyImage1.setVisible(false);
        readyImage1.setX(960.0f - readyImage1.getWidth() * 0.5f);

        readyGoImage.getColor().a = 1.0f;
        readyGoImage.setVisible(false);
        readyGoImage.setX(960.0f - readyGoImage.getWidth() * 0.5f);

        //----------------------------------------------------------------------

        final float textTimeShowing = 0.9f;

        // Each countdown image fades in 0.3 s, holds 0.9 s and fades out 0.3 s, 1.5 s in all, so
        // this one runs from 1.3 s to 2.8 s.
        readyImage3.addAction(Actions.sequence(
                Actions.delay(1.3f),
                Actions.alpha(0.0f),
                Actions.show(),
                Actions.fadeIn(0.3f),
                Actions.delay(textTimeShowing),
                Actions.fadeOut(0.3f),
                Actions.hide()
        ));

        // Starts as readyImage3 ends: 1.3 + 0.3 + 0.9 + 0.3 = 2.8 s.
        readyImage2.addAction(Actions.sequence(
                Actions.delay(2.7999997f),
                Actions.alpha(0.0f),
                Actions.show(),
                Actions.fadeIn(0.3f),
                Actions.delay(textTimeShowing),
                Actions.fadeOut(0.3f),
                Actions.hide()
        ));

        // Starts at 2.8 + 1.5 = 4.3 s, as readyImage2 ends.
        readyImage1.addAction(Actions.sequence(
                Actions.delay(4.3f),
                Actions.alpha(0.0f),
                Actions.show(),
                Actions.fadeIn(0.3f),
                Actions.delay(textTimeShowing),
                Actions.fadeOut(0.3f),
                Actions.hide()
        ));

        // Starts at 5.8 s, runs five 0.3 s fades and a 0.9 s hold, and hides at 8.2 s; only then
        // does the run step hide the overlay and let the cards be clicked.
        readyGoImage.addAction(Actions.sequence(
                Actions.delay(5.8f),
                Actions.alpha(0.0f),
                Actions.show(),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.delay(textTimeShowing),
                Actions.hide(),
                Actions.run(new Runnable() { @Override public void run()
                {
                    backgroundOverlay.setVisible(false);
                } })
        ));

    }

    //--------------------------------------------------------------------------

    @Override public final void prepare()
    {
        // A reset rebuilds the whole scene through dispose2, including new cards and a new
        // particle pool.
        super.prepare();
        dispose2();
    }

    //--------------------------------------------------------------------------

    @Override public void dispose()
    {
        // Releases the last round's pooled effects before the base class disposes the scene.
        if(particlePool != null)
            particlePool.releaseAll();
        super.dispose();
    }

    //--------------------------------------------------------------------------

    class Card
    {
        /**
         * Shared by both cards of a pair; it selects the front image imgCard(value + 1).
         */
        final int value;
        final Callback callback;
        /**
         * Set only by onCardsMatched; the round is won once every card has it.
         */
        boolean revealed = false;

        final IKIImage      frontImage;
        final IKIImage      backImage;
        final IKIParticles  sparkleParticles;
        final IKILabel      bonusLabel;

        /**
         * Clones the front template, for example imgCard1 for value 0, and the shared imgCardBack
         * into cardGroup, so each card owns its widgets. It also takes a sparkle effect from the
         * scene's particlePool and clones gotBonusCoinsLabel, so both must be set before
         * construction.
         */
        public Card(final int value, Group rootGroup, Group cardGroup, Callback callback)
        {
            this.value = value;
            this.callback = callback;

            // front/back images
            {
                final IKIImage frontImage_ = rootGroup.findActor(String.format("imgCard%d", value + 1));
                final IKIImage backImage_  = rootGroup.findActor("imgCardBack");

                frontImage = (IKIImage) frontImage_.cloneWidget(cardGroup);
                backImage = (IKIImage) backImage_.cloneWidget(cardGroup);

                // Every card starts face down.
                showBack();

                // Clicking the back shows the front with a 0.09 s squeeze to 90% and a 0.10 s
                // return, then hands the card to the scene's callback.
                backImage.addListener(new ClickListener()
                {
                    @Override public void clicked(InputEvent event, float x, float y)
                    {
                        frontImage.setVisible(true);
                        backImage.setVisible(false);

                        frontImage.setOrigin(Align.center);
                        frontImage.clearActions();
                        frontImage.addAction(Actions.sequence(
                                ScaleTo.scaleTo(0.9f, 0.9f, 0.09f),
                                ScaleTo.scaleTo(1.0f, 1.0f, 0.10f))
                        );

                        Card.this.callback.run(Card.this);
                    }
                });
            }

            // particles
            {
                sparkleParticles = (IKIParticles) particlePool.obtain();
                sparkleParticles.setLoop(false);
                sparkleParticles.setActive(false);
                sparkleParticles.setVisible(false);
            }

            // score
            {
                bonusLabel = (IKILabel) gotBonusCoinsLabel.cloneWidget(cardGroup);
                bonusLabel.setVisible(false);
            }
        }

        /**
         * Used at construction and after a mismatch; it does not touch revealed.
         */
        public final void showBack()
        {
            frontImage.setVisible(false);
            backImage.setVisible(true);
        }

        /**
         * Blinks the front between full and 20% alpha five times, 1.0 s at 0.10 s per step, then
         * fades it out over 0.2 s and hides it, so matched pairs leave the board.
         */
        public final void playMatchEffect()
        {
            // front image
            frontImage.addAction(Actions.sequence(
                    Actions.alpha(1.0f),
                    Actions.alpha(0.2f, 0.10f),
                    Actions.alpha(1.0f, 0.10f),
                    Actions.alpha(0.2f, 0.10f),
                    Actions.alpha(1.0f, 0.10f),
                    Actions.alpha(0.2f, 0.10f),
                    Actions.alpha(1.0f, 0.10f),
                    Actions.alpha(0.2f, 0.10f),
                    Actions.alpha(1.0f, 0.10f),
                    Actions.alpha(0.2f, 0.10f),
                    Actions.alpha(1.0f, 0.10f),
                    Actions.fadeOut(0.2f),
                    Actions.hide()
            ));

            // particles
            sparkleParticles.setPosition(
                    frontImage.getX() + frontImage.getPrefWidth(),
                    frontImage.getY() + frontImage.getPrefHeight() * 0.80f);
            // The setPosition above puts the sparkle at the front image's right edge, 80% of the
            // way up.
            sparkleParticles.toFront();
            sparkleParticles.setActive(true);
            sparkleParticles.setVisible(true);

            // score
            bonusLabel.clearActions();
            // The label starts at alpha 0 near the card's top right corner. It fades in over 0.3
            // s, holds 0.3 s and fades out over 0.2 s; those 0.8 s match its 0.8 s rise of 50
            // scaled units with pow3Out easing, after which it hides.
            bonusLabel.setVisible(false);
            bonusLabel.setColor(Color.SALMON);
            bonusLabel.toFront();
            bonusLabel.getColor().a = 0.0f;
            bonusLabel.setText(String.format("+%d", coinsPerCard));
            bonusLabel.setPosition(
                    frontImage.getX() + frontImage.getWidth()  - SceneScaling.scaleX(30.0f),
                    frontImage.getY() + frontImage.getHeight() - SceneScaling.scaleY(50.0f) );
            bonusLabel.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.parallel(
                            Actions.sequence(
                                    Actions.fadeIn(0.3f),
                                    Actions.delay(0.3f),
                                    Actions.fadeOut(0.2f) ),
                            Actions.moveBy(0, SceneScaling.scaleY(50.0f), 0.80f, Interpolation.pow3Out) ),
                    Actions.hide()
            ));
        }

    }

    //--------------------------------------------------------------------------
    
    Array<Card> cards;
}
