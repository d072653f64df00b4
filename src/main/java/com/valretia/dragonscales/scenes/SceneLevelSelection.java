package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.boards.effects.ParticlesPool;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.users.TimeRecord;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

/**
 * Adventure map: one card per world (1-19) and per boss of world 20, each with a slot per level.
 * A slot is covered by a lock until the user's progress reaches it. Clicking a slot plays that
 * level, clicking the card plays its furthest unlocked level.
 */
public class SceneLevelSelection extends StageScene {

    /**
     * The 19 world cards, then the 5 bosses of world 20 (boss card n plays level n+1 of world 20).
     * cardNumber is the 1-based number used for stars, badges and best times (bosses: 20-24).
     */
    public enum Card {
        /**
         * Card numbers come from declaration order (cardNumber = ordinal() + 1), so reordering
         * constants moves stars, badges, best times and grid positions to other cards; the boss
         * constants must stay last as the 20th to 24th.
         */
        _1(true, 0), _2(true, 0), _3(true, 0, 2, 3, 6), _4(true, 0), _5(true, 0), _6(true, 0, 2, 4, 8),
        _7(true, 0), _8(true, 0, 3, 5, 7), _9(true, 0), _10(true, 0), _11(true, 0, 1, 2, 6), _12(true, 0),
        _13(true, 6), _14(true, 0, 2, 5, 8), _15(true, 0, 2, 4, 6), _16(true, 0, 1, 3, 5), _17(true, 0),
        _18(true, 0), _19(true, 0),
        _BOSS_0(4), _BOSS_1(8), _BOSS_2(12), _BOSS_3(16), _BOSS_4(19);

        /**
         * Plays a sound by id; set by the scene.
         */
        static Callback soundPlayer = Callback.NOOP;

        /** Number of levels of the card. */
        public final int levelCount;
        /** 1-based card number. */
        public final int cardNumber;
        /** Stars of the card keyed by their level. */
        public final ArrayMap<Integer, Star> stars = new ArrayMap<>();
        public final boolean heroPower;
        /** Whether the card has a board that awards the NoPowers badge, and its level. */
        public final boolean hasBoss;
        final int bossLevel;
        public final int timeSlots = 8;
        /** N of the "SceneBoard<N>" scene the card's levels are played on. */
        public final int boardNumber;

        /** Locks over the level slots, visible while the level is locked. */
        final Array<Actor> slots = new Array<>();
        /** Per level slot: its star mark (null for a level without a star) and its best time. */
        final Array<Image> starMarks = new Array<>();
        final Array<Label> bestTimes = new Array<>();
        /** The card's badges by BadgeType code, null where the card has no such badge. */
        final Array<Image> badges = new Array<>();
        int slotCount;
        /** 1-based level chosen last. */
        int slotIndex;
        Callback onSelect = Callback.NOOP;

        /**
         * World card: 8 levels on board N. bossLevel 0 means no NoPowers board; starLevels are
         * 1-based levels, e.g. _3 has stars on levels 2, 3 and 6.
         */
        Card(boolean heroPower, int bossLevel, int... starLevels) {
            this.levelCount = 8;
            this.cardNumber = ordinal() + 1;
            this.heroPower = heroPower;
            this.hasBoss = bossLevel > 0;
            this.bossLevel = bossLevel;
            this.boardNumber = cardNumber;
            for (int level : starLevels)
                stars.put(level, new Star(level));
        }

        /**
         * Boss card: one level, and that level always awards NoPowers. It has no stars, so no
         * AllStars badge. It is played on another world's board, e.g. _BOSS_0 on SceneBoard4.
         */
        Card(int boardNumber) {
            this.levelCount = 1;
            this.cardNumber = ordinal() + 1;
            this.heroPower = true;
            this.hasBoss = true;
            this.bossLevel = 1;
            this.boardNumber = boardNumber;
        }

        /**
         * Plays the given 1-based level, or rattles the chains when it is still locked.
         */
        void selectSlot(int index) {
            // index is 1-based; 0 or above slotCount throws. A visible lock means the level is
            // still locked.
            if (slots.get(index - 1).isVisible()) {
                // The three moves (+5, -10, +5) add up to zero, so the lock shakes and ends where
                // it started.
                slots.get(index - 1).addAction(Actions.sequence(Actions.run(new ChainsSoundTask(this)),
                        Actions.moveBy(5, 0, 0.05f), Actions.moveBy(-10, 0, 0.1f), Actions.moveBy(5, 0, 0.05f)));
                // hintLabel is static and only set in dispose2, so this needs the scene built
                // first.
                hintLabel.setText(MessageBase.getMessage(41));
                hintLabel.setVisible(true);
                return;
            }
            slotIndex = index;
            onSelect.run(this);
        }
    }

