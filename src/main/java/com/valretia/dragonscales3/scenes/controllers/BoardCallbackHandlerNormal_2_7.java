/*
 * Extends the normal handler with a one-time star reward. After the base tile-collect handling, it
 * checks the second statistics value against a threshold of 10. On reaching it, the first
 * PlayChainStar generator runs once.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.scenes.SceneBoardBasic;

/**
 * Runs the play chain star generator once, as soon as the statistics count
 * reaches the threshold.
 */
public class BoardCallbackHandlerNormal_2_7 extends BoardCallbackHandlerNormal {
    boolean starGenerated = false;
    final int starThreshold = 10;

    public BoardCallbackHandlerNormal_2_7(SceneBoardBasic scene) {
        super(scene);
    }

    @Override public final void handleCollectTile() {
        super.handleCollectTile();
        // The flag is set only when a matching generator is found. Without one, the check repeats
        // on every collect.
        if(!starGenerated && boardState.getStatistics().second >= starThreshold) {
            for(Generator generator : boardState.getGenerators()) {
                if(generator.kind == Generator.Kind.PlayChainStar) {
                    // The generator is unpaused for just one generate call and paused again, so it
                    // stays idle otherwise.
                    generator.paused = false;
                    generator.generate();
                    generator.paused = true;
                    starGenerated = true;
                    break;
                }
            }
        }
    }
}
