/*
 * One pooled particle trail that follows a Catmull-Rom path. The constructor clones the particle
 * template into the parent group, adds a tween actor there, and samples a placeholder six-point
 * spline. TrailEffectPool.request fills the control points, re-samples them and tweens
 * tweenActor's x across the pathPoints indices. onFinished then marks the trail free, returns it
 * to trailPool and drops it from activeTrails. The pool's free calls reset, which rewinds the
 * first emitter.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.extra.CatmullRomSpline;

public class TrailEffect implements Pool.Poolable {

    /**
     * Set true by request and cleared by onFinished and reset.
     */
    public boolean inUse;
    CatmullRomSpline path;
    public Vector3[] pathPoints;
    final int trailLength = 6;
    final TrailEffectPool owner;
    float startPoint[] = {0f, 0f,0f};
    final IKIParticles trailParticles;
    /**
     * This actor draws nothing; its x is a fractional index into pathPoints.
     */
    final Actor tweenActor = new Actor();
    // Returns this trail to the pool and drops it from the active list
    final Runnable onFinished = new Runnable() {
        @Override
        public final void run() {
            inUse = false;
            TrailEffectPool pool = owner;
            pool.trailPool.free(TrailEffect.this);
            // The trail must already be in activeTrails, which request adds it to, and it is
            // matched by identity.
            assert pool.activeTrails.contains(TrailEffect.this, true);
            boolean removed = pool.activeTrails.removeValue(TrailEffect.this, true);
            assert removed;
        }
    };

    public TrailEffect(TrailEffectPool trailEffectPool, Group parent, IKIParticles particlesTemplate) {
        // The clone is also added to parent explicitly, along with the tween actor, so both live
        // in the same group.
        trailParticles = (IKIParticles) particlesTemplate.cloneWidget(parent);
        trailParticles.setName("trailEffect");
        trailParticles.setVisible(false);
        trailParticles.setPosition(0f,0f);
        parent.addActor(trailParticles);
        owner = trailEffectPool;
        tweenActor.setName("tweenactor");
        parent.addActor(tweenActor);
        path = new CatmullRomSpline();
        // Six placeholder control points; TrailEffectPool.request sets them for each flight.
        path.addPoint(new Vector3(500.0f,-100.0f,0));
        path.addPoint(new Vector3(0.0f,600.0f,0));
        path.addPoint(new Vector3(912.0f,1000.0f,0));
        path.addPoint(new Vector3(312.0f,500.0f,0));
        path.addPoint(new Vector3(1970.0f,600.0f, 0));
        path.addPoint(new Vector3(300.0f,700.0f, 0));
        // The spline is sampled into 19 points, 6 per inner span plus the last one; request
        // samples it again into the same vectors.
        pathPoints = new Vector3[19];
        for (int i=0; i<pathPoints.length; i++) {
            pathPoints[i] = new Vector3();
        }

        // Sampled once here so that pathPoints holds values before the first request.
        path.interpolate(pathPoints);

    }

    public void reset() {
        // The first emitter is reset and the effect is started twice, first attached and then
        // unattached after moving far off-screen to -10000,-10000. request sets the real position
        // and makes it active again.
        trailParticles.getParticleEffect().setDuration(0);
        inUse = false;
        ((ParticleEmitter)trailParticles.getParticleEffect().getEmitters().get(0)).reset();
        ((ParticleEmitter)trailParticles.getParticleEffect().getEmitters().get(0)).setAttached(true);
        trailParticles.getParticleEffect().start();
        trailParticles.setPosition(-10000f, -10000f);
        ((ParticleEmitter)trailParticles.getParticleEffect().getEmitters().get(0)).setAttached(false);
        trailParticles.getParticleEffect().start();
    }
}
