package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIImage;

/**
 * Pool of clones of a template image. Each new clone is added to the parent group and stays
 * there while it is free; callers hide it before freeing it.
 */
public class ImagePool extends Pool<IKIImage> {
    final IKIImage template;
    final Group parent;

    public ImagePool(IKIImage template, Group parent) {
        this.template = template;
        this.parent = parent;
    }

    @Override
    protected IKIImage newObject() {
        // Each clone is attached to parent when it is made, and the pool never detaches it, even
        // when it is freed.
        return (IKIImage) template.cloneWidget(parent);
    }
}
