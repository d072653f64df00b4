package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales3.scenes.controllers.Sequence;
import com.valretia.osiki.extra.Callback;

/**
 * When run, reloads the level and then executes (closes) the given sequence.
 */
public class SceneBoardBasic$6 implements Callback {
    final SceneBoardBasic scene;
    final Sequence sequence;

    public SceneBoardBasic$6(SceneBoardBasic scene, Sequence sequence) {
        this.scene = scene;
        this.sequence = sequence;
    }

    @Override
    public void run(Object arg) {
        scene.addButtonSounds();
        sequence.execute();
    }
}
