package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

import java.util.List;

/**
 * Hands out TrailEffect instances and records every one ever created.
 */
public class TrailEffectPool {

    final Array<TrailEffect> activeTrails = new Array<TrailEffect>();
    Array<TrailEffect> spareTrails = new Array<TrailEffect>();
    final Pool<TrailEffect> trailPool;
    final FlightLayer layer;

    public TrailEffectPool(final FlightLayer parent, final IKIParticles particlesTemplate){
        layer = parent;
        // This local captures the outer instance for the anonymous pool, where "this" would mean
        // the Pool.
        TrailEffectPool trailEffectPool = this;
        trailPool = new Pool<TrailEffect>() {
            @Override
            protected final TrailEffect newObject() {
                TrailEffect trailEffect = new TrailEffect(trailEffectPool, parent, particlesTemplate);
                // Every new trail is also kept in spareTrails, so that list only grows and holds
                // all trails created.
                spareTrails.add(trailEffect);
                return trailEffect;
            }
        };
    }

    /**
     * Starts a trail from the start to the end point, duration seconds long after delay. The path
     * bends through the two points the layer has just put in flightCoords[4..7] for this flight.
     * The trail frees itself when it arrives.
     */
    public final TrailEffect request(float startX, float startY, float endX, float endY, Color color,
                                     float duration, float delay) {
        final float[] bends = layer.flightCoords;
        final TrailEffect trail = trailPool.obtain();
        trail.inUse = true;
        activeTrails.add(trail);

        // The spline passes through its four inner points; the outer two repeat the ends.
        List<Vector3> points = trail.path.points;
        points.get(0).set(startX, startY, 0f);
        points.get(1).set(startX, startY, 0f);
        points.get(2).set(bends[4], bends[5], 0f);
        points.get(3).set(bends[6], bends[7], 0f);
        points.get(4).set(endX, endY, 0f);
        points.get(5).set(endX, endY, 0f);
        trail.path.interpolate(trail.pathPoints);

        trail.trailParticles.colorize(color);
        trail.trailParticles.setPosition(startX, startY);
        trail.trailParticles.setVisible(true);
        trail.trailParticles.setActive(true);

        // The tween actor's x runs over the indices of pathPoints; the layer's draw reads it.
        trail.tweenActor.clearActions();
        trail.tweenActor.setX(0f);
        trail.tweenActor.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.moveTo(trail.pathPoints.length - 1, 0f, duration),
                Actions.run(trail.onFinished)));
        return trail;
    }
}
