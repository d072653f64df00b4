/*
 * Lists the board effects and, for each, the BoardEffect subclass that implements it. create
 * builds a new instance of that subclass by reflection. The subclass needs a public constructor
 * taking (Object, Group), which is called with resourceId first and overlay second, the reverse of
 * create's own parameter order.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.reflect.Constructor;

public enum EffectType {
    TinyExplosion(AnimationEffect.class),
    BlockReadyToExplode(ImageEffect.class),
    ItemSlashHorizontal(ImageEffect.class),
    ItemSlashVertical(ImageEffect.class),
    Potion(ImageEffect.class),
    PotionFall(BoardParticleEffects.class),
    PotionLanding(BoardParticleEffects.class),
    SkullFall(BoardParticleEffects.class),
    SkullLanding(BoardParticleEffects.class),
    Rock1(ImageEffect.class),
    Rock2(ImageEffect.class),
    RockFall(BoardParticleEffects.class),
    RockExplode(BoardParticleEffects.class),
    RivalAttack(BoardParticleEffects.class),
    RivalAttackInvisible(BoardParticleEffects.class),
    BigExplosion(BoardParticleEffects.class),
    LavaSplash(BoardParticleEffects.class),
    ItemBombExplosion(BoardParticleEffects.class),
    ScaleStorm(BoardParticleEffects.class),
    Ray1(BoardParticleEffects.class),
    Ray2(BoardParticleEffects.class),
    BattleRay(BoardParticleEffects.class),
    ArrowUp(BoardParticleEffects.class),
    ArrowDown(BoardParticleEffects.class),
    ArrowUpImage(ImageEffect.class),
    ArrowDownImage(ImageEffect.class),
    TriggerActivated(BoardParticleEffects.class),
    AnimationRay(AnimationEffect.class),
    AnimationBerserk(AnimationEffect.class),
    AnimationHexagonShards(TintedAnimationEffect.class),
    CircleHighlight(ImageEffect.class),
    GoldLight(BoardParticleEffects.class),
    GoldBag(ImageEffect.class),
    GoldBagCoins(BoardParticleEffects.class),
    GoldBagCoinsTrail(BoardParticleEffects.class),
    AxeTrail(BoardParticleEffects.class),
    ShadowExplode(BoardParticleEffects.class),
    BanditBladeAct(BoardParticleEffects.class),
    DragonSlayerAct(BoardParticleEffects.class),
    NormalTileExplosion(BoardParticleEffects.class);
    /**
     * AnimationEffect, ImageEffect and TintedAnimationEffect need the same constructor shape as
     * BoardParticleEffects for create to work.
     */
    final Class<? extends BoardEffect> effectClass;
    EffectType(Class<? extends BoardEffect> effectClass) {
        this.effectClass = effectClass;
    }
    public final BoardEffect create(Group overlay, Object resourceId) {
        BoardEffect result = null;
        try {
            // getConstructor finds only public constructors whose parameter types are exactly
            // Object and Group. If there is none, it throws NoSuchMethodException.
            Constructor<? extends BoardEffect> ctor = effectClass.getConstructor(Object.class, Group.class);
            result = ctor.newInstance(resourceId, overlay);
        } catch (Exception e) {
            // Every failure, including one thrown inside the constructor and wrapped in
            // InvocationTargetException, is printed and swallowed. create then returns null
            // instead of throwing.
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
