/*
 * Keeps one player's saved game state as a UserProfile: spendable and lifetime coins, score,
 * per-card level progress, boss locks and defeat counts, hero power states, unlocked levels and
 * minigames, paid hints, captured stars, badges and best time records. Stars, badges and hints are
 * stored as (card, id) pairs in libGDX Arrays. Separate queues hold stars and badges waiting to be
 * awarded, and callers add to, test, remove from or clear them. Star changes are checked against
 * the card definitions in SceneLevelSelection. Best-time checks read records through a
 * UserFileManager and compare them with static reference tables, while int counters saturate
 * through preventOverflowSum and practice and colosseum counts are clamped to fixed ranges.
 */
package com.valretia.dragonscales;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.dragonscales.scenes.SceneLevelSelection;
import com.valretia.dragonscales3.scenes.HeroPowerDeck;
import com.valretia.osiki.app.users.TimeRecord;
import com.valretia.osiki.app.users.UserFileManager;
import com.valretia.osiki.app.users.UserManager;
import com.valretia.osiki.app.users.UserProfile;
import com.valretia.osiki.extra.Pair;

/**
 * User profile holding the state of the game: progress, coins, stars,
 * badges, hero powers and best times.
 */
public class User extends UserProfile {
    /**
     * Badge kinds. Each code equals its declaration position, and fromCode relies on this when it
     * indexes values() by code; the code is what the badge pair lists store.
     */
    public enum BadgeType {
        AllBestTimes(0),
        NoPowers(1),
        AllStars(2);

        private BadgeType(int code) {
            this.code = code;
        }

        /**
         * @param code Badge code
         * @return The respective BadgeType
         */
        public static BadgeType fromCode(int code) {
            // The asserts only run with assertions enabled; otherwise an out-of-range code fails
            // with ArrayIndexOutOfBoundsException from the array lookup.
            assert (code >= 0);
            assert (code < BadgeType.values().length);
            return BadgeType.values()[code];
        }

        /**
         * Stored as the second element of badge pairs, so renumbering a constant changes how
         * stored or queued badges are matched.
         */
        int code;
    }

    private int score = 0;
    /**
     * Starting balance of spendable coins for a new profile; addCoins and setCoins change it,
     * while totalCoins keeps a separate lifetime sum.
     */
    private int coins = 90;
    private int level = 0;
    private int sublevel = 0;

    /**
     * Per-card progress stored as cleared level count plus one, so 0 means locked and 1 means open
     * with nothing cleared.
     */
    private int[] progress = new int[LevelCards.getCardCount()];
    private boolean welcomedToMap = false;

    /**
     * These counters start at 1, and their setters clamp them to 1 through MAX_PRACTICE_COUNT or
     * MAX_COLOSSEUM_COUNT.
     */
    private int practiceCount = 1;
    private int practiceFallingCount = 1;
    private int colosseumCount = 1;

    private final int MAX_PRACTICE_COUNT = 99999;
    /**
     * Matches the 18 slots of bestColosseumTime, which are addressed as level-1.
     */
    private final int MAX_COLOSSEUM_COUNT = 18;

    // Hero power state, greater than 0 when available
    private int[] heroPowersState = new int[HeroPowerDeck.POWER_COUNT];

    // Boss defeat count per boss, -1 while the boss is locked
    private int[] lockedBosses = new int[5];

    // Last Cidi displayed, -1 for none at all
    private int lastCidiShown = -1;
    private int lastMiniGame = 0;
    private int lastMiniGameScore = 0;
    // Whether Lilith has been defeated
    private boolean lilithDefeated = false;

    /**
     * High-water mark read by presentationAlreadyShown; setLastPresentationShown never lowers it.
     */
    private int lastPresentationShown = 0;
    /**
     * Has the story been seen?
     */
    private boolean storySeen = false;
    private boolean cidiTutorialSeen = false;
    private boolean cidiMinigamesSeen = false;

