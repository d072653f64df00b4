/*
 * Keeps one effect per EffectType, built by register, and plays specific effects on hexagons by
 * looking each one up and casting it to its concrete class. resetAll finishes every stored effect
 * and then empties the map.
 */
package com.valretia.dragonscales.boards.effects2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.dragonscales.boards.Hexagon;

public final class EffectManager {

    /**
     * ArrayMap.put replaces an earlier value for the same key, so registering a type twice drops
     * the old effect without calling onFinish on it.
     */
    public final ArrayMap<EffectType, BoardEffect> effects;

    public EffectManager() {
        effects = new ArrayMap<EffectType, BoardEffect>();
    }

    public final void resetAll() {
        for(ObjectMap.Entry<EffectType, BoardEffect> item : effects) {
            item.value.onFinish();
        }
        effects.clear();
    }

    public final void register(EffectType type, Group group, Object data) {
        BoardEffect effect = type.createEffect(group, data);
        effects.put(type, effect);
    }

    public final void playTinyExplosion(Hexagon hexagon) {
        // If this type was never registered, get returns null and playAtView throws.
        AnimationEffect animationEffect = (AnimationEffect)effects.get(EffectType.TinyExplosion);
        final float scale = 1.0f;

        animationEffect.playAtView(hexagon, scale);
    }

    public final void playRivalAttack(Hexagon position) {
        ParticleEffects particleEffect = (ParticleEffects)effects.get(EffectType.RivalAttack);
        particleEffect.playAtView(position);
    }

    public final void playTriggerActivated(Hexagon position) {
        ParticleEffects particleEffect = (ParticleEffects)effects.get(EffectType.TriggerActivated);
        particleEffect.playNearView(position);
    }
}