    public static class Star {
        /** Level of the card holding the star. */
        public final int id;

        Star(int id) {
            this.id = id;
        }
    }

    public static class CardListener extends ClickListener {
    }

    /**
     * Static because the Card enum reaches hintLabel without a scene instance; these hold the
     * actors of the scene built last.
     */
    static Actor overlay;
    static final Color DIMMED = new Color(1f, 1f, 1f, 0.25f);
    static IKILabel hintLabel;

    IKIParticles firstPopup;
    IKIParticles secondPopup;
    Actor firstButton;
    Actor secondButton;
    final Array<Image> cardImages = new Array<>();
    ParticlesPool particlesPool;

    public SceneLevelSelection(String name, IKIApplicationListener app) {
        super(name, app);
    }

    public static Card getLevel(Card card) {
        return card;
    }

    /**
     * Whether the level (world, stage) is the board of its card that awards the NoPowers badge;
     * the stages of world 20 are the boss cards.
     */
    public static boolean isLevelUnlocked(int level, int stage) {
        // World 20 stage s maps to boss card s + 19 level 1, e.g. (20, 2) is card 21, _BOSS_1.
        return isNoPowersCleared(level != 20 ? new Pair<>(level, stage) : new Pair<>(stage + 19, 1));
    }

    /**
     * @param level (card number, level) pair
     * @return Whether clearing that level without powers wins the card's NoPowers badge
     */
    public static boolean isNoPowersCleared(Pair<Integer, Integer> level) {
        // Card numbers outside 1..24 throw. hasBoss is checked so bossLevel 0 on world cards never
        // matches.
        Card card = Card.values()[level.getFirst() - 1];
        return card.hasBoss && card.bossLevel == level.getSecond();
    }

    /**
     * Rank 0..4 (Rookie, Master, Guru, Wizard, Legend) by the share of all stars and badges won.
     */
    public static int calculateRank(int stars, int badges) {
        // Per card this counts its stars, the AllBestTimes badge, NoPowers if hasBoss and AllStars
        // if it has stars. With the current table that is 19 + 21 + 7 + 1 + 10 = 58.
        int total = 0;
        for (Card card : Card.values())
            total += card.stars.size + 1 + (card.hasBoss ? 1 : 0) + (card.stars.size > 0 ? 1 : 0);
        // Integer share in fifths, e.g. 29 of 58 gives 145 / 58 = 2 (Guru). Winning everything
        // gives 5, hence the clamp to 4.
        return Math.min(4, (stars + badges) * 5 / total);
    }

    static boolean isSingleMode(Card card) {
        return card.levelCount == 1;
    }

    static void showHint(float x, float y) {
        hintLabel.setText(MessageBase.getMessage(40));
        hintLabel.setPosition(x, y, Align.top);
        hintLabel.toFront();
        hintLabel.setVisible(true);
    }

    static void hideHint() {
        hintLabel.setVisible(false);
    }

    void onPopupShown() {
        hub.mainScene.setScene("SceneModeSelect");
    }

    void onPopupShownSecond() {
        hub.mainScene.setScene("SceneMainMenu");
    }

