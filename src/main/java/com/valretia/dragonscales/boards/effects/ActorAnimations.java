package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;

/**
 * One-shot animations for score labels and congratulation images. Each one restarts the actor
 * from the given position, so a new call cuts the previous one short, and leaves it hidden.
 */
public final class ActorAnimations {

    /**
     * Only static helpers; never instantiated.
     */
    private ActorAnimations() {
    }

    /**
     * Shows the actor at x,y, then it rises 60 scaled units while it fades out over one second.
     */
    public static void playPopup(Actor actor, float x, float y) {
        playPopupTimed(actor, x, y, 1f);
    }

    /**
     * Like playPopup, but the rise and the fade last the given number of seconds.
     */
    public static void playPopupTimed(Actor actor, float x, float y, float seconds) {
        // Clearing first stops an unfinished run from moving, fading or hiding the actor after the
        // restart.
        actor.clearActions();
        actor.setPosition(x, y);
        // Undoes the zero alpha a previous fade left behind.
        actor.getColor().a = 1f;
        actor.setVisible(true);
        // Keeps the actor drawn above its siblings in the same group.
        actor.toFront();
        actor.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0f, SceneScaling.scaleY(60f), seconds, Interpolation.pow2Out),
                        Actions.fadeOut(seconds, Interpolation.pow2In)),
                Actions.hide()));
    }

    /**
     * Shows the actor at x,y growing from nothing around its centre with an overshoot, holds it
     * for a second, then fades it out.
     */
    public static void playScaleIn(Actor actor, float x, float y) {
        actor.clearActions();
        actor.setPosition(x, y);
        actor.setOrigin(Align.center);
        // Starts from zero scale around the centre set above. The whole run lasts 0.4 s grow + 1 s
        // hold + 0.3 s fade = 1.7 s.
        actor.setScale(0f);
        actor.getColor().a = 1f;
        actor.setVisible(true);
        actor.toFront();
        actor.addAction(Actions.sequence(
                ScaleTo.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut),
                Actions.delay(1f),
                Actions.fadeOut(0.3f),
                Actions.hide(),
                ScaleTo.scaleTo(1f, 1f)));
    }
}
