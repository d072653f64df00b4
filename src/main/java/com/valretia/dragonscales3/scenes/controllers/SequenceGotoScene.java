/*
 * Switches to a named scene after a delay by queueing a delay-then-run action on the shared
 * background actor; clearing its actions first drops any scene change queued before. execute does
 * nothing.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.extra.Callback;

public class SequenceGotoScene extends Sequence {

    final String sceneName;

    public SequenceGotoScene(SceneBoardBasic scene, String sceneName) {
        super(scene);
        this.sceneName = sceneName;
    }

    @Override
    public final void execute() {}

    @Override
    public final void executeAfterDelay(Callback cb, float delay) {
        backgroundActor.clearActions();
        backgroundActor.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.run(()->{
                    scene.getSceneHolder().setScene(sceneName);
                })
        ));
    }
}
