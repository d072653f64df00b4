/*
 * Per-level counters that gameplay fills and the reward classes read; score, coins, bonus and
 * stars only grow through their add methods, and reset clears every field, the started flag
 * included, before a new level.
 */
package com.valretia.dragonscales3.scenes;

public class LevelStats {
    protected int score;
    protected int coins;
    protected int bonus;
    protected int stars;
    protected boolean powersUsed;
    /** Set by the first power use of the level. */
    public boolean started;

    public LevelStats()
    {
        powersUsed = false;
    }

    public final int getScore() { return score; }
    public final boolean isPowersUsed() { return powersUsed; }
    public final int getCoins() { return coins; }
    public final int getBonus() { return bonus; }
    public final int getStars() { return stars; }

    public final void reset() {
        score = 0; coins = 0; bonus = 0; stars = 0; powersUsed = false; started = false;
    }
    public final void addScore(int score)
    {
        this.score += score;
    }
    public final void markPowersUsed() { powersUsed = true; }
    public final void start() { started = true; }
    /**
     * There is no sign check, so negative amounts, such as coins spent, lower the total.
     */
    public final void addCoins(int coins) { this.coins += coins; }
    public final void addBonus(int bonus) { this.bonus += bonus; }
    public final void addStar() { this.stars += 1; }
}
