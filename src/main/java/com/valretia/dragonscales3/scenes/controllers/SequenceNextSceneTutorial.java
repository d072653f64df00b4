/*
 * Waits delaySeconds through an action on backgroundActor, then picks the next scene from the
 * tutorial step given at construction. Step 1 opens tutorial part 2, step 2 opens part 3, and any
 * other value, including 0 or negatives, goes to mode selection.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.extra.Callback;

public class SequenceNextSceneTutorial extends Sequence {
  final int tutorialStep;

  public SequenceNextSceneTutorial(SceneBoardBasic scene, int tutorialStep) {
    super(scene);
    this.tutorialStep = tutorialStep;
  }

  @Override
  public final void execute() {
  }

  @Override
  public final void executeAfterDelay(Callback callback, float delaySeconds) {
    // Clearing first stops a switch that is still pending from an earlier call from also firing.
    backgroundActor.clearActions();
    backgroundActor.addAction(
      Actions.sequence(
        Actions.delay(delaySeconds),
        Actions.run(() -> {
          switch (tutorialStep) {
          case 1:
            scene.getSceneHolder().setScene("SceneBoardTutorial1_2");
            break;
          case 2:
            scene.getSceneHolder().setScene("SceneBoardTutorial1_3");
            break;
          default:
            scene.getSceneHolder().setScene("SceneModeSelect");
            break;
          }
        })
      )
    );
  }
}
