/*
 * Runs a three-reel slot mini-game that pays coins to the active user and then switches to a
 * configured scene. Each preparation rebuilds the scene: dispose2 looks up the widgets,
 * addButtonSounds clones the symbol images into three reels and starts a root-stage action that
 * cycles them, and activateInput resets visibility and reorders each reel. A timed ready countdown
 * keeps a full-screen overlay up until the roll begins. Tapping a reel frame calls selectSlot,
 * which records the shared cycling index for that reel; once all three are recorded it stops the
 * cycle, scores matches, credits coins and schedules the coins dialog.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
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
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.app.IKIApplicationListener;

/**
 * Widget fields are filled by dispose2 on each preparation, so listeners and helpers that use them
 * depend on the scene having been prepared first.
 */
public class SceneJackpotChallenge extends StageScene {

    public SceneJackpotChallenge(String name, IKIApplicationListener app) {
        super(name, app);
    }

    /**
     * Static, so it is shared by every instance; it must be set through setNextSceneName before
     * the player leaves, because goToNextScene passes it to the main scene switcher with only an
     * assertion as a check.
     */
    private static String nextSceneName = "";

    public static void setNextSceneName(String sceneName) {
        nextSceneName = sceneName;
    }

    /**
     * Id returned when the roll sound loop starts at the end of the countdown; selectSlot and
     * goToNextScene pass it back to stop that particular loop.
     */
    long rollSoundId;

    /**
     * A reel symbol, with the template image name to clone and two coin amounts. Scoring reads the
     * pair and triple amounts of BANANA as the base payout for every symbol, and the pair amount
     * of STAR or RAINBOW as an extra bonus; the info labels show these same numbers.
     */
    public enum SlotValue {
        BANANA("imgSlot1", 20, 30),
        STRAWBERRY("imgSlot2", 20, 30),
        PINEAPPLE("imgSlot3", 20, 30),
        WATERMELON("imgSlot4", 20, 30),
        CHERRY("imgSlot5", 20, 30),
        STAR("imgSlot6", 40, 60),
        RAINBOW("imgSlot7", 70, 100);

        SlotValue(String imageName, int pair, int triple) {
            this.imageName = imageName;
            this.pairPayout = pair;
            this.triplePayout = triple;
        }

        public final int pairPayout;
        public final int triplePayout;

        final String imageName;
    }

    /**
     * Index into the reel arrays where each reel was stopped, or -1 while it still cycles. The
     * cycle action skips a reel once its value is non-negative, and selectSlot scores only when
     * all three are non-negative.
     */
    int stoppedIndex1 = -1, stoppedIndex2 = -1, stoppedIndex3 = -1;
    /**
     * Index of the visible image in the cycle, shared by all three reels; it wraps from 11 back to
     * 0 because each reel holds 12 images.
     */
    int currentSlotIndex = 0;

    final float firstSlotX = 342;
    /**
     * One entry per reel, left to right; every image of a reel is stacked on the same spot and
     * only one is visible at a time.
     */
    final float[] slotXPositions = new float[]{342, 862, 1377};
    final float[] slotYPositions = new float[]{473, 473, 473};

    /**
     * One reel cell: a symbol value paired with its own clone of the template image, so each reel
     * can show and hide its images independently.
     */
    public class SlotImage {
        SlotImage(SlotValue value, Group sourceGroup, Group targetGroup) {
            slotValue = value;
            // Finds the template image by the value's image name in the source group and clones it
            // with cloneWidget, passing the target group; a missing template yields null here and
            // the clone call then throws.
            image = (IKIImage) ((IKIImage) sourceGroup.findActor(value.imageName)).cloneWidget(targetGroup);
        }

        public final void hide() {
            image.setVisible(false);
        }

        public final void moveTo(float posX, float posY) {
            image.setPosition(posX, posY);
        }

        IKIImage image;
        SlotValue slotValue;
    }

    protected Group slotGroup;

    /**
     * Coins credited when no two reels match.
     */
    final int consolationCoins = 10;

    /**
     * Capacity works out to (7 - 2) * 2 + 2 = 12: two copies of each of the five fruits plus one
     * STAR and one RAINBOW, which is what addButtonSounds builds.
     */
    final Array<SlotImage> reel1Slots = new Array<SlotImage>((SlotValue.values().length - 2) * 2 + 2);
    final Array<SlotImage> reel2Slots = new Array<SlotImage>((SlotValue.values().length - 2) * 2 + 2);
    final Array<SlotImage> reel3Slots = new Array<SlotImage>((SlotValue.values().length - 2) * 2 + 2);

    /**
     * Reels in creation order: indices 0 to 9 hold each fruit twice in enum order, 10 holds STAR
     * and 11 RAINBOW. activateInput rebuilds the playable reels from these fixed positions.
     */
    final Array<SlotImage> reel1Backup = new Array<SlotImage>((SlotValue.values().length - 2) * 2 + 2);
    final Array<SlotImage> reel2Backup = new Array<SlotImage>((SlotValue.values().length - 2) * 2 + 2);
    final Array<SlotImage> reel3Backup = new Array<SlotImage>((SlotValue.values().length - 2) * 2 + 2);

    IKILabel gameDescLabel;

    Actor shadow1, shadow2, shadow3;

    IKIImage slotSelect1, slotSelect2, slotSelect3;
    Actor slotSelectBg1, slotSelectBg2, slotSelectBg3;

    IKIParticles bubbleParticles1, bubbleParticles2, bubbleParticles3;

