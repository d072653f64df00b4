/*
 * Switches straight to the scene named at construction when executeAfterDelay runs; execute does
 * nothing.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.extra.Callback;

public class SequenceNextSceneCustom extends Sequence {
  final String sceneName;

  public SequenceNextSceneCustom(SceneBoardBasic scene, String sceneName) {
    super(scene);
    this.sceneName = sceneName;
  }

  @Override
  public final void execute() {
  }

  @Override
  public final void executeAfterDelay(Callback callback, float delaySeconds) {
    scene.getSceneHolder().setScene(sceneName);
  }
}
