/*
 * Reuses AnimationEffect's pool to play a colour-tinted animation over a hex cell for 1.5 s. The
 * public offsetX and offsetY fields shift the placement, and playForTarget picks the tint from
 * colorByKind by the hexagon's ScaleKind; this class never assigns colorByKind, so it has to be
 * set on the instance before playForTarget is called.
 */
package com.valretia.dragonscales.boards.effects2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales3.boards.ScaleTo;

public final class TintedAnimationEffect extends AnimationEffect {
    public ArrayMap<ScaleKind, Color> colorByKind;
    public float offsetX;
    public float offsetY;

    public TintedAnimationEffect(Object object, Group group) {
        super(object, group);
    }

    /**
     * Places the animation left of the cell by offsetX plus 70% of the padded width and down by
     * offsetY plus 13% of the padded height. For example, cellX 100, offsetX 0 and paddedWidth 40
     * give centerX 72.
     */
    private void playTinted(Hexagon hexagon, Color color, float delay) {
        float scale = 0.64f * HexMetrics.cellWidth / 39.68f;
        HexCellView view = hexagon.getViews().first();
        float cellX = view.getX();
        float cellY = view.getY();

        float centerX = cellX - offsetX;
        float centerY = cellY - offsetY;

        // position the animation over the cell
        final IKIAnimation animation = animationPool.obtain();

        animation.setScale(scale);
        float extraWidth = HexMetrics.paddedWidth;
        float extraHeight = HexMetrics.paddedHeight;
        centerX -= extraWidth*0.7f;
        centerY -= extraHeight*0.13f;
        animation.setPosition(centerX, centerY);
        animation.setColor(color);
        animation.reset();
        animation.toFront();

        // Drops actions left on the reused pooled actor so only this sequence drives it.
        animation.clearActions();
        animation.addAction(Actions.sequence(
                Actions.hide(),
                Actions.delay(delay),
                // enlarge before showing
                ScaleTo.scaleTo(scale*1.2f, scale*1.2f),
                Actions.show(),
                Actions.delay(1.5f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animationPool.free(animation);
                    }
                })
        ));
    }


    public final void playColored(Hexagon hexagon, Color color) {
        playTinted(hexagon, color, 0.0f);
    }


    /**
     * Every ScaleKind passed here needs an entry in colorByKind; the fixed 0.5 s delay runs before
     * the animation appears.
     */
    public final void playForTarget(Hexagon hexagon, float value) {
        playTinted(
                hexagon,
                colorByKind.get(hexagon.getScaleKind()),
                0.5f
        );
    }
}
