package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

/**
 * Hands out TrailEffect instances and records every one ever created.
 */
public class TrailEffectPool {

    final Array<TrailEffect> activeTrails = new Array<TrailEffect>();
    Array<TrailEffect> spareTrails = new Array<TrailEffect>();
    final Pool<TrailEffect> trailPool;

    public TrailEffectPool(final Group parent, final IKIParticles particlesTemplate){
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
}