    IKIParticles victoryParticles, confetti1Particles, confetti2Particles, confetti3Particles;

    IKILabel infoLabel1, infoLabel2, infoLabel3;
    IKILabel infoLabel4, infoLabel5;

    /**
     * bonus1Image marks a STAR bonus and bonus2Image a RAINBOW bonus; the compensation image and
     * label mark the consolation coins after a loss.
     */
    IKIImage bonus1Image, bonus2Image, bonusCompensationImage;
    IKILabel bonusCompensationLabel;

    Actor infoBonusActor1, infoBonusActor2;

    /**
     * Dialog showing the balance before, the amount won and the balance after; its close button
     * saves the user and leaves.
     */
    IKIWindow coinsWindow;
    IKILabel oldCoinsLabel, wonCoinsLabel, newCoinsLabel;
    IKIImageButton nextButton;

    /**
     * Full-screen actor built in dispose2; it blocks input during the countdown and behind the
     * coins dialog.
     */
    Actor overlayActor;

    protected IKIImage readyImage1, readyImage2, readyImage3;

    IKIImage winResultImage, lostResultImage;
    IKILabel resultSubLabel;

    /**
     * Leaves the scene directly; unlike closeCoinsListener it does not call save.
     */
    final InputListener nextClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            goToNextScene();
        }
    };

    final InputListener closeCoinsListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Saves the user before leaving the scene; the coins were already added in
            // selectSlot.
            hub.userManager.save();
            goToNextScene();
        }
    };

    /**
     * Sets bonusCoins to the BANANA amount for the match count times that count, whatever symbol
     * matched: a pair gives 20 * 2 = 40 and a triple 30 * 3 = 90. For STAR or RAINBOW it also sets
     * specialBonusCoins to that symbol's pair amount, 40 or 70; for other symbols it leaves that
     * field untouched, so callers must clear it first, as selectSlot does.
     */
    private void applyMatchPayout(SlotValue slotValue, int matches) {
        bonusCoins = (matches == 2 ?
                SlotValue.BANANA.pairPayout :
                SlotValue.BANANA.triplePayout) * matches;

        if (SlotValue.STAR == slotValue) {
            specialBonusCoins = SlotValue.STAR.pairPayout;
        } else if (SlotValue.RAINBOW == slotValue) {
            specialBonusCoins = SlotValue.RAINBOW.pairPayout;
        }
    }

    // stops the given reel (1..3); once all three are stopped the result is evaluated
    private void selectSlot(int row) {
        // The bubble sound and the particles play on every stop, including the third one that
        // triggers scoring; a row outside 1 to 3 records nothing but still plays the sound.
        hub.soundController.play("jackpotBubbles");

        if (row == 1) {
            stoppedIndex1 = currentSlotIndex;
            bubbleParticles1.setActive(true);
            bubbleParticles1.setVisible(true);
        } else if (row == 2) {
            stoppedIndex2 = currentSlotIndex;
            bubbleParticles2.setActive(true);
            bubbleParticles2.setVisible(true);
        } else if (row == 3) {
            stoppedIndex3 = currentSlotIndex;
            bubbleParticles3.setActive(true);
            bubbleParticles3.setVisible(true);
        }

        // Reached when the third reel stops; each frame disables its own touch before calling, so
        // in a round this branch normally runs once.
        if (stoppedIndex1 >= 0 && stoppedIndex2 >= 0 && stoppedIndex3 >= 0) {
            hub.soundController.stop("jackpotRoll", rollSoundId);

            // Clearing the root actions ends the cycle started in addButtonSounds, which freezes
            // the last shown image on each reel.
            Group root = stages.get("default").stage.getRoot();
            root.clearActions();

            assert (stoppedIndex1 >= 0);
            assert (stoppedIndex2 >= 0);
            assert (stoppedIndex3 >= 0);

            // Totals and match flags are reset first because applyMatchPayout only sets
            // specialBonusCoins for STAR and RAINBOW.
            bonusCoins = specialBonusCoins = 0;
            reel3Matched = reel2Matched = reel1Matched = false;

            int matches = 0;

            // A triple is tested before any pair, and without a triple at most one pair can exist
            // among three reels. Example: reels showing CHERRY, STAR, CHERRY fail the first two
            // tests and score as a pair of reels 1 and 3, paying 40 base coins and no special
            // bonus.
            if (reel1Slots.get(stoppedIndex1).slotValue == reel2Slots.get(stoppedIndex2).slotValue &&
                    reel1Slots.get(stoppedIndex1).slotValue == reel3Slots.get(stoppedIndex3).slotValue) {
                reel3Matched = reel2Matched = reel1Matched = true;
                applyMatchPayout(reel1Slots.get(stoppedIndex1).slotValue, 3);
                matches = 3;
            } else if (reel1Slots.get(stoppedIndex1).slotValue == reel2Slots.get(stoppedIndex2).slotValue) {
                reel3Matched = false;
                reel2Matched = reel1Matched = true;
                applyMatchPayout(reel1Slots.get(stoppedIndex1).slotValue, 2);
                matches = 2;
            } else if (reel1Slots.get(stoppedIndex1).slotValue == reel3Slots.get(stoppedIndex3).slotValue) {
                reel2Matched = false;
                reel3Matched = reel1Matched = true;
                applyMatchPayout(reel1Slots.get(stoppedIndex1).slotValue, 2);
                matches = 2;
            } else if (reel2Slots.get(stoppedIndex2).slotValue == reel3Slots.get(stoppedIndex3).slotValue) {
                reel1Matched = false;
                reel3Matched = reel2Matched = true;
                applyMatchPayout(reel2Slots.get(stoppedIndex2).slotValue, 2);
                matches = 2;
            }

            // No match: the consolation amount goes into specialBonusCoins while bonusCoins stays
            // 0, so the player is credited 10 coins.
            if (matches == 0) {
                specialBonusCoins = consolationCoins;

                Gdx.app.log("JACKPOT", "Player lost. Zero matches");

                // Hidden while it is resized and placed, so it never shows at a stale size. It is
                // centred by subtracting half its preferred width from 960, the middle of the
                // 1920-wide area the overlay covers, then starts at scaled height 980 and bounces
                // down 80 units over 0.7 seconds.
                lostResultImage.setVisible(false);
                lostResultImage.autosize();
                lostResultImage.setPosition(960 - lostResultImage.getPrefWidth() * 0.5f, SceneScaling.scaleY(980));
                lostResultImage.setVisible(true);
                lostResultImage.clearActions();
                lostResultImage.addAction(Actions.sequence(Actions.moveBy(0, -80, 0.7f, Interpolation.bounceOut)));

                resultSubLabel.setText(MessageBase.getMessage(70));
                resultSubLabel.autosize();
                resultSubLabel.setAlignment(Align.left);
                resultSubLabel.setX(960 - resultSubLabel.getPrefWidth() * 0.5f);
                // Reads the image's starting Y before the bounce action has run, so the subtitle
                // sits 140 scaled units below that start position.
                resultSubLabel.setY(lostResultImage.getY() - SceneScaling.scaleY(140));
                resultSubLabel.setVisible(true);

                // bonus compensation image and label
                bonusCompensationImage.setPosition(SceneScaling.scaleX(560), resultSubLabel.getY() - bonusCompensationImage.getHeight() + SceneScaling.scaleY(20));
                bonusCompensationImage.clearActions();
                bonusCompensationImage.getColor().a = 1.0f;
                bonusCompensationImage.setOrigin(Align.center);
                bonusCompensationImage.addAction(Actions.sequence(Actions.delay(1.5f), ScaleTo.scaleTo(0.8f, 0.8f), Actions.show(), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        hub.soundController.play("jackpotConsolation");
                    }
                }), ScaleTo.scaleTo(1, 1, 0.3f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f)));

                // The text is a literal +10, the same as consolationCoins. The label starts
                // transparent and fades in over 1 second after a 2 second delay, while the image
                // is finishing its blink.
                bonusCompensationLabel.setText(String.format("+%d", 10));
                bonusCompensationLabel.setAlignment(Align.left);
                bonusCompensationLabel.autosize();
                bonusCompensationLabel.setPosition(bonusCompensationImage.getX() + bonusCompensationImage.getWidth() + SceneScaling.scaleX(10), bonusCompensationImage.getY() + SceneScaling.scaleY(18));
                bonusCompensationLabel.clearActions();
                bonusCompensationLabel.getColor().a = 0.f;
                bonusCompensationLabel.addAction(Actions.sequence(Actions.delay(2.f), Actions.show(), Actions.fadeIn(1)));

                hub.soundController.play("jackpotLoss");
            } else {
                Gdx.app.log("JACKPOT", "Victory. Matches: " + matches);

                // top image
                winResultImage.setPosition(960 - winResultImage.getPrefWidth() * 0.5f, SceneScaling.scaleY(790));
                winResultImage.toFront();
                winResultImage.setVisible(false);

                winResultImage.setOrigin(Align.center);
                winResultImage.getColor().a = 1.0f;
                winResultImage.clearActions();
                winResultImage.addAction(Actions.sequence(ScaleTo.scaleTo(0.8f, 0.8f), Actions.show(), ScaleTo.scaleTo(1, 1, 0.3f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f)));

                // special star combination
                if (specialBonusCoins == SlotValue.STAR.pairPayout) {
                    bonus1Image.setVisible(true);
                } else if (specialBonusCoins == SlotValue.RAINBOW.pairPayout) {
                    bonus2Image.setVisible(true);
                }

                // substitle label
                if (bonus1Image.isVisible()) {
                    resultSubLabel.setText(String.format(MessageBase.getMessage(72) + MessageBase.getMessage(147), matches, bonusCoins, specialBonusCoins));
                } else if (bonus2Image.isVisible()) {
                    resultSubLabel.setText(String.format(MessageBase.getMessage(72) + MessageBase.getMessage(147), matches, bonusCoins, specialBonusCoins));
                } else {
                    resultSubLabel.setText(String.format(MessageBase.getMessage(72), matches, bonusCoins));
                }

                resultSubLabel.autosize();
                resultSubLabel.setAlignment(Align.left);
                resultSubLabel.setX(960 - resultSubLabel.getPrefWidth() * 0.5f);
                // Sits 40 scaled units below the result image; its action keeps it hidden for 1.5
                // seconds, then shows it and blinks it.
                resultSubLabel.setY(winResultImage.getY() - SceneScaling.scaleY(40));
                resultSubLabel.getColor().a = 1;
                resultSubLabel.clearActions();
                resultSubLabel.addAction(Actions.sequence(Actions.delay(1.5f), Actions.alpha(1), Actions.show(), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f)));

                // special effects
                if (bonus1Image.isVisible()) {
                    // Placed near the right end of the subtitle using its laid-out width, then
                    // hidden again so its action brings it in after 1.5 seconds, dropping 15 units
                    // while fading in over 0.3 seconds.
                    bonus1Image.setPosition(
                            resultSubLabel.getX() + resultSubLabel.getWidth() - SceneScaling.scaleX(170),
                            resultSubLabel.getY() - SceneScaling.scaleY(25));
                    bonus1Image.clearActions();
                    bonus1Image.setVisible(false);
                    bonus1Image.addAction(Actions.sequence(Actions.delay(1.5f), Actions.alpha(0), Actions.moveBy(0, 15), Actions.show(), Actions.parallel(Actions.moveBy(0, -15, 0.3f), Actions.fadeIn(0.3f))));
                } else if (bonus2Image.isVisible()) {
                    bonus2Image.setPosition(
                            resultSubLabel.getX() + resultSubLabel.getWidth() - SceneScaling.scaleX(170),
                            resultSubLabel.getY() - SceneScaling.scaleY(25));
                    bonus2Image.clearActions();
                    bonus2Image.setVisible(false);
                    bonus2Image.addAction(Actions.sequence(Actions.delay(1.5f), Actions.alpha(0), Actions.moveBy(0, 15), Actions.show(), Actions.parallel(Actions.moveBy(0, -15, 0.3f), Actions.fadeIn(0.3f))));
                }

                // Hidden while moved so the burst does not appear at its old spot; it is centred
                // just above the result image, while the confetti keeps the positions set in
                // dispose2.
                victoryParticles.setVisible(false);
                victoryParticles.setPosition(960, winResultImage.getY() + SceneScaling.scaleY(94));
                victoryParticles.setActive(true);
                victoryParticles.setVisible(true);
                confetti1Particles.setActive(true);
                confetti1Particles.setVisible(true);
                confetti2Particles.setActive(true);
                confetti2Particles.setVisible(true);
                confetti3Particles.setActive(true);
                confetti3Particles.setVisible(true);

                // Each matched reel's frame blinks with 0.2 second fades until activateInput
                // clears its actions at the next preparation.
                if (reel1Matched) {
                    slotSelect1.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.2f), Actions.fadeOut(0.2f))));
                }
                if (reel2Matched) {
                    slotSelect2.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.2f), Actions.fadeOut(0.2f))));
                }
                if (reel3Matched) {
                    slotSelect3.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.2f), Actions.fadeOut(0.2f))));
                }

                // The background music stops so the win sound plays alone; on a loss the music
                // keeps playing.
                hub.musicController.stop();
                hub.soundController.play("BonusWin");
            }

            // Disabled once scoring runs, so from here the player leaves through the coins dialog,
            // whose close button saves the user; activateInput enables it again.
            nextButton.setTouchable(Touchable.disabled);

            // your coins dialog
            User user = (User) hub.userManager.getActiveUser();
            // Coins are credited here at scoring time, before the dialog appears; the labels show
            // the old balance, the amount won and their sum. Example: 200 coins and a pair of STAR
            // symbols give 40 base plus 40 special, so the labels read 200, 80 and 280.
            int oldCoins = user.getCoins();
            int wonCoins = bonusCoins + specialBonusCoins;
            user.addCoins(wonCoins);
            oldCoinsLabel.setWidth(300);
            wonCoinsLabel.setWidth(300);
            newCoinsLabel.setWidth(300);
            oldCoinsLabel.setAlignment(Align.right);
            wonCoinsLabel.setAlignment(Align.right);
            newCoinsLabel.setAlignment(Align.right);
            oldCoinsLabel.setText(String.format("%d", oldCoins));
            wonCoinsLabel.setText(String.format("%d", wonCoins));
            newCoinsLabel.setText(String.format("%d", oldCoins + wonCoins));

            // The modal dialog is centred at height 600 and appears after a 5 second delay, which
            // leaves time for the result animations. At that moment the overlay is made visible
            // behind the window to block the reels, and the window scales from 0.3 to full size in
            // 0.2 seconds.
            coinsWindow.clearActions();
            coinsWindow.setVisible(false);
            overlayActor.setVisible(false);
            coinsWindow.toFront();
            coinsWindow.setPosition(960 - coinsWindow.getPrefWidth() * 0.5f, 600 - coinsWindow.getPrefHeight() * 0.5f);
            coinsWindow.setOrigin(Align.center);
            coinsWindow.setModal(true);
            coinsWindow.addAction(Actions.sequence(Actions.delay(5.f), ScaleTo.scaleTo(0.3f, 0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            overlayActor.setVisible(true);
                        }
                    }),
                    Actions.show(), ScaleTo.scaleTo(1, 1, 0.2f)));
        }
    }

    /**
     * Each frame listener disables its own frame before stopping the reel, so a reel cannot be
     * stopped twice in one round.
     */
    final InputListener slotSelect1Listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            slotSelect1.setTouchable(Touchable.disabled);
            selectSlot(1);
        }
    };
    final InputListener slotSelect2Listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            slotSelect2.setTouchable(Touchable.disabled);
            selectSlot(2);
        }
    };
    final InputListener slotSelect3Listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            slotSelect3.setTouchable(Touchable.disabled);
            selectSlot(3);
        }
    };
    /**
     * Attached to the full-screen overlay; returning true claims the touch, so while the overlay
     * is shown, taps on it do nothing and do not reach the widgets beneath.
     */
    final InputListener overlayTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }
    };

    /**
     * Builds the three reels and starts their cycling. It needs slotSelect1 to slotSelect3 to be
     * looked up already, because the bubble particles are placed using their sizes. The indices
     * are reset to -1 first so the new cycle treats every reel as spinning.
     */
    private void addButtonSounds() {
        stoppedIndex1 = stoppedIndex2 = stoppedIndex3 = -1;

        // The slot group is reused if present and then cleared, so clones from an earlier
        // preparation are removed before new ones are added.
        slotGroup = (Group) findActor2("slotGroup");
        if (slotGroup == null) {
            slotGroup = new Group();
            slotGroup.setName("slotGroup");
            stages.get("default").stage.addActor(slotGroup);
        }
        slotGroup.clear();
        slotGroup.setVisible(true);

        Group root = stages.get("default").stage.getRoot();

        reel1Slots.clear();
        reel2Slots.clear();
        reel3Slots.clear();

        reel1Backup.clear();
        reel2Backup.clear();
        reel3Backup.clear();

        // Two of each fruit and then one STAR and one RAINBOW, in enum order; activateInput reads
        // these exact positions back from the backup arrays.
        reel1Slots.add(new SlotImage(SlotValue.BANANA, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.BANANA, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.STRAWBERRY, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.STRAWBERRY, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.PINEAPPLE, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.PINEAPPLE, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.WATERMELON, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.WATERMELON, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.CHERRY, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.CHERRY, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.STAR, root, slotGroup));
        reel1Slots.add(new SlotImage(SlotValue.RAINBOW, root, slotGroup));

        // Reels 2 and 3 get their own clones, with the same value sequence as reel 1.
        for (int i = 0; i < reel1Slots.size; ++i) {
            reel2Slots.add(new SlotImage(reel1Slots.get(i).slotValue, root, slotGroup));
            reel3Slots.add(new SlotImage(reel1Slots.get(i).slotValue, root, slotGroup));
        }

        for (int i = 0; i < reel1Slots.size; ++i) {
            reel1Backup.add(reel1Slots.get(i));
            reel2Backup.add(reel2Slots.get(i));
            reel3Backup.add(reel3Slots.get(i));
        }

        // All images of a reel sit on the same spot and start hidden; the cycle shows one at a
        // time.
        for (int i = 0; i < reel1Slots.size; ++i) {
            reel1Slots.get(i).moveTo(slotXPositions[0], slotYPositions[0]);
            reel1Slots.get(i).hide();
            reel2Slots.get(i).moveTo(slotXPositions[1], slotYPositions[1]);
            reel2Slots.get(i).hide();
            reel3Slots.get(i).moveTo(slotXPositions[2], slotYPositions[2]);
            reel3Slots.get(i).hide();
        }

        bubbleParticles1 = (IKIParticles) getActor("particlesBubble1");
        bubbleParticles2 = (IKIParticles) getActor("particlesBubble2");
        bubbleParticles3 = (IKIParticles) getActor("particlesBubble3");

        // Each burst is centred on its reel using the frame's size and then shifted 120 units left
        // and 130 down.
        bubbleParticles1.setPosition(slotXPositions[0] + slotSelect1.getWidth() * 0.5f - 120,
                slotYPositions[0] + slotSelect1.getHeight() * 0.5f - 130);
        bubbleParticles2.setPosition(slotXPositions[1] + slotSelect2.getWidth() * 0.5f - 120,
                slotYPositions[1] + slotSelect2.getHeight() * 0.5f - 130);
        bubbleParticles3.setPosition(slotXPositions[2] + slotSelect3.getWidth() * 0.5f - 120,
                slotYPositions[2] + slotSelect3.getHeight() * 0.5f - 130);

        // Non-looping, so each burst plays once when selectSlot activates it.
        bubbleParticles1.setLoop(false);
        bubbleParticles2.setLoop(false);
        bubbleParticles3.setLoop(false);

        slotSelect1.toFront();
        slotSelect2.toFront();
        slotSelect3.toFront();

        // Every 0.07 seconds the action hides the current image on each spinning reel, advances
        // the shared index with wrap-around and shows the new image. A stopped reel is skipped, so
        // its last shown image, the one at its stopped index, stays up. Example: from index 11 the
        // next tick goes to 0. selectSlot clears this action once all reels stop.
        root.clearActions();
        root.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (stoppedIndex1 == -1) {
                    reel1Slots.get(currentSlotIndex).image.setVisible(false);
                }
                if (stoppedIndex2 == -1) {
                    reel2Slots.get(currentSlotIndex).image.setVisible(false);
                }
                if (stoppedIndex3 == -1) {
                    reel3Slots.get(currentSlotIndex).image.setVisible(false);
                }

                ++currentSlotIndex;

                if (currentSlotIndex >= reel1Slots.size) {
                    currentSlotIndex = 0;
                }

                if (stoppedIndex1 == -1) {
                    reel1Slots.get(currentSlotIndex).image.setVisible(true);
                }
                if (stoppedIndex2 == -1) {
                    reel2Slots.get(currentSlotIndex).image.setVisible(true);
                }
                if (stoppedIndex3 == -1) {
                    reel3Slots.get(currentSlotIndex).image.setVisible(true);
                }
            }
        }), Actions.delay(0.07f)))));
    }

    protected IKIImage readyGoImage;

    /**
     * Set by selectSlot to mark which reels took part in a match; they decide which frames blink.
     */
    private boolean reel1Matched = false;
    private boolean reel2Matched = false;
    private boolean reel3Matched = false;

    /**
     * Base payout from the match count, and the extra amount, which is either the STAR or RAINBOW
     * bonus or the consolation; their sum is credited.
     */
    private int bonusCoins = 0;
    private int specialBonusCoins = 0;

    /**
     * Resets the round. It restores touch, opacity and visibility of the frames, hides every
     * result widget and the info widgets (the countdown fades the info back in), and rebuilds the
     * reel order from the backup arrays. It expects the backups to hold 12 items in the order
     * addButtonSounds builds.
     */
    private void activateInput() {
        nextButton.setTouchable(Touchable.enabled);
        coinsWindow.setVisible(false);

        // Clearing actions ends the endless blink a matched frame got in the last round; alpha
        // goes back to 1 because that blink can stop part way.
        slotSelect1.clearActions();
        slotSelect1.getColor().a = 1;
        slotSelect2.clearActions();
        slotSelect2.getColor().a = 1;
        slotSelect3.clearActions();
        slotSelect3.getColor().a = 1;

        slotSelect1.setTouchable(Touchable.enabled);
        slotSelect2.setTouchable(Touchable.enabled);
        slotSelect3.setTouchable(Touchable.enabled);
        slotSelect1.setVisible(true);
        slotSelect2.setVisible(true);
        slotSelect3.setVisible(true);

        infoBonusActor1.setVisible(false);
        infoBonusActor2.setVisible(false);
        infoLabel1.setVisible(false);
        infoLabel1.setVisible(false);
        infoLabel2.setVisible(false);
        infoLabel3.setVisible(false);
        infoLabel4.setVisible(false);
        infoLabel5.setVisible(false);

        winResultImage.setVisible(false);
        lostResultImage.setVisible(false);
        resultSubLabel.setVisible(false);
        bonus1Image.setVisible(false);
        bonus2Image.setVisible(false);
        bonusCompensationImage.setVisible(false);
        bonusCompensationLabel.setVisible(false);

        victoryParticles.setVisible(false);
        confetti1Particles.setVisible(false);
        confetti2Particles.setVisible(false);
        confetti3Particles.setVisible(false);

        // Rebuilds each reel as one of each fruit in shuffled order, then STAR, then the second
        // copy of each fruit in enum order, then RAINBOW. With size 12 the first loop takes backup
        // indices 0, 2, 4, 6 and 8, the second takes 1, 3, 5, 7 and 9, and indices 10 and 11 are
        // STAR and RAINBOW. Each reel is shuffled independently.
        int size = reel1Slots.size;

        reel1Slots.clear();
        reel2Slots.clear();
        reel3Slots.clear();

        for (int i = 0; i < size - 2; i += 2) {
            reel1Slots.add(reel1Backup.get(i));
            reel2Slots.add(reel2Backup.get(i));
            reel3Slots.add(reel3Backup.get(i));
        }

        reel1Slots.shuffle();
        reel2Slots.shuffle();
        reel3Slots.shuffle();

        reel1Slots.add(reel1Backup.get(10));
        reel2Slots.add(reel2Backup.get(10));
        reel3Slots.add(reel3Backup.get(10));

        for (int i = 1; i < size - 2; i += 2) {
            reel1Slots.add(reel1Backup.get(i));
            reel2Slots.add(reel2Backup.get(i));
            reel3Slots.add(reel3Backup.get(i));
        }

        reel1Slots.add(reel1Backup.get(11));
        reel2Slots.add(reel2Backup.get(11));
        reel3Slots.add(reel3Backup.get(11));
    }

    /**
     * Stops the roll loop, which is still playing if the player leaves before stopping all reels,
     * then switches scenes using the static name.
     */
    private void goToNextScene() {
        hub.soundController.stop("jackpotRoll", rollSoundId);
        assert (!nextSceneName.equals(""));
        hub.mainScene.setScene(nextSceneName);
    }

    /**
     * Called from prepare. It looks up and shows the widgets the game uses, wires the listeners,
     * adds a fresh input overlay, builds the reels, resets the round and schedules the intro
     * countdown. The lookups must come before addButtonSounds and activateInput, which use these
     * widgets.
     */
    @Override
    public final void dispose2() {
        hideActors();
        Actor background = getActor("imgBg");
        background.setVisible(true);

        // shadows
        shadow1 = getActor("imgShadow1");
        shadow2 = getActor("imgShadow2");
        shadow3 = getActor("imgShadow3");

        shadow1.setVisible(true);
        shadow2.setVisible(true);
        shadow3.setVisible(true);

        // slot select widget
        slotSelect1 = (IKIImage) getActor("imgSlotSelect1");
        slotSelect2 = (IKIImage) getActor("imgSlotSelect2");
        slotSelect3 = (IKIImage) getActor("imgSlotSelect3");

        slotSelect1.setVisible(true);
        slotSelect2.setVisible(true);
        slotSelect3.setVisible(true);

        // select effect bg
        slotSelectBg1 = getActor("imgSlotSelectBg1");
        slotSelectBg2 = getActor("imgSlotSelectBg2");
        slotSelectBg3 = getActor("imgSlotSelectBg3");

        slotSelectBg1.setVisible(true);
        slotSelectBg2.setVisible(true);
        slotSelectBg3.setVisible(true);

        // bubble effect
        Actor particles1 = getActor("IKIParticles1");
        Actor particles2 = getActor("IKIParticles2");
        Actor particles3 = getActor("IKIParticles3");

        particles1.setVisible(true);
        particles2.setVisible(true);
        particles3.setVisible(true);

        // bg decorative candle effect
        getActor("particles_candle1").setVisible(true);
        getActor("particles_candle2").setVisible(true);

        // top images
        winResultImage = (IKIImage) getActor("imgWinResult");
        lostResultImage = (IKIImage) getActor("imgLostResult");

        resultSubLabel = (IKILabel) getActor("lblGeneralResultSub");

        bonus1Image = (IKIImage) getActor("imgBonus1");
        bonus2Image = (IKIImage) getActor("imgBonus2");

        bonusCompensationImage = (IKIImage) getActor("imgBonusCompensation");
        bonusCompensationLabel = (IKILabel) getActor("lblBonusCompensation");

        // victory particle effects
        victoryParticles = (IKIParticles) getActor("particles_victory");
        // Victory and confetti effects are non-looping and start hidden; selectSlot activates them
        // on a win.
        victoryParticles.setLoop(false);
        victoryParticles.setVisible(false);

        // confetti particle effects
        confetti1Particles = (IKIParticles) getActor("particles_confetti_1");
        confetti1Particles.setLoop(false);
        confetti1Particles.setVisible(false);
        confetti2Particles = (IKIParticles) getActor("particles_confetti_2");
        confetti2Particles.setLoop(false);
        confetti2Particles.setVisible(false);
        confetti3Particles = (IKIParticles) getActor("particles_confetti_3");
        confetti3Particles.setLoop(false);
        confetti3Particles.setVisible(false);

        // Confetti starts at x 0 and height 1200, the top of the area the overlay covers.
        confetti1Particles.setPosition(0, 1200);
        confetti2Particles.setPosition(0, 1200);
        confetti3Particles.setPosition(0, 1200);

        // next button
        nextButton = (IKIImageButton) findActor2("btnNext");
        nextButton.setVisible(true);
        addListenerOnce(nextButton, nextClickListener);

        // close button for coins dialog
        IKITextButton closeButton = (IKITextButton) findActor2("btnCloseYourCoins");
        addListenerOnce(closeButton, closeCoinsListener);

        // reorder widgets
        slotSelectBg1.toBack();
        slotSelectBg2.toBack();
        slotSelectBg3.toBack();
        shadow1.toBack();
        shadow2.toBack();
        shadow3.toBack();
        background.toBack();

        slotSelect1.toFront();
        slotSelect2.toFront();
        slotSelect3.toFront();

        // slot listeners
        slotSelect1.setVisible(true);
        addListenerOnce(slotSelect1, slotSelect1Listener);
        slotSelect2.setVisible(true);
        addListenerOnce(slotSelect2, slotSelect2Listener);
        slotSelect3.setVisible(true);
        addListenerOnce(slotSelect3, slotSelect3Listener);

        // info
        infoBonusActor1 = getActor("imgInfoBonus1");
        infoBonusActor2 = getActor("imgInfoBonus2");

        infoLabel1 = (IKILabel) getActor("lblInfo1");
        infoLabel2 = (IKILabel) getActor("lblInfo2");
        infoLabel3 = (IKILabel) getActor("lblInfo3");
        infoLabel4 = (IKILabel) getActor("lblInfo4");
        infoLabel5 = (IKILabel) getActor("lblInfo5");

        // The info texts show the base totals, 20 * 2 = 40 for a pair and 30 * 3 = 90 for a triple
        // as in applyMatchPayout, plus the STAR and RAINBOW bonuses of 40 and 70. activateInput
        // hides these widgets again, and they fade in when the countdown ends.
        infoBonusActor1.setVisible(true);
        infoBonusActor2.setVisible(true);
        infoLabel1.setText(String.format(MessageBase.getMessage(67), SlotValue.BANANA.pairPayout * 2));
        infoLabel1.setVisible(true);
        infoLabel2.setText(String.format(MessageBase.getMessage(68), SlotValue.BANANA.triplePayout * 3));
        infoLabel2.setVisible(true);
        infoLabel3.setVisible(true);
        infoLabel4.setText(String.format("+%d", SlotValue.STAR.pairPayout));
        infoLabel4.setVisible(true);
        infoLabel5.setText(String.format("+%d", SlotValue.RAINBOW.pairPayout));
        infoLabel5.setVisible(true);

        // input_overlay
        assert (SkinRegistry.getDefaultSkin() != null);
        // Built from the white region of the default skin and sized below to cover the whole 1920
        // by 1200 area; while visible it keeps the player from stopping reels during the
        // countdown.
        overlayActor = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));

        overlayActor.setName("windowBackgroundActor");
        // An overlay left from an earlier dispose2 is removed by name, so that a reset does not
        // stack overlays.
        Actor existingWindowBackground = getRootGroup().findActor("windowBackgroundActor");
        if (existingWindowBackground != null) {
            existingWindowBackground.remove();
        }
        getDefaultStage().addActor(overlayActor);
        overlayActor.setVisible(true);
        overlayActor.toFront();
        overlayActor.setWidth(1920);
        overlayActor.setHeight(1200);
        overlayActor.setPosition(0, 0);
        overlayActor.setTouchable(Touchable.enabled);
        addListenerOnce(overlayActor, overlayTouchListener);

        gameDescLabel = (IKILabel) getActor("lblGameDesc");

        /**
         * ready, go widgets
         */
        readyImage1 = (IKIImage) getActor("imgReady1");
        readyImage2 = (IKIImage) getActor("imgReady2");
        readyImage3 = (IKIImage) getActor("imgReady3");
        readyGoImage = (IKIImage) getActor("imgReadyGo");

        // your coins dialog
        coinsWindow = (IKIWindow) getActor("winYourCoins");
        oldCoinsLabel = (IKILabel) getActor("lblOldCoins");
        wonCoinsLabel = (IKILabel) getActor("lblWonCoins");
        newCoinsLabel = (IKILabel) getActor("lblNewCoins");

        // bulle effect slots
        addButtonSounds();

        // Must follow addButtonSounds, because it reorders the reels that method fills and hides
        // widgets looked up above; the reel cycle started there keeps running behind the overlay
        // through the countdown.
        activateInput();

        // Raised after the reels and frames were brought forward so that it covers them; the
        // description and countdown images raised later sit above it.
        overlayActor.toFront();
        overlayActor.setVisible(true);

        // description label
        gameDescLabel.setX(960 - gameDescLabel.getPrefWidth() * 0.5f);
        gameDescLabel.clearActions();
        gameDescLabel.toFront();
        gameDescLabel.setVisible(false);
        gameDescLabel.getColor().a = 1.f;
        gameDescLabel.addAction(Actions.sequence(
                Actions.show(),
                Actions.fadeOut(0.2f), Actions.fadeIn(0.2f),
                Actions.fadeOut(0.2f), Actions.fadeIn(0.2f),
                Actions.fadeOut(0.2f), Actions.fadeIn(0.2f),
                Actions.delay(6.f),
                Actions.fadeOut(1f),
                Actions.hide()));

        readyImage3.toFront();
        readyImage2.toFront();
        readyImage1.toFront();
        readyGoImage.toFront();

        readyImage3.clearActions();
        readyImage2.clearActions();
        readyImage1.clearActions();
        readyGoImage.clearActions();

        // Countdown timing: image 3 starts at 1.3 seconds, image 2 at about 2.8 and image 1 at
        // 4.3. Each fades in over 0.3, holds for 0.9 and fades out over 0.3, so each is gone 1.5
        // seconds after it starts, just as the next appears; the go image starts at 5.8 seconds.
        final float readySpeed = 0.3f;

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

        readyImage3.addAction(Actions.sequence(
                Actions.delay(1.3f),
                Actions.alpha(0),
                Actions.show(),
                Actions.fadeIn(readySpeed),
                Actions.delay(0.9f),
                Actions.fadeOut(readySpeed),
                Actions.hide()));
        readyImage2.addAction(Actions.sequence(
                Actions.delay(2.7999997f),
                Actions.alpha(0),
                Actions.show(),
                Actions.fadeIn(readySpeed),
                Actions.delay(0.9f),
                Actions.fadeOut(readySpeed),
                Actions.hide()));
        readyImage1.addAction(Actions.sequence(
                Actions.delay(4.3f),
                Actions.alpha(0),
                Actions.show(),
                Actions.fadeIn(readySpeed),
                Actions.delay(0.9f),
                Actions.fadeOut(readySpeed),
                Actions.hide()));
        // After its delay the go image blinks through five 0.3 second fades and holds for 0.9
        // seconds, so its runnable fires at 5.8 + 1.5 + 0.9 = 8.2 seconds. Only then is the
        // overlay hidden, the info widgets fade in over 2 seconds and the roll sound loop starts.
        readyGoImage.addAction(Actions.sequence(
                Actions.delay(5.8f),
                Actions.alpha(0),
                Actions.show(),
                Actions.fadeIn(readySpeed),
                Actions.fadeOut(readySpeed),
                Actions.fadeIn(readySpeed),
                Actions.fadeOut(readySpeed),
                Actions.fadeIn(readySpeed),
                Actions.delay(0.9f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        overlayActor.setVisible(false);

                        infoBonusActor1.clearActions();
                        infoBonusActor1.setVisible(false);
                        infoBonusActor1.getColor().a = 0;
                        infoBonusActor1.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));
                        infoBonusActor2.clearActions();
                        infoBonusActor2.setVisible(false);
                        infoBonusActor2.getColor().a = 0;
                        infoBonusActor2.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));

                        infoLabel1.clearActions();
                        infoLabel1.setVisible(false);
                        infoLabel1.getColor().a = 0;
                        infoLabel1.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));
                        infoLabel2.clearActions();
                        infoLabel2.setVisible(false);
                        infoLabel2.getColor().a = 0;
                        infoLabel2.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));
                        infoLabel3.clearActions();
                        infoLabel3.setVisible(false);
                        infoLabel3.getColor().a = 0;
                        infoLabel3.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));
                        infoLabel4.clearActions();
                        infoLabel4.setVisible(false);
                        infoLabel4.getColor().a = 0;
                        infoLabel4.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));
                        infoLabel5.clearActions();
                        infoLabel5.setVisible(false);
                        infoLabel5.getColor().a = 0;
                        infoLabel5.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(2)));

                        rollSoundId = hub.soundController.playLoop("jackpotRoll");
                    }
                }))
        );

        // Stops every sound that is playing, then starts the background music for the round.
        hub.soundController.stopAll();
        hub.musicController.play("BonusBg");
    }

    /**
     * The full setup in dispose2 runs after the base preparation, so every visit to the scene
     * starts a new round.
     */
    @Override
    public final void prepare() {
        super.prepare();
        dispose2();
    }
}
