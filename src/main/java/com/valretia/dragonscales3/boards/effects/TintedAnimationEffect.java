/*
 * Plays the pooled frame animation tinted by color, over a hexagon cell shifted by offsetX and
 * offsetY. Both public methods go through playColored with zero delay. playForPlayer picks the
 * color from colorByType using the hexagon's ScaleKind. It uses the animationPool inherited from
 * AnimationEffect, and each animation is freed once its 1.5 s of visibility ends.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales3.boards.ScaleTo;

public final class TintedAnimationEffect extends AnimationEffect {

    final float scale = .64f;

    /**
     * Public offsets subtracted from the cell position on every play, so changing them moves later
     * effects but not those already playing.
     */
    public float offsetX = 0;
    public float offsetY = 0;


    /**
     * NONE maps to white, which leaves the animation untinted.
     */
    public final ArrayMap<ScaleKind, Color> colorByType = new ArrayMap<>();
    {
        colorByType.put(ScaleKind.BLUE,     rgb(181,240,255));
        colorByType.put(ScaleKind.GREEN,    rgb(166,232,100));
        colorByType.put(ScaleKind.MAGENTA,  rgb(165,51,220));
        colorByType.put(ScaleKind.ORANGE,   rgb(237,114,0));
        colorByType.put(ScaleKind.PINK,     rgb(241,36,195));
        colorByType.put(ScaleKind.RED,      rgb(248,94,87));
        colorByType.put(ScaleKind.NONE,     Color.WHITE);
    }


    public TintedAnimationEffect(Object object, Group group) {
        super(object, group);
    }

    private static Color rgb(int r, int g, int b){
        // Converts 0–255 channels to the 0–1 range with full alpha: rgb(237,114,0) gives (0.929,
        // 0.447, 0.0, 1.0).
        return new Color(r/255.0f, g/255.0f, b/255.0f, 1.0f);
    }

    private void playColored(Hexagon hex, final Color color, float delay) {
        float s = (.64f * HexMetrics.cellWidth / 39.68f);
        final HexCellView view = (HexCellView) hex.getViews().first();
        final float viewX = view.getX()-offsetX;
        final float viewY = view.getY()-offsetY;
        final IKIAnimation animation = animationPool.obtain();
        animation.setScale(s);
        // Puts the animation 0.6 of a padded width left and 1.3 of a padded height below the
        // shifted cell position.
        animation.setPosition(viewX- HexMetrics.paddedWidth*.6f, viewY-HexMetrics.paddedHeight*1.3f);

        animation.setColor(color);
        animation.reset();
        animation.toFront();

        // Removes actions from the animation's earlier use so only this sequence drives it.
        animation.clearActions();
        // The animation is hidden at once and waits out the delay, is scaled up to 1.2 times s,
        // shows for 1.5 s, then is hidden and freed.
        animation.addAction(
                Actions.sequence(
                        Actions.hide(),
                        Actions.delay(delay),
                        ScaleTo.scaleTo(s*1.2f,s*1.2f),
                        Actions.show(),
                        Actions.delay(1.5f),
                        Actions.hide(),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                animationPool.free(animation);
                            }
                        })
                )
        );
    }

    public final void playForPlayer(Hexagon hex, float totalDuration) {
        // Takes the tint from the hexagon's own ScaleKind.
        playColored(hex, colorByType.get(hex.getScaleKind()),0);
    }

    public final void playWithColor(Hexagon hex, Color color){
        playColored(hex, color,0);
    }
}
