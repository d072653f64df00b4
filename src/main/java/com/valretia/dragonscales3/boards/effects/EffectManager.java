/*
 * Keeps one BoardEffect per EffectType, built by EffectType.create in register. Each play method
 * looks up a fixed type and casts the result to that type's class before forwarding the call.
 * register must already have run for the type used. Otherwise get returns null and the call throws
 * NullPointerException, which also happens when create failed and stored null.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.osiki.extra.Callback;

public final class EffectManager {
    public final ArrayMap<EffectType,BoardEffect> effectsByType = new ArrayMap<EffectType,BoardEffect>();

    public final void register(EffectType effectType, Group overlay, Object resourceId){
        BoardEffect boardEffect = effectType.create(overlay, resourceId);
        // Registering a type again replaces its effect, since ArrayMap.put overwrites an existing
        // key.
        effectsByType.put(effectType, boardEffect);
    }

    /**
     * The rock explosion starts 0.6 s after the posted runnable runs, and callback fires right
     * after it is shown.
     */
    public final void playRockExplode(Hexagon target, Runnable callback){
        ((BoardParticleEffects)effectsByType.get(EffectType.RockExplode)).playTimed(target, 0.6f, callback);
    }

    public final void playTriggerActivated(Hexagon target){
        ((BoardParticleEffects)effectsByType.get(EffectType.TriggerActivated)).flashOnView(target);
    }

    public final void playCircleHighlight(Hexagon target){
        ((ImageEffect)effectsByType.get(EffectType.CircleHighlight)).spinIn(target);
    }

    public final void playGoldBagTrail(Hexagon target, float targetX, float targetY){
        ((BoardParticleEffects)effectsByType.get(EffectType.GoldBagCoinsTrail)).playMovingTo(target, targetX, targetY);
    }

    public final void playTinyExplosion(Hexagon target){
        ((AnimationEffect)effectsByType.get(EffectType.TinyExplosion)).playOnView(target, 1.0f);
    }

    public final void playGoldLight(Hexagon target){
        ((BoardParticleEffects)effectsByType.get(EffectType.GoldLight)).flashOnGold(target);
    }

    public final void playSkullLanding(Hexagon target, float delay){
        ((BoardParticleEffects)effectsByType.get(EffectType.SkullLanding)).playWithDelay(target, delay);
    }

    /**
     * The trail follows the star from its tile to the star counter, which it reaches in 0.5 s.
     */
    public final void playStarAward(Hexagon target, float targetX, float targetY){
        ((BoardParticleEffects)effectsByType.get(EffectType.GoldBagCoinsTrail)).playToward(target, targetX, targetY);
    }

    /**
     * Flashes the counter slot offsetX left of the target, where the star lands, then hands the
     * counter image to onDone.
     */
    public final void playStarFill(float targetX, float offsetX, float targetY, IKIImage counter, Callback onDone){
        ((BoardParticleEffects)effectsByType.get(EffectType.GoldLight)).flashAtPoint(targetX - offsetX, targetY);
        // onDone runs at once, while the 0.4 s flash started just above is still playing.
        onDone.run(counter);
    }
}