    /**
     * Reference best times per card and level.
     */
    private static final long[][] defaultBestTime = new long[][]
    {
        {27L,35L,20L,54L,56L,85L,54L,75L},
        {40L,116L,57L,60L,52L,75L,109L,111L},
        {54L,47L,182L,92L,82L,109L,184L,120L},
        {68L,32L,62L,92L,223L,85L,183L,122L},
        {99L,124L,83L,194L,174L,91L,111L,49L},
        {53L,114L,62L,44L,66L,93L,172L,151L},
        {53L,70L,224L,92L,81L,57L,228L,201L},
        {155L,147L,227L,330L,136L,115L,357L,255L},
        {79L,105L,207L,243L,155L,50L,131L,430L},
        {6L,7L,10L,18L,31L,12L,43L,24L},
        {407L,216L,157L,209L,430L,303L,722L,475L},
        {13L,6L,13L,13L,19L,32L,49L,121L},
        {99L,150L,192L,440L,138L,242L,198L,146L},
        {77L,184L,202L,117L,113L,85L,151L,144L},
        {84L,135L,193L,192L,184L,200L,217L,286L},
        {90L,21L,87L,113L,136L,164L,193L,326L},
        {106L,180L,40L,84L,63L,100L,162L,222L},
        {104L,303L,235L,102L,326L,143L,266L,136L},
        {189L,103L,199L,137L,332L,191L,298L,300L},
        {52L,221L,53L,318L,727L,0L,0L,0L},
    };

    /**
     * Reference colosseum times indexed from zero, unlike bestColosseumTime, which is addressed by
     * level-1.
     */
    private static final long[] defaultBestColosseumTime = new long[]
    {234L,391L,510L,610L,626L,808L,599L,706L,622L,567L,497L,748L,788L,645L,814L,758L,879L,901L,999L,};

    public static long getDefaultBestColosseumTime(int level) {
        assert level < defaultBestColosseumTime.length;
        return defaultBestColosseumTime[level];
    }

    /**
     * Returns the reference time for a zero-based card row and level column; hasAllBestTimes looks
     * up cards from 20 on in row 19.
     */
    public static long getDefaultBestTime(int card, int level) {
        assert card < defaultBestTime.length;
        assert level < defaultBestTime[card].length;
        return defaultBestTime[card][level];
    }

    /**
     * Lifetime statistics; the int totals saturate through preventOverflowSum, while totalTime is
     * added directly.
     */
    private int totalCoins = 0;
    private long totalTime = 0l;
    private int totalPlays = 0;
    private int totalChains = 0;

    /**
     * Captured stars as (card, star) pairs.
     */
    private Array<Pair<Integer,Integer>> hoshi = new Array<>();
    /**
     * Stars waiting to be awarded, kept apart from hoshi. Adding does not check for duplicates,
     * and testing and removal match pairs by equality.
     */
    private Array<Pair<Integer,Integer>> hoshiQueue = new Array<>();

    private boolean bestTimeBarVisible = true;

    /**
     * Earned badges as (card, badge code) pairs.
     */
    private Array<Pair<Integer, Integer>> badges = new Array<>();
    /**
     * Badges waiting to be awarded, matched by equality like hoshiQueue.
     */
    private Array<Pair<Integer, Integer>> badgesQueue = new Array<>();
    /**
     * getBadgesQueueSequence exposes this list as it stands; no method here removes from it.
     */
    private Array<Pair<Integer, Integer>> badgesQueueSequence = new Array<>();

    /**
     * Holds whether a level has been completed without the aid of any hero power.
     */
    private Array<Pair<Integer, Integer>> noPowerUsed = new Array<>();

    /**
     * Unlocked level and minigame ids; the constructor seeds level 1, and the setters assert
     * against duplicates.
     */
    private Array<Integer> availableLevels = new Array<>();
    private Array<Integer> availableMinigames = new Array<>();

    private boolean ddAvail = true;
    private int lastMapGroup = 0;