    /**
     * Opens the level chosen on the card: the world's board, or for a boss its level of world 20.
     */
    final Callback levelChosen = new Callback() {
        @Override
        public void run(Object result) {
            Card card = (Card) result;
            // Bosses go to world 20 at level cardNumber - 19 (1..5). World cards use the slot
            // chosen last.
            int world = isSingleMode(card) ? 20 : card.cardNumber;
            int level = isSingleMode(card) ? card.cardNumber - 19 : card.slotIndex;
            SceneBoardBasic.requestedLevel = new SceneBoardBasic.SceneBoardBasicRequestedLevel(world, level);
            User user = (User) hub.userManager.getActiveUser();
            // The user keeps world and level 0-based, and is saved before the board scene opens.
            user.setLevel(world - 1);
            user.setSubLevel(level - 1);
            hub.userManager.save();

            Image image = cardImages.get(card.ordinal());
            IKIParticles particles = particlesPool.obtain();
            // The image fills its group at the group's origin, so this is the card's centre in
            // root coordinates.
            particles.setPosition(image.getParent().getX() + image.getWidth() * 0.5f, image.getParent().getY() + image.getHeight() * 0.5f);
            particles.setLoop(false);
            particles.setActive(true);
            particles.show();
            particles.toFront();
            particles.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new FreeParticlesTask(card, particlesPool, particles))));

            // fadeIn goes from the current alpha, so reset it to get a full 0.3 s fade each time.
            overlay.getColor().a = 0f;
            overlay.toFront();
            overlay.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.3f), Actions.run(new HideOverlayTask(card))));
            hub.mainScene.setScene("SceneBoard" + card.boardNumber);
        }
    };

    @Override
    public void dispose2() {
        hideActors();
        getActor("imgBackground").setVisible(true);

        // Bound to this scene's sound controller; Card only sees the static Callback.
        Card.soundPlayer = new Callback() {
            @Override
            public void run(Object result) {
                hub.soundController.play((String) result);
            }
        };

        overlay = getActor("overlay");
        overlay.setVisible(false);
        hintLabel = (IKILabel) getActor("lblHint");

        particlesPool = new ParticlesPool((IKIParticles) getActor("particlesCard"), getRootGroup());

        firstButton = getActor("btnBack");
        secondButton = getActor("btnMainMenu");
        firstPopup = (IKIParticles) getActor("particlesPopup1");
        secondPopup = (IKIParticles) getActor("particlesPopup2");
        firstButton.setVisible(true);
        secondButton.setVisible(true);
        firstButton.addListener(new FirstPopupListener(this));
        secondButton.addListener(new SecondPopupListener(this));

        // Cards in a grid of 6 columns by 4 rows, each with two rows of level slots.
        Label.LabelStyle style = ((IKILabel) getActor("lblCard")).getStyle();
        // Card is an enum, so its arrays outlive the scene. Every list is cleared before refilling
        // so a rebuild doesn't leave stale or duplicate actors.
        cardImages.clear();
        for (Card card : Card.values()) {
            Group group = new Group();
            // Column ord % 6, row ord / 6 from the top, e.g. _BOSS_4 (ordinal 23) sits at 1570,
            // 160 before scaling.
            group.setBounds(SceneScaling.scaleX(70 + 300 * (card.ordinal() % 6)), SceneScaling.scaleY(880 - 240 * (card.ordinal() / 6)),
                    SceneScaling.scaleX(270), SceneScaling.scaleY(220));
            getRootGroup().addActor(group);

            Image image = new Image(((IKIImage) getActor(isSingleMode(card) ? "imgCardBoss" : "imgCard")).getDrawable());
            image.setSize(group.getWidth(), group.getHeight());
            image.addListener(new SlotSelectListener(card));
            image.addListener(new CardHoverListener(card, group));
            group.addActor(image);
            cardImages.add(image);

            Label caption = new Label(!isSingleMode(card) ? String.valueOf(card.cardNumber)
                    : card != Card._BOSS_4 ? String.format(MessageBase.getMessage(160), card.cardNumber - 19) : MessageBase.getMessage(161), style);
            caption.setPosition(SceneScaling.scaleX(135), SceneScaling.scaleY(205), Align.top);
            caption.setTouchable(Touchable.disabled);
            group.addActor(caption);

            // Badges the card can award (AllBestTimes, NoPowers, AllStars), at its top right.
            card.badges.clear();
            // Always three entries, null where the card has no such badge, so index b stays the
            // BadgeType code read in refreshCards.
            boolean[] badgeShown = {true, card.hasBoss, card.stars.size > 0};
            for (int b = 0; b < badgeShown.length; b++) {
                Image badge = badgeShown[b] ? new Image(((IKIImage) getActor("imgBadge" + b)).getDrawable()) : null;
                if (badge != null) {
                    badge.setBounds(SceneScaling.scaleX(150 + 36 * b), SceneScaling.scaleY(150), SceneScaling.scaleX(30), SceneScaling.scaleY(30));
                    badge.setTouchable(Touchable.disabled);
                    group.addActor(badge);
                }
                card.badges.add(badge);
            }

            card.slots.clear();
            card.starMarks.clear();
            card.bestTimes.clear();
            card.slotCount = card.levelCount;
            // The enum's callback now points at this scene instance.
            card.onSelect = levelChosen;
            for (int i = 0; i < card.slotCount; i++) {
                // Four slots per row, e.g. level 5 (i = 4) at 15, 20. The single boss slot is
                // centred at 105, 40.
                float x = SceneScaling.scaleX(isSingleMode(card) ? 105 : 15 + 62 * (i % 4));
                float y = SceneScaling.scaleY(isSingleMode(card) ? 40 : 85 - 65 * (i / 4));
                Image slot = new Image(((IKIImage) getActor("imgSlot")).getDrawable());
                slot.setBounds(x, y, SceneScaling.scaleX(55), SceneScaling.scaleY(55));
                slot.addListener(new SlotClickListener(card, i + 1));
                group.addActor(slot);

                Label number = new Label(String.valueOf(i + 1), style);
                number.setPosition(x + SceneScaling.scaleX(27), y + SceneScaling.scaleY(36), Align.center);
                number.setTouchable(Touchable.disabled);
                group.addActor(number);

                Label time = new Label("", style);
                time.setFontScale(0.8f);
                time.setPosition(x + SceneScaling.scaleX(27), y + SceneScaling.scaleY(13), Align.center);
                time.setAlignment(Align.center);
                time.setTouchable(Touchable.disabled);
                group.addActor(time);
                card.bestTimes.add(time);

                // Added after the number and time so the lock covers them. It ignores touches, so
                // clicks reach the slot beneath.
                Image lock = new Image(((IKIImage) getActor("imgLock")).getDrawable());
                lock.setBounds(x, y, SceneScaling.scaleX(55), SceneScaling.scaleY(55));
                lock.setTouchable(Touchable.disabled);
                group.addActor(lock);
                card.slots.add(lock);

                // Keyed by 1-based level. starMarks gets null for levels without a star so it
                // stays indexed by slot.
                Image star = card.stars.containsKey(i + 1) ? new Image(((IKIImage) getActor("imgStar")).getDrawable()) : null;
                if (star != null) {
                    star.setBounds(x + SceneScaling.scaleX(37), y + SceneScaling.scaleY(37), SceneScaling.scaleX(22), SceneScaling.scaleY(22));
                    star.setTouchable(Touchable.disabled);
                    group.addActor(star);
                }
                card.starMarks.add(star);
            }
        }
        refreshCards();
    }

    /**
     * Shows the locks of the levels the active user has not reached: a world's levels open one by
     * one with its progress, a boss opens once the world it follows is cleared. Stars and badges
     * the user has are lit, the others dimmed; each level shows the user's best time.
     */
    private void refreshCards() {
        hub.musicController.play("LevelSelection");
        hintLabel.setVisible(false);
        User user = (User) hub.userManager.getActiveUser();
        for (Card card : Card.values()) {
            boolean cardOpen = false;
            for (int i = 0; i < card.slotCount; i++) {
                // A boss opens once the world of its board is cleared (0-based index). A world
                // opens its first getLevelProgress levels, e.g. progress 3 opens levels 1 to 3.
                boolean open = isSingleMode(card) ? user.levelCleared(card.boardNumber - 1) : i < user.getLevelProgress(card.ordinal());
                card.slots.get(i).setVisible(!open);
                cardOpen |= open;

                if (card.starMarks.get(i) != null)
                    card.starMarks.get(i).setColor(user.isCapturedStar(card.cardNumber, i + 1) ? Color.WHITE : DIMMED);
                // Best times are kept by (world, level), the bosses as the levels of world 20.
                TimeRecord best = isSingleMode(card) ? user.getBestTime(19, card.cardNumber - 20) : user.getBestTime(card.ordinal(), i);
                card.bestTimes.get(i).setText(best != null ? StopWatch.formatClock(best.value) : "");
            }
            for (int b = 0; b < card.badges.size; b++) {
                if (card.badges.get(b) != null)
                    card.badges.get(b).setColor(user.hasBadge(card.cardNumber, User.BadgeType.fromCode(b)) ? Color.WHITE : DIMMED);
            }
            // A card with no open level is greyed.
            cardImages.get(card.ordinal()).setColor(cardOpen ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // Re-read on every entry so progress, stars and times won on a board show up.
        refreshCards();
    }
}
