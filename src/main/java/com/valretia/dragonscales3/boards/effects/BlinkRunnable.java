/*
 * Queues a blink on a pooled image when run. After the delay it moves the image to the cell's
 * current position plus the given offset and shows it. It then fades the image out and in seven
 * times, 0.1 s each way (1.4 s), hides it and frees it into the owner's imagePool.
 * ImageEffect.showDelayed posts it with Gdx.app.postRunnable, so the actions are added on a later
 * frame on the render thread.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.boards.effects.HexCellView;

final class BlinkRunnable implements Runnable {

    private final ImageEffect owner;
    private final IKIImage image;
    private final float delay;
    /**
     * Kept as a view rather than a fixed position, so the cell position is read only when the
     * runnable executes.
     */
    private final HexCellView view;
    private final float viewX;
    private final float viewY;

    BlinkRunnable(ImageEffect owner, IKIImage image, float delay, HexCellView view, float viewX, float viewY) {
        this.owner = owner;
        this.image = image;
        this.delay = delay;
        this.view = view;
        this.viewX = viewX;
        this.viewY = viewY;
    }

    @Override
    public void run() {
        image.addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.moveTo(viewX + view.getX(), viewY + view.getY()),
                        Actions.show(),
                        Actions.repeat(7,
                                Actions.sequence(
                                        Actions.fadeOut(.1f),
                                        Actions.fadeIn(.1f)
                                )),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image.setVisible(false);
                                // Uses the owning ImageEffect's pool, which must be the pool the
                                // image was obtained from.
                                owner.imagePool.free(image);
                            }
                        })
                )
        );
    }
}
