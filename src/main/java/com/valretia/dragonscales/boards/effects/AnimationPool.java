package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;

/**
 * Pool of clones of a template animation. Each new clone is added to the parent group and stays
 * there while it is free; callers hide it before freeing it.
 */
public class AnimationPool extends Pool<IKIAnimation> {
    /**
     * The template is only cloned and never handed out by the pool.
     */
    final IKIAnimation template;
    final Group parent;

    public AnimationPool(IKIAnimation template, Group parent) {
        this.template = template;
        this.parent = parent;
    }

    @Override
    protected IKIAnimation newObject() {
        // The cast relies on cloneWidget of an IKIAnimation returning an IKIAnimation.
        return (IKIAnimation) template.cloneWidget(parent);
    }
}
