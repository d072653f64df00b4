/*
 * Puts a reward matching the trigger kind into a random slot of the play chain. shouldGenerate
 * gates this by how many cells already run the trigger program, by idle turns and by chance.
 * generate then spawns the reward, resets the idle counter and pauses. Both constructors leave the
 * generator paused.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.RewardKind;

public class GeneratorPlayChain extends Generator {

    /**
     * Starts paused, so generate does nothing until the pause is lifted.
     */
    public GeneratorPlayChain(Kind kind, BasicBoard board, int maxCount, float probability) {
        this(kind, board, maxCount, 1.0f, (byte)0);
        paused = true;
    }

    private GeneratorPlayChain(Kind kind, BasicBoard board, int maxCount, float probability, byte x) {
        super(kind, board, maxCount, probability, -1);
        paused = true;
    }

    /**
     * Clamps the slot into [0, slotCount - 1] before storing the reward. For example, with five
     * slots a position of 7 becomes 4, and -1 becomes 0.
     */
    protected void spawnItem(int markerPos) {
        markerPos = MathUtils.clamp(markerPos, 0, board.getPlayChain().getSlotCount() - 1);
        RewardKind kind = RewardKind.fromKind(triggerType);
        Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  Item is " + kind.toString());
        board.getPlayChain().setReward(markerPos, kind);
    }

    @Override
    protected final boolean shouldGenerate() {
        boolean result = false;

        int count = 0;
        for (Hexagon next : board.getHexagonList()) {
            count = next.getProgramKind().getProgram() == triggerType.getProgram() ? count + 1 : count;
        }

        // Checks are ordered: reaching maxCount blocks generation even when the idle limit has
        // passed. Each refusal except the forced case raises turnsSinceGenerated.
        if (count >= maxCount) {
            turnsSinceGenerated++;
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Don't generate: max count reached");
        } else if (maxIdleTurns > 0 && turnsSinceGenerated >= maxIdleTurns) {
            Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  Generate: too much turns without generating. Turns:" + turnsSinceGenerated);
            result = true;
        } else if (MathUtils.random() > probability) {
            Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  Don't generate: probability test failed");
            turnsSinceGenerated++;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public final boolean generate() {
        boolean result = false;
        Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "Generating...");
        if (paused) {
            Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  Paused. Do nothing.");
        } else if (!shouldGenerate()) {
            Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  Shouldn't generate");
        } else {
            // MathUtils.random(int, int) includes both ends, so every slot, including the last,
            // can be chosen.
            spawnItem(MathUtils.random(0, board.getPlayChain().getSlotCount() - 1));
            Gdx.app.log(GeneratorPlayChain.class.getSimpleName(), "  OK Generation!");
            turnsSinceGenerated = 0;
            activatePause();
            result = true;
        }
        return result;
    }
}
