/*
 * The intro is built from actors that the layout already holds, all found by name on each call.
 * The label fades in and out on its own timeline. The first dragon head slides in from the left
 * and starts both flame particle effects. Two seconds later the first head swaps for a second head
 * that slides out leftward. The callback hangs off the first head's sequence, so it fires about
 * 0.4 + 2 + delaySeconds seconds after the call; with delaySeconds 1 that is 3.4 s.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.extra.Callback;

/**
 * Level intro animation: level id label, dragon heads and flame particles. The callback fires
 * after the animation plus delaySeconds.
 */
public class SequenceStart extends Sequence {
  IKILabel levelIdLabel;

  public SequenceStart(SceneBoardBasic scene) {
    super(scene);
  }

  @Override
  public final void execute() {
  }

  @Override
  public final void executeAfterDelay(final Callback callback, float delaySeconds) {
    int worldNumber = scene.currentLevel.level;
    int levelNumber = scene.currentLevel.stage;

    levelIdLabel = findActor("lblLevelID");

    levelIdLabel.setTouchable(Touchable.disabled);

    levelIdLabel.setText(scene.specifics.getLevelTitle(worldNumber, levelNumber));
    // Font scale, invalidate and pack run before positioning, so getPrefWidth reflects the scaled
    // text. The label is centred on x = 960 in unscaled coordinates; a pref width of 400 puts its
    // left edge at 760.
    levelIdLabel.autosize();
    levelIdLabel.setFontScale(1.5f);
    levelIdLabel.invalidate();

    levelIdLabel.clearActions();
    levelIdLabel.pack();
    levelIdLabel.setPosition(
      SceneScaling.scaleX(960 - levelIdLabel.getPrefWidth() * 0.5f),
      SceneScaling.scaleY(611));
    levelIdLabel.setColor(Color.WHITE);
    final Color magilogColor = Color.DARK_GRAY;
    levelIdLabel.toFront();
    // The label waits 0.25 s, shows white, shifts to dark grey over 1 s and holds 0.7 s. This
    // timeline is separate from the dragon sequence that fires the callback.
    levelIdLabel.addAction(
      Actions.sequence(
        Actions.delay(0.25f),
        Actions.color(Color.WHITE),
        Actions.show(),
        Actions.color(magilogColor, 1.0f),
        Actions.delay(0.7f),
        Actions.parallel(
          Actions.fadeOut(0.5f),
          Actions.delay(0.5f),
          Actions.hide()
        )
      )
    );

    // -- Animated dragon head ------------------------------------------------------------------

    final Actor dragonHeadLevel1 = findActor("imgDragonHeadLevelID1");
    dragonHeadLevel1.setTouchable(Touchable.disabled);
    dragonHeadLevel1.clearActions();
    final Actor dragonHeadLevel2 = findActor("imgDragonHeadLevelID2");
    dragonHeadLevel2.setTouchable(Touchable.disabled);
    dragonHeadLevel2.clearActions();

    // Each head starts this far left of the origin. The first head then moves right by this amount
    // minus 4 in 0.4 s; with a width of 500 that is from -40 to -4 in unscaled units.
    final float dragonMaxMovement = dragonHeadLevel1.getWidth() * 0.08f;

    dragonHeadLevel1.clearActions();
    // Hidden until its sequence's show(), so nothing appears at a stale position.
    dragonHeadLevel1.setVisible(false);
    dragonHeadLevel1.setPosition(SceneScaling.scaleX(-dragonMaxMovement), SceneScaling.scaleY(378));
    dragonHeadLevel1.toFront();
    dragonHeadLevel2.clearActions();
    dragonHeadLevel2.setVisible(false);
    dragonHeadLevel2.setPosition(SceneScaling.scaleX(-dragonMaxMovement), SceneScaling.scaleY(418));

    // -- Animated particles --------------------------------------------------------------------

    final IKIParticles flameChamber = findActor("particles_flameChamber");
    flameChamber.setTouchable(Touchable.disabled);
    // Without looping, each particle effect plays once per intro.
    flameChamber.setLoop(false);
    flameChamber.setPosition(SceneScaling.scaleX(105), SceneScaling.scaleY(663));

    final IKIParticles dragonFlameMouth = findActor("particles_dragonFlameMouth");
    dragonFlameMouth.setTouchable(Touchable.disabled);
    dragonFlameMouth.setLoop(false);
    dragonFlameMouth.toFront();
    // The mouth flame sits at 47% of the head's width.
    dragonFlameMouth.setPosition(SceneScaling.scaleX(dragonHeadLevel1.getWidth() * 0.47f), SceneScaling.scaleY(678));

    // -- Actions -------------------------------------------------------------------------------

    dragonHeadLevel1.addAction(
      Actions.sequence(
        Actions.show(),
        Actions.moveBy(SceneScaling.scaleX(dragonMaxMovement - 4), 0, 0.4f),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            flameChamber.setActive(true);
            flameChamber.toFront();
            flameChamber.show();
            dragonFlameMouth.setActive(true);
            dragonFlameMouth.toFront();
            dragonFlameMouth.show();
            // The label returns to the front after the particles move forward, so it stays above
            // the flames.
            levelIdLabel.toFront();
            playSound("boardDragonFireChamber");
          }
        }),
        Actions.delay(2),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            // The second head is shown in place of the first. After 0.2 s it slides left by a full
            // head width over 0.5 s and hides, while both flame effects are hidden at once.
            dragonHeadLevel1.setVisible(false);
            dragonHeadLevel2.toFront();
            dragonHeadLevel2.setVisible(true);
            dragonHeadLevel2.addAction(
              Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(SceneScaling.scaleX(-dragonHeadLevel1.getWidth()), 0, 0.5f),
                Actions.hide()
              )
            );
            flameChamber.setVisible(false);
            dragonFlameMouth.setVisible(false);
          }
        }),
        Actions.delay(delaySeconds),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            callback.run(null);
          }
        })
      )
    );
  }
}
