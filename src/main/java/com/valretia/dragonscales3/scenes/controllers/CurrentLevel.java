/*
 * Holds the current level (1 to 20) and stage (1 to 8), and clamps both setLevelAndStage and the
 * next-value getters to those ranges.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.math.MathUtils;

public class CurrentLevel {
    public int level = 1;
    public int stage = 1;

    public final int nextLevel() {
        return MathUtils.clamp(level + 1, 1, 20);
    }

    public final void setLevelAndStage(int newLevel, int newStage) {
        this.level = MathUtils.clamp(newLevel, 1, 20);
        this.stage = MathUtils.clamp(newStage, 1, 8);
    }

    public final int nextStage() {
        // At level 20 or above the stage no longer advances.
        return (level < 20) ? MathUtils.clamp(stage + 1, 1, 8) : stage;
    }
}
