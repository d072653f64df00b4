/*
 * Animates a pooled icon image rising from its cell, then returns it to the owning FlightLayer's
 * imagePool once the animation ends.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;

final class ImageFlightTask implements Runnable {
    private final FlightLayer owner;
    private final IKIImage image;
    private final float scale;

    ImageFlightTask(FlightLayer owner, IKIImage image, float scale) {
        this.owner = owner;
        this.image = image;
        this.scale = scale;
    }

    @Override
    public final void run() {
        // Copied into locals so the inner Runnable can capture them.
        final FlightLayer owner = this.owner;
        final IKIImage image = this.image;
        final float scale = this.scale;
        // Starts at full alpha and the given scale, and becomes visible only when the sequence
        // begins. Over 1.7 s it moves up a scaled 200, fades out and grows by 0.2, so a scale of
        // 0.5 ends at 0.7. Finally it is hidden and freed.
        image.addAction(Actions.sequence(Actions.alpha(1),
                ScaleTo.scaleTo(scale, scale),
                Actions.show(),
                Actions.parallel(
                        Actions.moveBy(0, SceneScaling.scaleY(200), 1.7f),
                        Actions.fadeOut(1.7f),
                        ScaleTo.scaleTo(scale+0.2f, scale+0.2f, 1.7f)
                ),
                Actions.run(new Runnable() {
                    public void run() {
                        image.setVisible(false);
                        owner.imagePool.free(image);
                    }
                })
        ));
    }
}
