package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales3.scenes.controllers.Sequence;
import com.valretia.osiki.extra.Callback;

/**
 * When run, goes back to level selection and then executes the given sequence.
 */
public class SceneBoardBasic$5 implements Callback {
    final SceneBoardBasic scene;
    final Sequence sequence;

    public SceneBoardBasic$5(SceneBoardBasic scene, Sequence sequence) {
        this.scene = scene;
        this.sequence = sequence;
    }

    @Override
    public void run(Object arg) {
        scene.returnToLevelSelection();
        sequence.execute();
    }
}
