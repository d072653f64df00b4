/*
 * Ties each kind of board effect to the BoardEffect subclass that draws it, and builds instances
 * of that class by reflection. Each constant stores its class, and createEffect looks up a public
 * (Object, Group) constructor and passes the payload and the scene layer in that order.
 */
package com.valretia.dragonscales.boards.effects2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public enum EffectType {
    TinyExplosion(AnimationEffect.class),
    BlockReadyToExplode(ImageEffect.class),
    ItemSlashHorizontal(ImageEffect.class),
    ItemSlashVertical(ImageEffect.class),
    Potion(ImageEffect.class),
    PotionFall(ParticleEffects.class),
    PotionLanding(ParticleEffects.class),
    RivalAttack(ParticleEffects.class),
    RivalAttackInvisible(ParticleEffects.class),
    BigExplosion(ParticleEffects.class),
    ItemBombExplosion(ParticleEffects.class),
    ScaleStorm(ParticleEffects.class),
    Ray1(ParticleEffects.class),
    Ray2(ParticleEffects.class),
    BattleRay(ParticleEffects.class),
    ArrowUp(ParticleEffects.class),
    ArrowDown(ParticleEffects.class),
    ArrowUpImage(ImageEffect.class),
    ArrowDownImage(ImageEffect.class),
    TriggerActivated(ParticleEffects.class),
    AnimationRay(AnimationEffect.class),
    AnimationBerserk(AnimationEffect.class),
    AnimationHexagonShards(TintedAnimationEffect.class),
    CircleHighlight(ImageEffect.class),
    GoldLight(ParticleEffects.class),
    GoldBag(ImageEffect.class),
    GoldBagCoins(ParticleEffects.class),
    GoldBagCoinsTrail(ParticleEffects.class)
    ;

    /**
     * Each class named here needs a public constructor taking (Object, Group), or createEffect
     * cannot build it.
     */
    final Class<? extends BoardEffect> effectClass;

    private EffectType(Class<? extends BoardEffect> effectClass) {
        this.effectClass = effectClass;
    }

    /**
     * Any failure, such as a missing public constructor or a constructor that throws on a wrong
     * payload, prints the stack trace and returns null, and EffectManager.register stores that
     * null as is.
     */
    public final BoardEffect createEffect(Group sceneLayer, Object data) {
        BoardEffect result = null;
        try {
            result = effectClass.getConstructor(Object.class, Group.class).newInstance(data, sceneLayer);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
