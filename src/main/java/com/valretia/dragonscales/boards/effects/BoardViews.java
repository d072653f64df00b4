package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.osiki.app.audio.SoundController;

/**
 * Process-wide holder for shared HUD widgets, textures and sound. Setters cast blindly, so a wrong
 * widget type throws ClassCastException. The null asserts only run with assertions enabled.
 */
public class BoardViews {
    public static final BoardViews INSTANCE = new BoardViews();

    public ArrayMap<ScaleKind, IKIImage> boardIcons;
    public ArrayMap<ScaleKind, IKIImage> boardIconsAlt;
    public ArrayMap<ScaleKind, TextureRegion> hexTextures;
    public TextureRegion hexTexture;
    public TextureRegion barTexture;
    public SoundController hudStyle;
    IKIParticles trailParticles;

    IKIAnimation animation= null;
    IKIImage badgeIcon= null;
    IKILabel titleLabel = null;
    IKILabel subtitleLabel = null;
    IKIImage stepIcon;

    public final void setTitleLabel(Actor actor) {
        assert(actor != null);
        this.titleLabel = (IKILabel)actor;
    }
    /**
     * Unlike the other setters, this one accepts null.
     */
    public final void setStepIcon(Actor icon) { this.stepIcon = (IKIImage)icon; }
    public final void setAnimation(IKIAnimation animation) {
        assert(animation != null);
        this.animation = animation;
    }
    public final void setTrailParticles(IKIParticles particles) { assert(particles != null); this.trailParticles = particles; }
    public final void setSubtitleLabel(Actor actor) {
        assert(actor != null);
        this.subtitleLabel = (IKILabel)actor;
    }
    public final void setBadgeIcon(Actor actor) {
        assert(actor != null);
        this.badgeIcon = (IKIImage)actor;
    }
    public IKIImage scoreIcon;
    public IKIImage moveIcon;
    public IKIImage timerIcon;
}