    /**
     * Paid hints as (card, level) pairs, which isPaidHint scans linearly.
     */
    private Array<Pair<Integer, Integer>> ph = new Array<>();
    /**
     * Rows are sized by LevelCards.cardCount and columns by LevelCards.firstCardId; getBestTime
     * returns null outside those upper bounds.
     */
    private TimeRecord[][] bestTime = new TimeRecord[LevelCards.cardCount][LevelCards.firstCardId];
    /**
     * One slot per colosseum level, addressed as level-1.
     */
    private TimeRecord[] bestColosseumTime = new TimeRecord[18];

    /**
     * Sets up a fresh profile. The first card is open with no cleared levels, the other cards are
     * locked, every boss is locked, level 1 is available and hero power 0 is granted.
     */
    public User()
    {

        // Lock levels from level select
        progress[0] = 1;
        // Keeps every other card at 0, the locked value read by getProgress and levelCleared.
        for (int i = 1; i < progress.length; i++)
            progress[i] = 0;

        // -1 marks a locked boss; hasLockedBoss tests for negative values, and
        // setLockedBoss(false) turns -1 into 0.
        for (int i = 0; i < lockedBosses.length; i++)
            lockedBosses[i] = -1;

        availableLevels.add(1);

        // State 1 makes power 0 available, since any value above 0 counts as available.
        heroPowersState[0] = 1;
    }

    /**
     * Bounds value to the range min to max; for example, clamp(25, 1, 18) gives 18 and clamp(0, 1,
     * 18) gives 1.
     */
    public static int clamp(int value, int min, int max) {
        int toReturn = value;
        if (toReturn < min)
            toReturn = min;
        else if (toReturn > max)
            toReturn = max;

        return toReturn;
    }

    /**
     * Linear search for a badge with the same card and code. It returns the stored pair itself, so
     * setBadge can remove it by identity, or null if absent.
     */
    private Pair<Integer, Integer> findBadge(int first, BadgeType code) {
        int value = code.code;
        for (Pair<Integer, Integer> badge : badges) {
            // The Integer results are unboxed by comparison with int, so values compare
            // numerically rather than by reference.
            if (badge.getFirst() == first && badge.getSecond() == value)
                return badge;
        }
        return null;
    }

    /**
     * Keep track of total game chains
     * @param value Chain count
     */
    public void accumChains(int value) {
        totalChains = preventOverflowSum(totalChains, value);
    }

    /**
     * Keep track of the number of plays
     */
    public void accumPlays(int value) {
        totalPlays = preventOverflowSum(totalPlays, value);
    }

    /**
     * Keep track of total time played
     * @param time Time of a game
     */
    public void accumTime(long time) {
        // Added without the saturation used by the int counters.
        totalTime += time;
    }

    /**
     * Queues a (card, badge code) award; duplicates are allowed, and hasQueuedBadge,
     * removeBadgeQueued and clearBadgesQueued manage the queue.
     */
    public void addBadgeQueued(int level, BadgeType code) {
        badgesQueue.add(new Pair<>(level, code.code));
    }

    /**
     * Queues a badge to be awarded in sequence
     * @param first First term of the Pair to describe level
     * @param badge Second term of the Pair to describe the badge
     */
    public void addBadgeQueuedSequence(int first, BadgeType badge) {
        badgesQueueSequence.add(new Pair<>(first, badge.code));
    }

    /**
     * Applies the same saturating sum to the lifetime total and the spendable balance, so a
     * negative value reduces both.
     */
    public void addCoins(int value) {
        totalCoins = preventOverflowSum(totalCoins, value);
        setCoins(preventOverflowSum(coins, value));
    }

    /**
     * Queues a star as (card, star id) without checking that the star exists, unlike
     * setCapturedStar.
     */
    public void addStarQueued(int level, int star) {
        hoshiQueue.add(new Pair<>(level, star));
    }

    /**
     * Sets the hero power to state 2
     * @param index power index to assign
     */
    public void assignHeroPower(int index) { heroPowersState[index] = 2; }

    /**
     * Stores any state. Values above 0 count as available in hasHeroPower and
     * availableHeroPowerCount, so 0 or a negative value revokes the power.
     */
    public void assignHeroPower(int index, int availState) {
        heroPowersState[index] = availState;
    }

