/*
 * Holds the shared set of widgets, textures and sounds for board effects in one static instance.
 * Setters take plain Actors and cast them to the expected widget type, and assert that they are
 * non-null when assertions are enabled.
 */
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

public class BoardViews {
    /**
     * Single shared instance; every user reads and writes the same fields.
     */
    public static final BoardViews INSTANCE = new BoardViews();

    /**
     * Image per ScaleKind, for capture goals.
     */
    public ArrayMap<ScaleKind, IKIImage> captureScaleImages;
    /**
     * Image per ScaleKind, for collect goals.
     */
    public ArrayMap<ScaleKind, IKIImage> collectScaleImages;
    public ArrayMap<ScaleKind, TextureRegion> scaleTextures;
    public TextureRegion barBackground;
    public TextureRegion goalTexture;
    public SoundController sounds;
    /**
     * Set through setGoalCheckParticles.
     */
    IKIParticles particles;

    IKIAnimation checkmark= null;
    IKIImage coverScaleImage= null;
    IKILabel titleLabel = null;
    IKILabel valueLabel = null;
    IKIImage particleImage;

    /**
     * A non-IKILabel actor fails the cast with ClassCastException.
     */
    public final void setTargetLabel(Actor actor) {
        assert(actor != null);
        this.titleLabel = (IKILabel)actor;
    }
    /**
     * Unlike the other setters, null is not asserted here, and the actor is stored as
     * particleImage.
     */
    public final void setTargetBar(Actor icon) { this.particleImage = (IKIImage)icon; }
    public final void setGoalCheckAnimation(IKIAnimation animation) {
        assert(animation != null);
        this.checkmark = animation;
    }
    public final void setGoalCheckParticles(IKIParticles particles) { assert(particles != null); this.particles = particles; }
    public final void setValueLabel(Actor actor) {
        assert(actor != null);
        this.valueLabel = (IKILabel)actor;
    }
    /**
     * Requires an IKIImage; any other actor type fails the cast.
     */
    public final void setCoverTarget(Actor actor) {
        assert(actor != null);
        this.coverScaleImage = (IKIImage)actor;
    }
    public IKIImage skullScaleImage;
    public IKIImage rockScaleImage;
    public IKIImage shadowScaleImage;
}
