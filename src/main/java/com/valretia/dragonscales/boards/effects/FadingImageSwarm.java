/*
 * Keeps 32 hidden, untouchable clones of one image and replays them as a burst. spawn scatters
 * every clone around a point, fades it in and out over half a second, and lets it drift a random
 * distance for one second. fireAt sizes the scatter from the first clone and the drift from scene
 * scaling.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

public class FadingImageSwarm extends IKIGroup {

    /**
     * The constructor and dispose loop up to count, so it must not exceed the array length of 32.
     */
    final int count = 32;
    /**
     * random(0f) gives 0, so every clone starts fading at once.
     */
    final float maxDelay = 0f;
    final IKIImage images[] = new IKIImage[32];

    public FadingImageSwarm(IKIImage image) {
        super();
        for (int i=0; i<count; i++) {
            images[i] = (IKIImage) image.cloneWidget(this);
            images[i].setTouchable(Touchable.disabled);
            images[i].setVisible(false);
            images[i].toFront();
        }
    }

    public final void spawn(float x, float y, float range, float depth, float dx, float dy) {
        // The offsets below span range by depth centred on x,y, so a range of 40 gives offsets
        // from -20 to 20. The drift dx, dy is not halved, so it can reach the full dx either way.
        range /= 2f;
        depth /= 2f;
        for (IKIImage image : images) {
            image.setPosition(x + MathUtils.random(-range, range), y + MathUtils.random(-depth, depth));
            // Dropping any burst still running makes a new spawn restart each clone instead of
            // stacking actions on it.
            image.clearActions();
            image.setVisible(true);
            // The fade takes 0.2 + 0.1 + 0.2 = 0.5 s while the move runs for 1 s, so clones keep
            // drifting after they have faded out.
            image.addAction(
                Actions.sequence(
                    Actions.parallel(
                        Actions.sequence(
                            Actions.delay(MathUtils.random(maxDelay)),
                            Actions.fadeIn(0.2f),
                            Actions.delay(0.1f),
                            Actions.fadeOut(0.2f)
                        ),
                        Actions.moveBy(
                            MathUtils.random(-dx, dx),
                            MathUtils.random(-dy, dy),
                            1f
                        )
                    )
                )
            );
        }
    }

    /**
     * A burst at one point, such as a goal a flight reaches: the clones start within one image
     * size of x,y and drift up to 150 scaled units away.
     */
    public final void fireAt(float x, float y) {
        spawn(x, y, images[0].getWidth(), images[0].getHeight(),
                SceneScaling.scaleX(150f), SceneScaling.scaleY(150f));
    }

    public void dispose() {
        for (int i=0; i<count; i++) {
            images[i].dispose();
        }
    }

    /**
     * Each clone is brought forward in array order, so later clones end up above earlier ones
     * among their siblings.
     */
    public void toFront() {
        for (IKIImage image : images) {
            image.toFront();
        }
    }
}