    /**
     * Counts the powers with a state above 0; for example, states {1, 0, 2} give 2.
     */
    public int availableHeroPowerCount() {
        int count = 0;
        for (int i : heroPowersState) {
            if (i > 0)
                count++;
        }
        return count;
    }

    public void clearBadgesQueued() {
        badgesQueue.clear();
    }

    public void clearStarsQueued() {
        hoshiQueue.clear();
    }

    /**
     * Debug output to standard output in card-badgecode form, such as "3-2 ".
     */
    public void dumpAllBadgesQueued() {
        StringBuilder sb = new StringBuilder();
        sb.append("Queued Badges (Awaiting to be awarded)\n");
        for (Pair<Integer, Integer> badge : badgesQueue)
            sb.append(String.format("%d-%d ", badge.getFirst(), badge.getSecond()));
        System.out.println(sb.toString());
    }

    public void dumpAllStarsQueued() {
        StringBuilder sb = new StringBuilder();
        sb.append("Queued Stars (Awaiting to be awarded)\n");
        for (Pair<Integer, Integer> star : hoshiQueue)
            sb.append(String.format("%d-%d ", star.getFirst(), star.getSecond()));
        System.out.println(sb.toString());
    }

    /**
     * Lists every star defined by the SceneLevelSelection cards as card-star, one line per card
     * that has stars, whether or not this user captured it.
     */
    public void dumpAllStarsRegistered() {
        StringBuilder sb = new StringBuilder();
        for (SceneLevelSelection.Card _card : SceneLevelSelection.Card.values()) {
            ArrayMap<Integer, SceneLevelSelection.Star> stars = _card.stars;
            int carddl = _card.cardNumber;
            for (ObjectMap.Entry<Integer, SceneLevelSelection.Star> star : stars) {
                int level = star.key;
                sb.append(String.format("%d-%d ", carddl, level));
            }
            if (stars.size > 0) {
                sb.append("\n");
            }
        }
        sb.append("------------------------------------------------------\n");
        System.out.println(sb.toString());
    }

    public void dumpBadges() {
        StringBuilder sb = new StringBuilder();
        for (Pair<Integer, Integer> badge : badges)
            sb.append(String.format("%d-%d ", badge.getFirst(), badge.getSecond()));
        System.out.println(sb.toString());
    }

    public void dumpDragonTalk() {
        System.err.println("Dragon Talk? " + ddAvail);
    }

    /**
     * Produces the same listing as dumpAllStarsRegistered plus whether this user captured each
     * star, such as "4-2:true".
     */
    public void dumpStars() {
        StringBuilder sb = new StringBuilder();
        sb.append("Stars for user: " + name + "\n");
        for (SceneLevelSelection.Card _card : SceneLevelSelection.Card.values()) {
            ArrayMap<Integer, SceneLevelSelection.Star> stars = _card.stars;
            int carddl = _card.cardNumber;
            for (ObjectMap.Entry<Integer, SceneLevelSelection.Star> star : stars) {
                int level = star.key;
                sb.append(String.format("%d-%d:%b ", carddl, level, isCapturedStar(carddl, level)));
            }
            if (stars.size > 0) {
                sb.append("\n");
            }
        }
        sb.append("------------------------------------------------------\n");
        System.out.println(sb.toString());
    }

    /**
     * Adjusts only the lifetime total and leaves the spendable balance untouched.
     */
    public void fixTotalCoins(int value) {
        totalCoins = preventOverflowSum(totalCoins, value);
    }

    /**
     * Returns the number of earned badges, not the list.
     */
    public int getBadges() {
        return badges.size;
    }

    /**
     * Returns the live list, so changes the caller makes also change this profile.
     */
    public Array<Pair<Integer, Integer>> getBadgesQueueSequence() {
        return badgesQueueSequence;
    }

    @Override
    public TimeRecord getBestColosseumTime(int level) {
        // Levels are 1-based here; level 0 throws ArrayIndexOutOfBoundsException.
        return bestColosseumTime[level-1];
    }

    @Override
    public TimeRecord getBestTime(int x, int y) {
        // Returns null when x or y reach the array bounds; negative indexes still throw.
        return x < LevelCards.cardCount && y < LevelCards.firstCardId ? bestTime[x][y] : null;
    }

