package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales3.scenes.controllers.Sequence;
import com.valretia.osiki.extra.Callback;

/**
 * Callback that just executes the sequence it holds.
 */
public class SceneBoardBasic$7 implements Callback {
    final SceneBoardBasic scene;
    final Sequence sequence;

    public SceneBoardBasic$7(SceneBoardBasic scene, Sequence sequence) {
        this.scene = scene;
        this.sequence = sequence;
    }

    @Override
    public void run(Object arg) {
        sequence.execute();
    }
}
