/*
 * Builds and animates the results screen shown after a world or a boss level is finished. dispose2
 * looks up the layout's actors by name, clones the star and time-slot templates into their groups
 * and wires the continue button. Both dispose2 and prepare then call showResults with the static
 * currentWorld and bossIndex. showResults picks the world or boss art and the matching
 * level-selection card, and decides from the card and the active user's progress which panels
 * (stars, badges, best times, boss text) appear. It stacks them downward with staggered delayed
 * actions, and the continue button shows only after the last panel's delay.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.users.TimeRecord;
import com.valretia.osiki.app.users.UserFileManager;

public class SceneWorldComplete extends StageScene {
    public SceneWorldComplete(String id, IKIApplicationListener app) {
        super(id, app);
    }

    public SceneWorldComplete(String id, IKIApplicationListener app, final String filename) {
        super(id, app, filename);
    }

    IKIGroup groupStars;

    IKIImage background;
    IKIParticles backgroundParticles;
    IKIParticles confettiParticles1;
    IKIParticles confettiParticles2;
    IKIParticles confettiParticles3;
    IKIImage worldCompleteImage;
    IKIImage greatPerformanceImage;
    /**
     * One image per regular world, looked up as imgWorld1..imgWorld19 and read back in showResults
     * at index world-1.
     */
    Array<IKIImage> worldImages = new Array<>();
    /**
     * Five boss portraits, imgBoss0..imgBoss4, read back at index boss-1, so bossIndex is expected
     * in 1..5.
     */
    Array<IKIImage> bossImages = new Array<>();
    IKILabel starsLabel;
    /**
     * Three cloned taken/free pairs, one per star slot; showResults indexes them by the card's
     * star order, so a card can place at most three stars.
     */
    Array<IKIImage> starTakenImages = new Array<>();
    Array<IKIImage> starFreeImages = new Array<>();
    IKILabel badgesLabel;
    IKIGroup groupBadges;
    IKIImage baseBadge0Image;
    IKIImage baseBadge1Image;
    IKIImage baseBadge2Image;
    IKIImage badge0Image;
    IKIImage badge1Image;
    IKIImage badge2Image;

    IKILabel bestTimeCaptionLabel;
    /**
     * Each of these five arrays gets eight clones in dispose2, one per best-time slot, and
     * showBestTimes fills them by slot index.
     */
    Array<IKILabel> bestTimeRankLabels = new Array<>();
    Array<IKIImage> timeTakenImages = new Array<>();
    Array<IKIImage> timeFreeImages = new Array<>();
    Array<IKILabel> recordLabels = new Array<>();
    Array<IKILabel> bestTimeLabels = new Array<>();
    IKIGroup groupBestTimes;
    IKILabel bestRecordLabel;
    IKILabel yourRecordLabel;

    IKIGroup groupBoss;
    IKILabel bossTextLabel;
    IKILabel bossTextCaptionLabel;

    IKITextButton continueButton;

    /**
     * Base x of the best-time and boss panels; adding CONTINUE_BUTTON_OFFSET_X gives the x of the
     * stars and badges panels.
     */
    final float CONTINUE_BUTTON_POS_X = SceneScaling.scaleX(510.0f);
    final float CONTINUE_BUTTON_OFFSET_X = SceneScaling.scaleX(355.0f);

    /**
     * Empty subclass used only as a type tag, so dispose2 can find and remove its own click
     * handler by instanceof without touching other listeners on the button.
     */
    class ContinueListener extends ClickListener {}

    @Override
    public final void dispose2() {
        hideActors();

        // Each lookup casts to the widget type the layout is expected to hold; a missing or
        // differently typed actor fails here rather than later during animation.
        background = (IKIImage)getActor("imgBackground");

        backgroundParticles = (IKIParticles)getActor("particlesBg");
        confettiParticles1 = (IKIParticles)getActor("particles_confetti_1");
        // Confetti is set to play once and stays inactive until showResults restarts it.
        confettiParticles1.setLoop(false);
        confettiParticles1.setActive(false);
        confettiParticles2 = (IKIParticles)getActor("particles_confetti_2");
        confettiParticles2.setLoop(false);
        confettiParticles2.setActive(false);
        confettiParticles3 = (IKIParticles)getActor("particles_confetti_3");
        confettiParticles3.setLoop(false);
        confettiParticles3.setActive(false);
        worldCompleteImage = (IKIImage)getActor("imgWorldComplete");
        greatPerformanceImage = (IKIImage)getActor("imgGreatPerformance");

        // i+1 gives the layout names imgWorld1 through imgWorld19.
        for (int i = 0; i < 19; i++) {
            worldImages.add((IKIImage) getActor(String.format("imgWorld%d", i+1)));
        }
        for (int i = 0; i < 5; i++) {
            bossImages.add((IKIImage) getActor(String.format("imgBoss%d", i)));
        }

        groupStars = (IKIGroup)getActor("groupStars");
        groupBadges = (IKIGroup)getActor("groupBadges");
        groupBestTimes = (IKIGroup)getActor("groupBestTimes");
        groupBoss = (IKIGroup)getActor("groupBoss");

        IKIImage starTakenImage = (IKIImage)getActor("imgStarTaken");
        IKIImage starFreeImage = (IKIImage)getActor("imgStarFree");
        // Each pass clones one taken and one free star into groupStars and hides both, so only the
        // slots showResults enables are ever seen.
        for (int i = 0; i < 3; i++) {
            IKIImage image = (IKIImage) starTakenImage.cloneWidget(groupStars);
            starTakenImages.add(image);
            image = (IKIImage) starFreeImage.cloneWidget(groupStars);
            starFreeImages.add(image);

            starTakenImages.get(i).setVisible(false);
            starFreeImages.get(i).setVisible(false);
        }

        baseBadge0Image = (IKIImage)getActor("imgBaseBadge0");
        baseBadge1Image = (IKIImage)getActor("imgBaseBadge1");
        baseBadge2Image = (IKIImage)getActor("imgBaseBadge2");
        badge0Image = (IKIImage)getActor("imgBadge0");
        badge1Image = (IKIImage)getActor("imgBadge1");
        badge2Image = (IKIImage)getActor("imgBadge2");

        baseBadge0Image.setVisible(false);
        baseBadge1Image.setVisible(false);
        baseBadge2Image.setVisible(false);
        badge0Image.setVisible(false);
        badge1Image.setVisible(false);
        badge2Image.setVisible(false);

        starsLabel = (IKILabel) getActor("lblStars");
        badgesLabel = (IKILabel) getActor("lblBadges");
        bestTimeCaptionLabel = (IKILabel) getActor("lblBestTimeCaption");
        bestRecordLabel = (IKILabel) getActor("lblBestRecord");
        yourRecordLabel = (IKILabel) getActor("lblYourRecord");

        bossTextLabel = (IKILabel)getActor("lblBossText");
        bossTextCaptionLabel = (IKILabel)getActor("lblBossTextCaption");

        // One label template is cloned three times per slot below, giving the rank number, the
        // overall record and the player's own time the same style.
        IKILabel bestTimeRankLabel = (IKILabel)getActor("lblBestRecord");
        IKIImage timeTakenImage = (IKIImage)getActor("imgTimeTaken");
        IKIImage timeFreeImage = (IKIImage)getActor("imgTimeFree");
        // Eight passes, matching the eight time slots that showBestTimes asserts for every card it
        // shows.
        for (int i = 0; i < 8; i++) {
            IKILabel image;
            image = (IKILabel) bestTimeRankLabel.cloneWidget(groupBestTimes);
            bestTimeRankLabels.add(image);

            IKIImage timeTakenImage2 = (IKIImage) timeTakenImage.cloneWidget(groupBestTimes);
            timeTakenImages.add(timeTakenImage2);
            IKIImage timeFreeImage2 = (IKIImage) timeFreeImage.cloneWidget(groupBestTimes);
            timeFreeImages.add(timeFreeImage2);
            IKILabel image2 = (IKILabel) bestTimeRankLabel.cloneWidget(groupBestTimes);
            recordLabels.add(image2);
            IKILabel image3 = (IKILabel) bestTimeRankLabel.cloneWidget(groupBestTimes);
            bestTimeLabels.add(image3);
        }

        continueButton = (IKITextButton)getActor("btnContinue");

        // Removing any earlier ContinueListener first means repeated calls leave exactly one
        // handler, so a single click does not switch scenes more than once.
        for(EventListener listener : continueButton.getListeners()) {
            if(listener instanceof ContinueListener) {
                continueButton.removeListener(listener);
            }
        }

        continueButton.addListener(new ContinueListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Returns to level selection; results are not reset here, since the next prepare
                // rebuilds them.
                hub.mainScene.setScene("SceneLevelSelection");
            }
        });

        // The button's centre is placed at x 960 plus scaleX(205) and y scaleY(60); it becomes
        // visible only when the delayed show action from showResults runs.
        continueButton.setPosition(960.0f + SceneScaling.scaleX(205), SceneScaling.scaleY(60), Align.center);

        // Runs the results animation right after setup, using the statics set before this scene is
        // entered.
        showResults(currentWorld, bossIndex);
    }

    @Override
    public final void prepare() {
        super.prepare();
        // Rebuilding on every prepare restarts all timed actions, so re-entering the scene replays
        // the sequence for the current statics.
        showResults(currentWorld, bossIndex);
    }

    @Override
    public void show() {
        super.show();
        hub.musicController.play("LevelSelection");
    }

    /**
     * Shared selection read by dispose2, prepare and showBestTimes; world 20 means the boss world,
     * where bossIndex picks which boss was beaten.
     */
    public static int currentWorld = 0;
    public static int bossIndex = 0;

    private void showResults(int world, int boss) {
        final int BOSS_WORLD = 20;

        // Values outside 1..20 leave the scene untouched, with no actors hidden or animated.
        if (world <= 0 || world > 20) {
            return;
        }

        hideActors();

        boolean bossWorld = (world == BOSS_WORLD);
        // In the boss world each boss maps past the regular worlds, for example boss 1 gives
        // usedWorld 20 and boss 5 gives 24; other worlds use their own number.
        int usedWorld = bossWorld ? world + boss - 1 : world;

        // Sent to the back so every panel and particle effect draws over it.
        background.toBack();
        background.setVisible(true);

        backgroundParticles.setActive(true);
        backgroundParticles.show();

        // Loop is forced off again before each activation so every showing fires a single confetti
        // burst.
        confettiParticles1.setLoop(false);
        confettiParticles1.setActive(true);
        confettiParticles1.show();
        confettiParticles2.setLoop(false);
        confettiParticles2.setActive(true);
        confettiParticles2.show();
        confettiParticles3.setLoop(false);
        confettiParticles3.setActive(true);
        confettiParticles3.show();

        // Clearing old actions first keeps a replay from stacking on an unfinished earlier
        // animation.
        worldCompleteImage.clearActions();
        worldCompleteImage.setOrigin(Align.center);
        worldCompleteImage.setScale(0.3f);
        worldCompleteImage.setPosition(960.0f, SceneScaling.scaleY(1100), Align.center);

        // Appears at 30% scale with a whoosh and grows to full size over 0.7 s, centred on its
        // origin.
        worldCompleteImage.addAction(
            Actions.sequence(
                Actions.show(),
                Actions.run(() -> playSound("introFireWhoosh")),
                ScaleTo.scaleTo(1.0f, 1.0f, 0.7f, Interpolation.circleIn)
        ));

        greatPerformanceImage.clearActions();
        greatPerformanceImage.setVisible(false);

        IKIImage mainImage;

        // Regular worlds show their own art; the boss world shows the portrait of the beaten boss.
        if (!bossWorld)
            mainImage = worldImages.get(world-1);
        else
            mainImage = bossImages.get(boss-1);

        mainImage.clearActions();
        mainImage.setVisible(false);
        // Alpha starts at zero so the fade-in below starts from invisible rather than jumping in.
        mainImage.getColor().a = 0.0f;
        mainImage.setPosition(SceneScaling.scaleX(-500), SceneScaling.scaleY(120));
        // Slides in from x scaleX(-500) to scaleX(90) while fading in, both over 0.3 s.
        mainImage.addAction(
            Actions.sequence(
                Actions.show(),
                Actions.parallel(
                        Actions.fadeIn(0.3f),
                        Actions.moveTo(SceneScaling.scaleX(90), SceneScaling.scaleY(120), 0.3f)
                )
        ));

        SceneLevelSelection.Card card;
        // Cards run worlds first and bosses after, so world 19 uses index 18 and boss 1 uses index
        // 19 (boss + 18).
        if (!bossWorld)
            card = SceneLevelSelection.Card.values()[world-1];
        else
            card = SceneLevelSelection.Card.values()[boss + 20 - 2];

        // The three panel captions are stopped and hidden so stale actions from an earlier showing
        // cannot reveal them.
        starsLabel.clearActions();
        badgesLabel.clearActions();
        bestTimeCaptionLabel.clearActions();

        starsLabel.setVisible(false);
        badgesLabel.setVisible(false);
        bestTimeCaptionLabel.setVisible(false);

        bestTimeCaptionLabel.setPosition(SceneScaling.scaleX(500), SceneScaling.scaleY(300));
        // This show action is cleared again inside showBestTimes, so the caption appears here only
        // when the best-time panel is not built.
        bestTimeCaptionLabel.addAction(Actions.sequence(
                Actions.show()));

        // Stars appear only when the card defines any; badges appear for cards with stars, for the
        // boss world and for worlds 12 and 19; best times follow badges except in the boss world.
        boolean isStars = (card.stars.size > 0);
        boolean isBadges = (isStars || bossWorld || (world == 12) || (world == 19));
        boolean isBestTimes = (isBadges && !bossWorld);

        // currentHeight moves down as each panel is placed, and lastDelay is when the next panel
        // starts to slide in.
        float currentHeight = SceneScaling.scaleY(800);
        float lastDelay = 1.0f;

        // The active user is cast to the game's own User type to read stars, badges and times.
        User activeUser = (User)hub.userManager.getActiveUser();

        boolean isGreatPerformance;
        // With stars, great performance needs at least one captured star; a card with none starts
        // as true and is judged by badges alone.
        if (isStars) {
            int totalStars = 0;
            for (ObjectMap.Entry<Integer, SceneLevelSelection.Star> starEntry : card.stars)
                totalStars += (activeUser.isCapturedStar(card.cardNumber, starEntry.value.id) ? 1 : 0);

            isGreatPerformance = (totalStars > 0);
        }
        else
            isGreatPerformance = true;

        // Badge 0 always counts, badge 1 only if the card has a boss and badge 2 only if it has
        // stars; at least one earned counted badge keeps the flag true.
        if (isBadges && isGreatPerformance) {
            // Проверяем каждый бейдж
            boolean[] badgeFlags = { false, false, false };
            badgeFlags[0] = true;
            badgeFlags[1] = card.hasBoss;
            badgeFlags[2] = (card.stars.size > 0);

            int badgesNumber = 0;
            for (int i = 0; i < 3; i++) {
                if (badgeFlags[i])
                    badgesNumber += (activeUser.hasBadge(usedWorld, User.BadgeType.fromCode(i)) ? 1 : 0);
            }

            isGreatPerformance = (badgesNumber > 0);
        }

        if (isGreatPerformance) {
            greatPerformanceImage.setPosition(960.0f, SceneScaling.scaleY(990), Align.center);
            greatPerformanceImage.getColor().a = 0.0f;
            // Fades in after one second, holds briefly, then blinks three times with 0.1 s fades.
            greatPerformanceImage.addAction(
                Actions.sequence(
                    Actions.delay(1.0f),
                    Actions.show(),
                    Actions.fadeIn(0.5f),
                    Actions.delay(0.2f),
                    Actions.fadeOut(0.1f),
                    Actions.fadeIn(0.1f),
                    Actions.fadeOut(0.1f),
                    Actions.fadeIn(0.1f),
                    Actions.fadeOut(0.1f),
                    Actions.fadeIn(0.1f)
            ));
            // The later panels wait until 2.5 s instead of 1.0 s, so they start after the banner
            // has appeared.
            lastDelay = 2.5f;
        }

        final String SLIDE_SOUND_NAME = "slide";
        
        if (isStars) {
            float targetHeight = currentHeight;

            activeUser = (User) hub.userManager.getActiveUser();

            starsLabel.setPosition(SceneScaling.scaleX(0), SceneScaling.scaleY(100));
            starsLabel.setVisible(false);

            for (IKIImage image : starFreeImages)
                image.setVisible(false);
            for (IKIImage image : starTakenImages)
                image.setVisible(false);

            float beginX;
            // Start x keeps the row roughly centred with 100-unit spacing: one star at 295, two at
            // 240 and 340, three at 195, 295 and 395.
            if (card.stars.size == 2)
                beginX = 240;
            else if (card.stars.size == 3)
                beginX = 195;
            else // == 1
                beginX = 295;

            int index = 0;
            Array<Integer> acceptedStarIndices = new Array<>();

            // Every card star gets a visible free slot, while captured ones only record their slot
            // index for the delayed reveal below.
            for (ObjectMap.Entry<Integer, SceneLevelSelection.Star> starEntry: card.stars) {
                SceneLevelSelection.Star star = starEntry.value;

                boolean acceptedStar = activeUser.isCapturedStar(card.cardNumber, star.id);

                assert (index < starTakenImages.size);
                IKIImage starFreeImage = starFreeImages.get(index);
                IKIImage starTakenImage = starTakenImages.get(index);

                starFreeImage.clearActions();
                starTakenImage.clearActions();

                starFreeImage.setVisible(true);
                starTakenImage.setVisible(false);

                if (acceptedStar)
                    acceptedStarIndices.add(index);

                starFreeImage.setPosition(SceneScaling.scaleX(beginX + index * 100), SceneScaling.scaleY(35));
                starTakenImage.setPosition(starFreeImage.getX(), starFreeImage.getY());

                // Keeps the taken image above the free one at the same spot, so revealing it
                // covers the empty star.
                starTakenImage.toFront();
                
                index++;
            }

            // Captured stars pop in one second after the panel starts, 0.5 s apart by slot; with
            // lastDelay 2.5 and stars 0 and 2 captured, they show at 3.5 and 4.5 s.
            float startTime = lastDelay + 1.0f;
            for (Integer starIndex : acceptedStarIndices) {
                IKIImage image = starTakenImages.get(starIndex);
                image.setVisible(false);

                image.clearActions();
                image.addAction(Actions.sequence(
                        Actions.delay(startTime + starIndex * 0.5f),
                        Actions.show()
                ));
            }

            groupStars.setVisible(false);
            // Stars and badges panels share the offset column, while best times and boss text use
            // the base column.
            groupStars.setPosition(CONTINUE_BUTTON_POS_X + CONTINUE_BUTTON_OFFSET_X, SceneScaling.scaleY(targetHeight));
            groupStars.getColor().a = 0.0f;
            // The panel appears, plays the slide sound and moves down 100 units while fading in
            // over 0.3 s, so it lands 100 below the set position.
            groupStars.addAction(
                Actions.sequence(
                    Actions.delay(lastDelay),
                    Actions.show(),
                    Actions.run(() -> playSound(SLIDE_SOUND_NAME)),
                    Actions.parallel(
                        Actions.moveBy(0.0f, -100.0f, 0.3f),
                        Actions.fadeIn(0.3f)
                    )
            ));
            // The next panel starts 0.5 s later and 218 scaled units lower.
            lastDelay += 0.5f;
            currentHeight = targetHeight - SceneScaling.scaleY(218);
        }

        if (isBadges) {
            float targetHeight = currentHeight;
            // Badges use the current height and delay; the next panel then starts 0.5 s later and
            // 352 scaled units lower.
            showBadges(card, usedWorld, currentHeight, lastDelay);
            lastDelay += 0.5f;
            currentHeight = targetHeight - SceneScaling.scaleY(352);
        }

        if (isBestTimes) {
            float targetHeight = currentHeight;
            // lastDelay is not advanced after best times, so the continue button appears as this
            // panel starts sliding in.
            showBestTimes(card, usedWorld, targetHeight, lastDelay);
        }

        if (bossWorld) {
            float targetHeight;
            // The boss panel height depends on which panels sit above it: a fixed scaleY(450) with
            // none, otherwise a small step below the current height.
            if (!isStars && !isBadges)
                targetHeight = SceneScaling.scaleY(450);
            else if (!isBadges)
                targetHeight = currentHeight-SceneScaling.scaleY(140);
            else {
                assert(!isStars || (isStars && isBadges));
                targetHeight = currentHeight-SceneScaling.scaleY(4);
            }

            bossTextCaptionLabel.setPosition(SceneScaling.scaleX(0), SceneScaling.scaleY(160));
            bossTextCaptionLabel.setVisible(false);

            bossTextLabel.clearActions();
            // Message ids follow usedWorld, so boss 1 (usedWorld 20) reads message 516 and boss 5
            // reads 520.
            bossTextLabel.setText(MessageBase.getMessage(500 + 16 + usedWorld - BOSS_WORLD));
            bossTextLabel.setWidth(SceneScaling.scaleX(900));
            bossTextLabel.setHeight(SceneScaling.scaleY(400));
            bossTextLabel.setWrap(true);
            bossTextLabel.setAlign(Align.topLeft);
            bossTextLabel.toFront();
            // The text box is 900 by 400 scaled units, wraps and aligns top-left, and fades in 0.3
            // s after its panel starts moving.
            bossTextLabel.setPosition(SceneScaling.scaleX(285), SceneScaling.scaleY(-40));
            bossTextLabel.addAction(Actions.sequence(
                    Actions.delay(lastDelay + 0.3f),
                    Actions.show(),
                    Actions.fadeIn(0.3f)
            ));

            groupBoss.setVisible(false);
            groupBoss.setPosition(CONTINUE_BUTTON_POS_X, SceneScaling.scaleY(targetHeight));
            groupBoss.getColor().a = 0.0f;
            groupBoss.addAction(
                Actions.sequence(
                    Actions.delay(lastDelay),
                    Actions.show(),
                    Actions.run(() -> playSound(SLIDE_SOUND_NAME)),
                    Actions.parallel(
                        Actions.moveBy(0.0f, -100.0f, 0.3f),
                        Actions.fadeIn(0.3f)
                    )
            ));
        }

        // Clearing first makes sure only this run's delay decides when the button appears.
        continueButton.clearActions();
        continueButton.addAction(Actions.sequence(
                Actions.delay(lastDelay),
                Actions.show()
        ));
    }

    /**
     * Shows the badge row for one card: badge slots come from the card, earned state comes from
     * the active user for usedWorld, and the row slides in at lastDelay with earned badges popping
     * in afterward.
     */
    private void showBadges(SceneLevelSelection.Card card, int usedWorld, float targetHeight, float lastDelay) {
        final float BADGE_SPACING = 100f;

        User activeUser = (User)hub.userManager.getActiveUser();

        badgesLabel.setPosition(SceneScaling.scaleX(0), SceneScaling.scaleY(100));
        badgesLabel.setVisible(false);

        baseBadge0Image.setVisible(false);
        baseBadge1Image.setVisible(false);
        baseBadge2Image.setVisible(false);
        badge0Image.setVisible(false);
        badge1Image.setVisible(false);
        badge2Image.setVisible(false);

        // The enable rules match the ones showResults uses for great performance, so both count
        // the same badges.
        boolean[] enabled = { false, false, false };
        enabled[0] = true;
        enabled[1] = card.hasBoss;
        enabled[2] = (card.stars.size > 0);

        // Disabled badges are never queried and stay false.
        boolean [] widgetActivity = { false, false, false };
        for (int i = 0; i < 3; i++) {
            if (!enabled[i])
                continue;
            boolean hasBadge = activeUser.hasBadge(usedWorld, User.BadgeType.fromCode(i));
            widgetActivity[i] = hasBadge;
        }
        
        // Both lists grow only for enabled badges and stay in step, with null standing for an
        // unearned badge so that index i is the same slot in both.
        Array<IKIImage> badges = new Array<>();
        Array<IKIImage> baseBadges = new Array<>();

        if (enabled[0]) {
            baseBadges.add(baseBadge0Image);
            if (widgetActivity[0])
                badges.add(badge0Image);
            else
                badges.add(null);
        }
        if (enabled[1]) {
            baseBadges.add(baseBadge1Image);
            if (widgetActivity[1])
                badges.add(badge1Image);
            else
                badges.add(null);
        }
        if (enabled[2]) {
            baseBadges.add(baseBadge2Image);
            if (widgetActivity[2])
                badges.add(badge2Image);
            else
                badges.add(null);
        }
        
        assert (baseBadges.size == badges.size);

        // Slots are packed left with no gaps for disabled badges: three badges sit at 190, 290 and
        // 390, two at 240 and 340, one at 290.
        float beginX;
        if (baseBadges.size == 2) {
            beginX = 240;
        }
        else if (baseBadges.size == 3) {
            beginX = 190;
        }
        else {
            beginX = 290;
        }

        // Empty badge bases are shown at once inside the group, which itself stays hidden until
        // its own delay.
        for (int i = 0; i < baseBadges.size; i++) {
            IKIImage widget = baseBadges.get(i);
            widget.clearActions();
            widget.setPosition(SceneScaling.scaleX(beginX + i * BADGE_SPACING), SceneScaling.scaleY(32));
            widget.toFront();
            widget.setVisible(true);
        }

        // Each earned badge appears one second after the panel starts, plus 0.5 s per slot, placed
        // over its base.
        float startTime = lastDelay + 1.0f;
        for (int i = 0; i < badges.size; i++) {
            IKIImage widget = badges.get(i);

            if (widget == null)
                continue;

            widget.clearActions();
            widget.setPosition(SceneScaling.scaleX(beginX + i * BADGE_SPACING), SceneScaling.scaleY(32));
            widget.toFront();
            widget.addAction(Actions.sequence(
                    Actions.delay(startTime + i * 0.5f),
                    Actions.show()
            ));
        }

        // Same slide-in as the other panels: hidden and transparent, then shown after lastDelay,
        // moving down 100 units while fading in over 0.3 s.
        groupBadges.setVisible(false);
        groupBadges.setPosition(CONTINUE_BUTTON_POS_X + CONTINUE_BUTTON_OFFSET_X, SceneScaling.scaleY(targetHeight));
        groupBadges.getColor().a = 0.0f;
        groupBadges.addAction(
            Actions.sequence(
                Actions.delay(lastDelay),
                Actions.show(),
                Actions.run(() -> playSound("slide")),
                Actions.parallel(
                    Actions.moveBy(0.0f, -100.0f, 0.3f),
                    Actions.fadeIn(0.3f)
                )
        ));
    }

    /**
     * All scene sounds go through the hub's sound controller by name.
     */
    private void playSound(String name) {
        hub.soundController.play(name);
    }

    /**
     * Fills the eight best-time slots: each shows its rank, the overall record (capped by the
     * level's default time), the player's own best and a marker for whether the player holds the
     * record.
     */
    private void showBestTimes(SceneLevelSelection.Card card, int usedWorld, float targetHeight, float lastDelay) {
        User activeUser = (User)hub.userManager.getActiveUser();

        int bestTimesCount = activeUser.getBestTimesCount(hub.userManager, usedWorld);
        int worldSlots = card.timeSlots;

        assert(!(bestTimesCount > worldSlots));

        // Clears the show action set in showResults and hides the caption, so it stays hidden
        // whenever this panel is shown.
        bestTimeCaptionLabel.clearActions();
        bestTimeCaptionLabel.setPosition(SceneScaling.scaleX(0), SceneScaling.scaleY(190));
        bestTimeCaptionLabel.setVisible(false);

        // The two row labels are shown at once inside the group, which stays hidden until its own
        // delay.
        bestRecordLabel.clearActions();
        bestRecordLabel.setPosition(SceneScaling.scaleX(35), SceneScaling.scaleY(97));
        bestRecordLabel.toFront();
        bestRecordLabel.setVisible(true);

        yourRecordLabel.clearActions();
        yourRecordLabel.setPosition(SceneScaling.scaleX(35), SceneScaling.scaleY(30));
        yourRecordLabel.toFront();
        yourRecordLabel.setVisible(true);

        assert (card.timeSlots == 8);
        for (int i = 0; i < 8; i++) {
            IKILabel label = bestTimeRankLabels.get(i);
            int rank = i+1;
            label.setText(String.format("%d", rank));
            // Alignment value 1 is centre in libGDX Align, so the autosized text centres on its
            // position.
            label.setAlignment(1);
            label.autosize();

            IKIImage widget = timeFreeImages.get(i);
            widget.toFront();
            // Slot i sits at x scaleX(380) plus i times scaleX(100); its rank number is drawn 20
            // units to the right and higher up.
            widget.setPosition(SceneScaling.scaleX(380) + i * SceneScaling.scaleX(100), SceneScaling.scaleY(175));
            widget.setVisible(true);

            label.setPosition(widget.getX()+SceneScaling.scaleX(20), SceneScaling.scaleY(230));
            label.setVisible(true);

            {
                // Uses the static currentWorld, zero-based; in world 20 every slot would read the
                // same boss level, while other worlds map slot i to level i.
                int worldIndex = currentWorld-1;
                int levelIndex = currentWorld < 20 ? i : bossIndex-1;

                IKILabel rankLabel = recordLabels.get(i);
                rankLabel.setPosition(SceneScaling.scaleX(374) + i * SceneScaling.scaleX(100), SceneScaling.scaleY(98));

                UserFileManager userManager = (UserFileManager)hub.userManager;
                // The shown record is the lower of the stored best and the default time, for
                // example 75000 against a default of 90000 shows 75000; with no stored record the
                // default is shown.
                TimeRecord timeRecord = userManager.findBestTime(worldIndex, levelIndex);
                long defaultTime = User.getDefaultBestTime(worldIndex, levelIndex);
                long defaultDisplayTime = defaultTime;
                if (timeRecord != null) {
                    defaultDisplayTime = (timeRecord.value <= defaultTime ? timeRecord.value : defaultTime);
                    rankLabel.setText(StopWatch.formatClock(defaultDisplayTime));
                }
                else {
                    rankLabel.setText(StopWatch.formatClock(defaultTime));
                }
                rankLabel.setAlignment(1);
                rankLabel.autosize();
                rankLabel.setVisible(true);

                IKILabel bestTimeLabel = bestTimeLabels.get(i);
                bestTimeLabel.setPosition(SceneScaling.scaleX(374) + i * SceneScaling.scaleX(100), SceneScaling.scaleY(31));
                // The player's own time shows 0 when they have no record for that level.
                TimeRecord bestRecord = activeUser.getBestTime(worldIndex, levelIndex);
                bestTimeLabel.setText(StopWatch.formatClock(bestRecord != null ? bestRecord.value : 0));
                bestTimeLabel.setAlignment(1);
                bestTimeLabel.autosize();
                bestTimeLabel.setVisible(true);

                IKIImage wayWidget = timeTakenImages.get(i);
                wayWidget.setPosition(widget.getX(), widget.getY());

                // The player holds the slot only if both records exist and their time is no worse
                // than both the overall best and the default.
                boolean updatedRecord = (bestRecord != null && timeRecord != null && bestRecord.value <= timeRecord.value && bestRecord.value <= defaultTime);
                if (updatedRecord)
                    wayWidget.toFront();

                // Exactly one of the free and taken markers is visible at the same spot, and the
                // taken one is brought to the front when it shows.
                widget.setVisible(!updatedRecord);
                wayWidget.setVisible(updatedRecord);
            }
        }

        // Best times use the base column and the same delayed slide-in as the other panels.
        groupBestTimes.setVisible(false);
        groupBestTimes.setPosition(CONTINUE_BUTTON_POS_X, SceneScaling.scaleY(targetHeight));
        groupBestTimes.getColor().a = 0.0f;
        groupBestTimes.addAction(
            Actions.sequence(
                Actions.delay(lastDelay),
                Actions.show(),
                Actions.run(() -> playSound("slide")),
                Actions.parallel(
                    Actions.moveBy(0.0f, -100.0f, 0.3f),
                    Actions.fadeIn(0.3f)
                )
        ));

    }
}