    /**
     * Counts the levels of a 1-based card whose best record, looked up through the
     * UserFileManager, belongs to this user by a case-insensitive name match. person must be a
     * UserFileManager, or the cast throws ClassCastException.
     */
    public int getBestTimesCount(UserManager person, int card) {
        int count = 0;
        for (int i = 0; i < SceneLevelSelection.Card.values()[card-1].levelCount; i++) {
            int x = card - 1;
            int y;

            // Cards from 20 on map to row 19 with column card-20; for example, card 21 reads
            // record (19, 1).
            if (card >= 20) {
                x = 19;
                y = card - 20;
            } else {
                y = i;
            }
            TimeRecord timeRecord = (((UserFileManager) person).findBestTime(x, y));
            // Levels with no record are skipped rather than counted.
            if (timeRecord == null)
                continue;

            if (timeRecord.owner.toUpperCase().equals(name.toUpperCase()))
                count += 1;
        }
        return count;
    }

    public int getBossDefeatCount(int level) {
        // Returns -1 while the boss is locked, otherwise its defeat count.
        return lockedBosses[level];
    }

    public int getCoins() {
        return coins;
    }

    public int getColosseumCount() {
        return colosseumCount;
    }

    public int getHeroPower(int index) {
        return heroPowersState[index];
    }

    public int getLastCidiShown() {
        return lastCidiShown;
    }

    public int getLastMapGroup() {
        return lastMapGroup;
    }

    public int getLastMiniGame() {
        return lastMiniGame;
    }

