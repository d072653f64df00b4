package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

/**
 * Pool of clones of a template particle actor. Each new clone is added to the parent group and
 * stays there while it is free; callers hide it before freeing it.
 */
public class ParticlesPool extends Pool<IKIParticles> {
    final IKIParticles template;
    final Group parent;

    /**
     * Every clone this pool made, handed out or free, so releaseAll can reach them all.
     */
    final Array<IKIParticles> clones = new Array<>();

    public ParticlesPool(IKIParticles template, Group parent) {
        this.template = template;
        this.parent = parent;
    }

    @Override
    protected IKIParticles newObject() {
        IKIParticles particles = (IKIParticles) template.cloneWidget(parent);
        // Also kept here, because the pool's free list holds only the clones that were given back.
        clones.add(particles);
        return particles;
    }

    /**
     * Stops, hides, disposes and detaches every clone, the ones still handed out included, and
     * empties the pool; later obtains make new clones.
     */
    public void releaseAll() {
        for (IKIParticles particles : clones) {
            particles.clearActions();
            particles.setActive(false);
            particles.setVisible(false);
            particles.dispose();
            particles.remove();
        }
        clones.clear();
        // Clones obtained before this call are disposed too and are not to be freed back
        // afterwards.
        clear();
    }
}
