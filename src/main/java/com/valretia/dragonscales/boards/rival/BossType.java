/*
 * Defines each boss fight as a constant carrying its tier, level, art key, battle id, message ids,
 * reward, turn limit and weighted actions. When each constant is built, its action weights become
 * running totals, so one random roll can select an action. fromId maps a 1-based position in
 * declaration order back to a constant. fillMessages loads the boss's dialogue through MessageBase
 * into a RivalBase via setMessages. getActions returns the same array that was rewritten at
 * construction.
 */
package com.valretia.dragonscales.boards.rival;

import static com.valretia.dragonscales.boards.rival.WeightedAction.of;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.scenes.extra.MessageBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum BossType implements BossSpec {
	Sobeek(     15, 15, "imgBattleBossSobeek",      409, new Integer[] { 222, 223, 224, 225 }, 500,  4,
			of(Effect.PLACE_SCALE, 4, 100)),
	Derkestan(  14, 14, "imgBattleBossDarkestan",   414, new Integer[] { 210, 211, 212, 213 }, 900,  4,
			of(Effect.PLACE_SCALE, 4, 80), of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 5, 20)),
	Wildheen(   13, 13, "imgBattleBossG",           415, new Integer[] { 218, 219, 220, 221 }, 1000, 4,
			of(Effect.PLACE_SCALE, 5, 80), of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 6, 20)),
	Gnome(      11, 11, "imgBattleBossGnome",       401, new Integer[] { 154, 155, 156, 157 }, 1000, 3,
			of(Effect.PLACE_SCALE, 7, 100)),
	Rebecca(    12, 12, "imgBattleBossRebecca",     402, new Integer[] { 162, 163, 164, 165 }, 1000, 4,
			of(Effect.PLACE_SCALE, 3, 50), of(Effect.POTION, 2, 50)),
	DonJuan(    11, 11, "imgBattleBossDonJuan",     403, new Integer[] { 182, 183, 184, 185 }, 1000, 4,
			of(Effect.PLACE_SCALE, 3, 70), of(Effect.POTION, 3, 30)),
	Sigfrieed(  10, 10, "imgBattleBossSigfried",    410, new Integer[] { 166, 167, 168, 169 }, 1100, 4,
			of(Effect.PLACE_SCALE, 5, 100)),
	Sirena(     10, 10, "imgBattleBossSirena",      406, new Integer[] { 190, 191, 192, 193 }, 1100, 4,
			of(Effect.PLACE_SCALE, 5, 60), of(Effect.POTION, 1, 40)),
	Baltazar(   10, 10, "imgBattleBossFire",        411, new Integer[] { 174, 175, 176, 177 }, 1200, 4,
			of(Effect.PLACE_SCALE, 2, 40), of(Effect.DESTROY, 2, 30), of(Effect.POTION, 1, 30)),
	Shenmir(    10, 10, "imgBattleBossShenmue",     412, new Integer[] { 170, 171, 172, 173 }, 1200, 4,
			of(Effect.PLACE_SCALE, 4, 25), of(Effect.DESTROY, 2, 25), of(Effect.POTION, 2, 50)),
	Ishmmadur(  9,  9,  "imgBattleBossIshmadur",    408, new Integer[] { 178, 179, 180, 181 }, 1400, 4,
			of(Effect.DESTROY_SLAYER, 2, 30), of(Effect.PLACE_SCALE, 3, 50), of(Effect.POTION, 2, 20)),
	Frozzeil(   10, 10, "imgBattleBossFrozeil",     413, new Integer[] { 214, 215, 216, 217 }, 1200, 4,
			of(Effect.PLACE_SCALE, 5, 50), of(Effect.POTION, 2, 50)),
	Yela(       10, 10, "imgBattleBossIceWoman",    405, new Integer[] { 186, 187, 188, 189 }, 1500, 6,
			of(Effect.PLACE_SCALE, 5, 35), of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 4, 45), of(Effect.POTION, 2, 20)),
	Egipcia(    10, 10, "imgBattleBossEgipcia",     407, new Integer[] { 194, 195, 196, 197 }, 1600, 6,
			of(Effect.PLACE_SCALE, 5, 20), of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 6, 60), of(Effect.POTION, 2, 20)),
	Ogre(       10, 10, "imgBattleBossOgre",        404, new Integer[] { 198, 199, 200, 201 }, 1800, 6,
			of(Effect.PLACE_SCALE, 7, 60), of(Effect.DESTROY, 3, 30), of(Effect.DESTROY_BERSERK, 1, 10)),
	Lilith(     10, 10, "imgBattleBossLilith",      416, new Integer[] { 206, 207, 208, 209 }, 2000, 6,
			of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 7, 20), of(Effect.POTION, 3, 20), of(Effect.PLACE_SCALE, 4, 30),
			of(Effect.DESTROY, 3, 20), of(Effect.DESTROY_BERSERK, 1, 10)),
	Elf(        10, 10, "imgBattleBossElf",         400, new Integer[] { 150, 151, 152, 153 }, 2200, 6,
			of(Effect.SET_INVISIBLE_NON_ACCUMULATIVE, 9, 20), of(Effect.POTION, 3, 20), of(Effect.PLACE_SCALE, 5, 30),
			of(Effect.DESTROY, 4, 20), of(Effect.DESTROY_BERSERK, 1, 10)),
	DarkMentor( 14, 14, "imgBattleBossDarkMentor",  417, new Integer[] { 226, 227, 228, 229 }, 2500, 8,
			of(Effect.SET_INVISIBLE, 5, 20), of(Effect.POTION, 4, 20), of(Effect.PLACE_SCALE, 5, 60)),
	NONE(0, 0, "", 417, new Integer[] {}, 0, 0);

	/**
	 * Cached once so fromId can index by position without values() building a new array on every
	 * call.
	 */
	private static final List<BossType> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
	/**
	 * Includes NONE, so fromId(COUNT) resolves to the last constant, NONE.
	 */
	private static final int COUNT = VALUES.size();

	public final int tier;
	public final int level;
	public final String imageName;
	public final int battleId;
	/**
	 * Four ascending message ids, one per wave; fillMessages uses each next id as the end of the
	 * previous range.
	 */
	final Integer[] waveIds;
	private final int reward;
	private final int turnLimit;
	private final WeightedAction[] actions;

	BossType(final int tier, final int level, final String imageName, final int battleId, final Integer[] waveIds,
			final int reward, final int turnLimit,
			final WeightedAction... actions) {
		this.tier = tier;
		this.level = level;
		this.imageName = imageName;
		this.battleId = battleId;
		this.waveIds = waveIds;
		this.reward = reward;
		this.turnLimit = turnLimit;
		this.actions = actions;
		// Runs for each constant during class initialisation and rewrites the chance fields of its
		// own actions in place.
		this.normalizeWeights();
	}

	/**
	 * Ids are 1-based positions in declaration order, so fromId(1) is Sobeek and fromId(2) is
	 * Derkestan; reordering or inserting constants changes what an id resolves to.
	 */
	public static BossType fromId(final int id) {
		// Zero, negative and too-large ids fall back to NONE rather than throwing.
		if (id <= 0) {
			return BossType.NONE;
		}
		if (id > COUNT) {
			return BossType.NONE;
		}

		return VALUES.get(id - 1);
	}

	/**
	 * Turns per-action weights into cumulative chances: Baltazar's 40, 30, 30 become 40, 70, 100,
	 * which SimpleRival.act compares against its roll. Index 0 keeps its own weight, and an empty
	 * table such as NONE's, or a single action, is left unchanged.
	 */
	private void normalizeWeights() {
		for (int i = 1; i < this.actions.length; i++) {
			this.actions[i].chance += this.actions[i-1].chance;
			assert this.actions[i].chance <= 100;
			// When assertions are disabled, a running total over 100 is clamped so that entry
			// holds at most 100.
			if (this.actions[i].chance > 100) {
				this.actions[i].chance = 100;
			}
		}
	}

	@Override
	public final int getTier() {
		return this.tier;
	}

	@Override
	public final String getImageName() {
		return this.imageName;
	}

	@Override
	public final void fillMessages(final RivalBase rival) {
		// Only four waves are read; NONE's empty array skips the loop and leaves the first four
		// lists empty.
		assert this.waveIds.length == 4;

		final Array<String> taunts   = new Array<String>();
		final Array<String> hitLines = new Array<String>();
		final Array<String> missLines = new Array<String>();
		final Array<String> winLines = new Array<String>();
		final Array<String> loseLines = new Array<String>();
		final Array<String> idleLines = new Array<String>();

		// List order matches wave order: wave 0 fills taunts, 1 hit lines, 2 miss lines and 3 win
		// lines, while lose and idle lines get no wave.
		final Array<Array<String>> lines = new Array<Array<String>>();
		lines.add(taunts);
		lines.add(hitLines);
		lines.add(missLines);
		lines.add(winLines);
		lines.add(loseLines);
		lines.add(idleLines);

		for (int i = 0; i < this.waveIds.length; i++) {
			final Array<String> destination = lines.get(i);
			int id = this.waveIds[i];
			// Each wave runs from its own id up to the next wave's id, exclusive; the last wave
			// has no successor, so it takes only its single id. For Sobeek's 222 to 225, each list
			// gets exactly one message.
			final int endId = i == this.waveIds.length - 1 ? this.waveIds[i] + 1 : this.waveIds[i+1];
			assert id < endId;
			// If the ids are not ascending, this loop adds nothing for that wave.
			while (id < endId) {
				destination.add(MessageBase.getMessage(id));
				id++;
			}
		}

		// Every boss gets these same two lose lines and one idle line, added after any wave
		// messages.
		loseLines.add(MessageBase.getMessage(300));
		loseLines.add(MessageBase.getMessage(301));
		idleLines.add(MessageBase.getMessage(302));

		// The lists are handed over as they are, and the rival keeps these instances.
		rival.setMessages(taunts, hitLines, missLines, winLines, loseLines, idleLines);
	}

	@Override
	public final WeightedAction[] getActions() {
		return this.actions;
	}

	@Override
	public final int getLevel() {
		return this.level;
	}

	@Override
	public final String getAssetKey() {
		return this.imageName;
	}

	@Override
	public final int getBattleId() {
		return this.battleId;
	}

	@Override
	public final int getReward() {
		return this.reward;
	}

	@Override
	public final int getTurnLimit() {
		return turnLimit;
	}
}