    public int getLastMiniGameScore() {
        return lastMiniGameScore;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Out-of-range indexes give 0, the same as a locked card, instead of throwing.
     */
    public int getLevelProgress(int index) {
        int toReturn = 0;
        if (index >= 0 && index < LevelCards.getCardCount())
            toReturn = progress[index];

        return toReturn;
    }

    public int getPracticeCount() {
        return practiceCount;
    }

    public int getPracticeFallingCount() {
        return practiceFallingCount;
    }

    /**
     * Returns completion from 0 to 1. Each of the first 19 cards contributes progress[i]-1 cleared
     * levels divided by LevelCards.getCardId(i), capped at 1, and each boss with at least one
     * defeat adds 1. The sum is divided by 24, which is 5 bosses plus 19 cards. For example, a
     * stored 5 on a card whose getCardId returns 8 adds 4/8 = 0.5.
     */
    public float getProgress() {
        float toReturn = 0f;
        // While the first card still holds the initial 1, the result is 0 without looking at the
        // other cards.
        if (progress[0] != 1) {
            float auxToReturn = 0;
            for (int i = 0; i < 19; i++) {
                int currLevelCount = progress[i] - 1;

                // If the user set something amiss...
                if (currLevelCount < 0)
                    currLevelCount = 0;

                // getCardId serves as the number of levels on card i, the same limit setProgress
                // clamps to.
                int currCardCount = LevelCards.getCardId(i);
                auxToReturn += Math.min(currLevelCount * 1f / currCardCount, 1f);
            }

            // Count defeated bosses
            float bossCount = 0;
            // Locked bosses (-1) and unlocked but undefeated bosses (0) add nothing.
            for (int i : lockedBosses)
                bossCount += i > 0 ? 1 : 0;

            // The small epsilon absorbs float rounding in the summed fractions.
            assert auxToReturn + bossCount <= lockedBosses.length + 19 + 0.0001f;
            toReturn = (auxToReturn + bossCount) / (lockedBosses.length + 19);
        }

        return toReturn;
    }

    public int getScore() {
        return score;
    }

    public int getStars() {
        return hoshi.size;
    }

    public int getSubLevel() {
        return sublevel;
    }

    public int getTotalChains() {
        return totalChains;
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    /**
     * Gets the number of games played
     * @return The value of times played
     */
    public int getTotalPlays() { return totalPlays; }

    /**
     * Amount of accumulated game time
     * @return The accumulated time
     */
    public long getTotalTime() { return totalTime; }

    /**
     * Checks whether all stars of the given card have been captured
     * @param card Card number
     * @return Whether all stars of the card are captured; false if the card has none
     */
    public boolean gotAllStars(int card) {
        // card is 1-based; a card with no stars never counts as complete.
        if (SceneLevelSelection.Card.values()[card-1].stars.size == 0)
            return false;

        for (ObjectMap.Entry<Integer, SceneLevelSelection.Star> star : SceneLevelSelection.Card.values()[card-1].stars) {
            // Star map keys are expected to equal their star ids, which is the id checked below.
            assert (star.value.id == star.key);
            if (!isCapturedStar(card, star.value.id))
                return false;
        }
        return true;
    }

    /**
     * True only if every level of the 1-based card has a record that is at or under the reference
     * time and owned by this user, matched case-insensitively. It returns false at the first level
     * that fails; a card with no levels gives true.
     */
    public boolean hasAllBestTimes(UserManager person, int card) {
        boolean toReturn = false;

        for (int i = 0; i < SceneLevelSelection.Card.values()[card-1].levelCount; i++) {
            int x = card - 1;
            int y;
            // Uses the same row and column mapping as getBestTimesCount.
            if (card >= 20) {
                x = 19;
                y = card - 20;
            } else {
                y = i;
            }

            TimeRecord timeRecord = (((UserFileManager) person).findBestTime(x, y));
            // A time equal to the reference still passes; only a larger value fails.
            if (timeRecord == null || timeRecord.value > getDefaultBestTime(x,y)
                    || !timeRecord.owner.toUpperCase().equals(name.toUpperCase()))
                return toReturn;
        }

        toReturn = true;
        return toReturn;
    }

    /*
     * Badges are pairs in form (some_integer, badge_code) that point to some user earned badge.
     */
    public boolean hasBadge(int first, BadgeType code) {
        return findBadge(first, code) != null;
    }

    public boolean hasHeroPower(int index) {
        // Any state above 0 counts, so states 1 and 2 both grant the power.
        return heroPowersState[index] > 0;
    }

    public boolean hasLockedBoss(int level) {
        return lockedBosses[level] < 0;
    }

    public boolean hasQueuedBadge(int card, int badge) {
        // Matches by Pair equality (identity false), since a fresh pair is built for the lookup.
        return badgesQueue.contains(new Pair<>(card, badge), false);
    }

    /**
     * @param level Card number
     * @param star Star id
     * @return True/False
     */
    public boolean hasQueuedStar(int level, int star) {
        return hoshiQueue.contains(new Pair<>(level, star), false);
    }

    public boolean isAvailableLevel(int level) {
        return availableLevels.contains(level, false);
    }

    public boolean isAvailableMinigame(int minigame) {
        return availableMinigames.contains(minigame, false);
    }

    public boolean isBestTimeBarVisible() {
        return bestTimeBarVisible;
    }

    public boolean isCapturedStar(int card, int star) {
        Pair<Integer, Integer> sample = new Pair<>(card, star);
        return hoshi.contains(sample, false);
    }

    public boolean isCidiMinigamesSeen() { return cidiMinigamesSeen; }

    public boolean isCidiTutorialSeen() { return cidiTutorialSeen; }

    public boolean isDragonTalkAvailable() {
        return ddAvail;
    }

    public boolean isLilithDefeated() { return lilithDefeated; }

    /**
     * Linear scan of paid (card, level) hints; comparing Integer with int unboxes the values.
     */
    public boolean isPaidHint(int card, int level) {
        int count = ph.size;
        for (int i = 0; i < count; i++) {
            if (ph.get(i).getFirst() == card && ph.get(i).getSecond() == level)
                return true;
        }

        return false;
    }

    /**
     * Returns true for out-of-range indexes. A card counts as cleared once its stored value
     * exceeds getCardId(index), which setProgress reaches only when the last level is reported;
     * with a limit of 8, a stored 9 is cleared and a stored 8 is not.
     */
    public boolean levelCleared(int index) {
        boolean toReturn = true;

        if (index >= 0 && index < LevelCards.getCardCount()) {
            assert (index < progress.length);
            if (progress[index] <= LevelCards.getCardId(index))
                toReturn = false;
        }

        return toReturn;
    }

    /**
     * Checks the pair against the SceneLevelSelection definitions by scanning every card and its
     * star keys.
     */
    protected boolean levelHasStar(int card, int star) {
        for (SceneLevelSelection.Card _card : SceneLevelSelection.Card.values()) {
            ArrayMap<Integer, SceneLevelSelection.Star> stars = _card.stars;
            int carddl = _card.cardNumber;
            for (ObjectMap.Entry<Integer, SceneLevelSelection.Star> entry : stars) {
                int level = entry.key;
                if (carddl == card && level == star)
                    return true;
            }
        }

        return false;
    }

    /**
     * With a mark of 3, indexes 0 to 3 count as shown and 4 does not.
     */
    public boolean presentationAlreadyShown(int index) {
        return lastPresentationShown >= index;
    }

    public void removeBadgeQueued(int first, BadgeType code) {
        // Removes one matching entry by equality; absent entries are ignored.
        badgesQueue.removeValue(new Pair<>(first, code.code), false);
    }

    public void removeStarQueued(int level, int star) {
        hoshiQueue.removeValue(new Pair<>(level, star), false);
    }

    public void setAvailableLevel(int availableLevel) {
        // The duplicate check is only an assert; without assertions enabled, a repeated id is
        // added again.
        assert(!isAvailableLevel(availableLevel));
        availableLevels.add(availableLevel);
    }

    public void setAvailableMinigame(int availableMinigame) {
        assert(!isAvailableMinigame(availableMinigame));
        availableMinigames.add(availableMinigame);
    }

    /**
     * Adds the badge when it is granted and absent, and removes the stored instance when it is
     * revoked and present. Otherwise nothing changes, so this method never adds a duplicate.
     */
    public void setBadge(int first, BadgeType code, boolean isGranted) {
        Pair<Integer, Integer> badge = findBadge(first, code);

        if (badge == null && isGranted)
            badges.add(new Pair<>(first, code.code));
        else if (badge != null && !isGranted)
            badges.removeValue(badge, true);
    }

    public void setBestColosseumTime(TimeRecord value, int level) {
        // Uses the same 1-based addressing as getBestColosseumTime.
        bestColosseumTime[level-1] = value;
    }

    /**
     * Stores a best time
     * @param value timeRecord to store
     * @param x card number
     * @param y Level number
     */
    public void setBestTime(TimeRecord value, int x, int y) {
        // Unlike getBestTime, this has no bound check, so out-of-range indexes throw.
        bestTime[x][y] = value;
    }

    public void setBossDefeatCount(int level, int count) {
        // Overwrites the count without checking the new value, so passing -1 locks the boss again.
        assert (lockedBosses[level] >= -1);
        lockedBosses[level] = count;
    }

    public void setCapturedStar(int card, int star) {
        // A star not defined in SceneLevelSelection is logged as an error through the libGDX
        // application and not stored; an already captured star is left as is.
        if (!levelHasStar(card, star)) {
            Gdx.app.error(User.class.getSimpleName(), "No star registered to SET at "+card+"-"+star);
        } else if (!isCapturedStar(card, star)) {
            Pair<Integer, Integer> pair = new Pair<>(card, star);
            if (!hoshi.contains(pair, false))
                hoshi.add(pair);
        }}

    public void setCidiMinigamesSeen() { setCidiMinigamesSeen(true); }

    public void setCidiMinigamesSeen(boolean _cidiMinigamesSeen) { cidiMinigamesSeen = _cidiMinigamesSeen; }

    public void setCidiTutorialSeen() { setCidiTutorialSeen(true); }

    public void setCidiTutorialSeen(boolean _cidiTutorialSeen) { cidiTutorialSeen = _cidiTutorialSeen; }

    public void setCoins(int value) {
        coins = preventOverflow(value);
    }

    public void setColosseumCount(int value) {
        // The upper bound matches the 18 colosseum time slots.
        colosseumCount = clamp(value, 1, MAX_COLOSSEUM_COUNT);
    }

    public void setDragonTalkAvailable(boolean value) {
        ddAvail = value;
    }

    public void setLastCidiShown(int value) {
        lastCidiShown = value;
    }

    public void setLastMapGroup(int value) {
        lastMapGroup = value;
    }

    public void setLastMiniGame(int value) {
        lastMiniGame = value;
    }

    public void setLastMiniGameScore(int value) {
        lastMiniGameScore = value;
    }

    /*
     * Only moves forward.
     */
    public void setLastPresentationShown(int value) {
        // Values at or below the current mark are ignored.
        if (value > lastPresentationShown)
            lastPresentationShown = value;
    }

    public void setLevel(int value) {
        level = value;
    }

    public void setLilithDefeated(boolean value) {
        lilithDefeated = value;
    }
    /*
     * If true, lock the boss, else unlock it keeping its defeat count.
     */
    public void setLockedBoss(int level, boolean value) {
        if (value)
            lockedBosses[level] = -1;
        else if (lockedBosses[level] < 0)
            lockedBosses[level] = 0;
    }

    /**
     * Marks the board hint of a level as paid
     * @param card Card number
     * @param level Level number
     */
    public void setPaidHint(int card, int level) {
        // Only an assert guards against paying twice; without assertions enabled, a duplicate is
        // stored, and isPaidHint still answers true.
        assert (!isPaidHint(card, level));
        ph.add(new Pair<>(card, level));
    }

    public void setPracticeCount(int value) {
        // Values below 1 become 1, and values above 99999 become 99999.
        practiceCount = clamp(value, 1, MAX_PRACTICE_COUNT);
    }

    public void setPracticeFallingCount(int value) {
        practiceFallingCount = clamp(value, 1, MAX_PRACTICE_COUNT);
    }

    /**
     * Records that the given number of levels on the card are cleared, stored as level+1. level is
     * capped at getCardId(index), and progress only grows: with a cap of 8, setProgress(i, 10)
     * stores 9, and a later setProgress(i, 3) leaves it at 9. Out-of-range indexes are ignored.
     */
    public void setProgress(int index, int level) {
        if (index >= 0 && index < LevelCards.getCardCount()) {
            if (level > LevelCards.getCardId(index))
                level = LevelCards.getCardId(index);

            if (level > progress[index]-1)
                progress[index] = level+1;
        }
    }

    public void setScore(int value) {
        score = preventOverflow(value);
    }

    public void setShowBestTimeBar(boolean value) {
        bestTimeBarVisible = value;
    }

    public void setStorySeen(boolean value) {
        storySeen = value;
    }

    public void setSubLevel(int value) {
        sublevel = value;
    }

    public void unsetCapturedStar(int level, int star) {
        // Mirrors setCapturedStar: an undefined star is logged as an error, and unsetting a star
        // that is not captured does nothing.
        if (!levelHasStar(level, star)) {
            Gdx.app.error(User.class.getSimpleName(), "No star registered to UNSET at "+level+"-"+star);
        } else if (isCapturedStar(level, star)) {
            Pair<Integer, Integer> pair = new Pair<>(level, star);
            if (hoshi.contains(pair, false))
                hoshi.removeValue(pair, false);
        }
    }

    private int preventOverflow(int a) {
        return Math.min(a, Integer.MAX_VALUE);
    }

    /**
     * Saturates at Integer.MAX_VALUE instead of wrapping. For example, a = MAX_VALUE - 5 and b =
     * 10 gives MAX_VALUE. Negative b, or a not above 0, is always added.
     */
    private int preventOverflowSum(int a, int b) {
        int toReturn;
        // Testing a <= 0 first avoids computing MAX_VALUE - a for negative a, which would itself
        // overflow; the second test checks that b fits in the room left above a.
        if (a <= 0 || Integer.MAX_VALUE - a >= b)
            toReturn = a+b;
        else
            toReturn = Integer.MAX_VALUE;

        return toReturn;
    }
}
