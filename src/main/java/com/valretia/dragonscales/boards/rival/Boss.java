/*
 * Lists every rival boss as an enum constant carrying board size values, an image name, a battle
 * id, starting message ids, a reward, a level value and weighted actions. The constructor turns
 * each boss's action chances into running totals capped at 100, so getActions returns cumulative
 * weights rather than the per-action chances written below. fromId maps ids starting at 1 to
 * constants by declaration position and falls back to NONE, and fillMessages expands the four
 * message ids into the lists handed to the rival.
 */
package com.valretia.dragonscales.boards.rival;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.scenes.extra.MessageBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Boss implements BossSpec {
    /**
     * Arguments in order: rows 15, cols 15, image name, battle id 400, four starting message ids,
     * reward 2 * 100 = 200, level 4, then the actions.
     */
    ELF(15, 15, "imgBattleBossElf", 400, new Integer[]{150, 151, 152, 153}, 2 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 2, 100)
    ),

    GNOME(15, 15, "imgBattleBossGnome", 401, new Integer[]{154, 155, 156, 157}, 3 * 100, 3,
            WeightedAction.of(Effect.PLACE_SCALE, 2, 100)
    ),

    REBECCA(11, 11, "imgBattleBossRebecca", 402, new Integer[]{162, 163, 164, 165}, 4 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 3, 30),
            WeightedAction.of(Effect.POTION, 2, 70)
    ),

    DON_JUAN(10, 10, "imgBattleBossDonJuan", 403, new Integer[]{182, 183, 184, 185}, 5 * 100, 6,
            WeightedAction.of(Effect.PLACE_SCALE, 4, 70),
            WeightedAction.of(Effect.POTION, 2, 30)
    ),

    SIGFRIED(12, 12, "imgBattleBossSigfried", 410, new Integer[]{166, 167, 168, 169}, 6 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 4, 100)
    ),

    SIRENA(10, 10, "imgBattleBossSirena", 406, new Integer[]{190, 191, 192, 193}, 6 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 3, 50),
            WeightedAction.of(Effect.POTION, 3, 50)
    ),

    FIRE(12, 12, "imgBattleBossFire", 411, new Integer[]{174, 175, 176, 177}, 7 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 2, 40),
            WeightedAction.of(Effect.DESTROY, 2, 30),
            WeightedAction.of(Effect.POTION, 3, 30)
    ),

    SHENMUE(12, 12, "imgBattleBossShenmue", 412, new Integer[]{170, 171, 172, 173}, 7 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 4, 25),
            WeightedAction.of(Effect.DESTROY, 2, 25),
            WeightedAction.of(Effect.POTION, 2, 50)
    ),

    ISHMADUR(11, 11, "imgBattleBossIshmadur", 408, new Integer[]{178, 179, 180, 181}, 10 * 100, 4,
            WeightedAction.of(Effect.DESTROY_SLAYER, 2, 30),
            WeightedAction.of(Effect.PLACE_SCALE, 6, 40),
            WeightedAction.of(Effect.POTION, 3, 30)
    ),

    FROZEIL(12, 12, "imgBattleBossFrozeil", 413, new Integer[]{214, 215, 216, 217}, 8 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 5, 50),
            WeightedAction.of(Effect.POTION, 3, 50)
    ),

    ICE_WOMAN(10, 10, "imgBattleBossIceWoman", 405, new Integer[]{186, 187, 188, 189}, 9 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 6, 35),
            WeightedAction.of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 4, 35),
            WeightedAction.of(Effect.POTION, 3, 30)
    ),

    EGIPCIA(10, 10, "imgBattleBossEgipcia", 407, new Integer[]{194, 195, 196, 197}, 10 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 4, 20),
            WeightedAction.of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 6, 60),
            WeightedAction.of(Effect.POTION, 4, 20)
    ),

    GNOME_ALT(11, 11, "imgBattleBossGnome", 401, new Integer[]{158, 159, 160, 161}, 7 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 4, 20),
            WeightedAction.of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 10, 50),
            WeightedAction.of(Effect.POTION, 2, 30)
    ),

    OGRE(10, 10, "imgBattleBossOgre", 404, new Integer[]{198, 199, 200, 201}, 12 * 100, 4,
            WeightedAction.of(Effect.PLACE_SCALE, 6, 50),
            WeightedAction.of(Effect.DESTROY, 5, 40),
            WeightedAction.of(Effect.DESTROY_BERSERK, 1, 10)
    ),

    LILITH(11, 11, "imgBattleBossLilith", 416, new Integer[]{206, 207, 208, 209}, 15 * 100, 4,
            WeightedAction.of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 14, 20),
            WeightedAction.of(Effect.POTION, 2, 10),
            WeightedAction.of(Effect.PLACE_SCALE, 4, 30),
            WeightedAction.of(Effect.DESTROY, 2, 30),
            WeightedAction.of(Effect.DESTROY_BERSERK, 1, 10)
    ),

    ELF_EVIL(14, 14, "imgBattleBossElfEvil", 400, new Integer[]{202, 203, 204, 205}, 18 * 100, 7,
            WeightedAction.of(Effect.SET_INVISIBLE, 6, 40),
            WeightedAction.of(Effect.PLACE_SCALE, 6, 60)
    ),

    /**
     * NONE has no message ids, no actions and zero sizes; fromId returns it for ids out of range.
     */
    NONE(0, 0, "", 417, new Integer[]{}, 0, 0);

    /**
     * Declaration order fixes the id mapping: fromId(1) is ELF, and inserting or reordering
     * constants shifts every later id.
     */
    private static final List<Boss> ALL = Collections.unmodifiableList(Arrays.asList(values()));
    private static final int COUNT = Boss.ALL.size();

    public static BossSpec fromId(int bossId) {
        // Ids from 1 to COUNT map to index id - 1; since NONE is declared last, fromId(COUNT) also
        // returns NONE, as do 0 and negative ids.
        if (bossId <= 0 || bossId > COUNT)
            return Boss.NONE;
        else
            return Boss.ALL.get(bossId - 1);
    }

    private final int rows;
    private final int cols;
    private final String imageName;
    private final int id;
    /**
     * Starting message ids, one per message list; fillMessages expects exactly four in ascending
     * order.
     */
    final Integer[] messageIds;
    private final int reward;
    private final int level;
    private final WeightedAction[] skills;

    Boss(int rows, int cols, String imageName, int id, Integer[] messageIds, int reward, int level, WeightedAction... skills) {
        this.rows = rows;
        this.cols = cols;
        this.imageName = imageName;
        this.id = id;
        this.messageIds = messageIds;
        this.reward = reward;
        this.level = level;
        this.skills = skills;

        accumulateWeights();
    }

    /**
     * Runs once per constant during enum initialization, so the stored chances stay changed: each
     * becomes the sum of itself and all earlier ones. Example: 40, 30, 30 become 40, 70, 100. A
     * total over 100 fails the assertion when assertions are enabled and is otherwise clamped to
     * 100.
     */
    private void accumulateWeights() {
        for (int i = 1; i < skills.length; i++) {
            skills[i].chance += skills[i - 1].chance;
            assert (skills[i].chance <= 100);
            if (skills[i].chance > 100) {
                skills[i].chance = 100;
            }
        }
    }

    @Override
    public final int getTier() {
        // The tier reported here is the rows constructor argument.
        return rows;
    }

    @Override
    public final String getImageName() {
        return imageName;
    }

    @Override
    public final void fillMessages(RivalBase rival) {
        // NONE has an empty id array: with assertions off the loop is skipped and only the shared
        // messages are set.
        assert (messageIds.length == 4);

        // The order of these lists matches the order of messageIds: taunts, defeats, victories,
        // confiants.
        Array<String> taunts = new Array<String>();
        Array<String> defeats = new Array<String>();
        Array<String> victories = new Array<String>();
        Array<String> confiants = new Array<String>();
        Array<String> comos = new Array<String>();
        Array<String> curts = new Array<String>();
        Array<Array<String>> arrays = new Array<Array<String>>();
        arrays.add(taunts);
        arrays.add(defeats);
        arrays.add(victories);
        arrays.add(confiants);
        arrays.add(comos);
        arrays.add(curts);

        // List i takes ids from messageIds[i] up to, but not including, messageIds[i + 1]; the
        // last list takes only its own id. Example {150, 151, 152, 153}: taunts get 150, defeats
        // 151, victories 152, confiants 153.
        for (int i = 0; i < messageIds.length; i++) {
            Array<String> curArray = arrays.get(i);
            int t = messageIds[i];
            // Only the first four arrays are filled from ids; comos and curts get only the shared
            // messages below.
            int end = ((i == messageIds.length - 1) ? (messageIds[i] + 1) : messageIds[i + 1]);

            assert (t < end);

            while (t < end)
                curArray.add(MessageBase.getMessage(t++));
        }

        // Add common strings.
        comos.add(MessageBase.getMessage(300));
        comos.add(MessageBase.getMessage(301));
        curts.add(MessageBase.getMessage(302));

        rival.setMessages(taunts, defeats, victories, confiants, comos, curts);
    }

    @Override
    public final WeightedAction[] getActions() {
        return skills;
    }

    @Override
    public final int getLevel() {
        // The level reported here is the cols constructor argument.
        return cols;
    }

    @Override
    public final String getAssetKey() {
        // ELF_EVIL reuses ELF's image name as its asset key, while getImageName still returns its
        // own.
        return (this == ELF_EVIL ? ELF.imageName : imageName);
    }

    @Override
    public final int getBattleId() {
        // GNOME and GNOME_ALT share battle id 401, and ELF and ELF_EVIL share 400, so this id does
        // not single out a constant; fromId relies on declaration position instead.
        return id;
    }

    @Override
    public final int getReward() {
        return reward;
    }

    @Override
    public final int getTurnLimit() {
        // Returns the level constructor argument, for example 6 for DON_JUAN.
        return level;
    }
}
