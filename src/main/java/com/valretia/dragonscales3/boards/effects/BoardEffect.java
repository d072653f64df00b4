package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Base for board effects; the constructor arguments are accepted but not kept here, so subclasses
 * build their own pools.
 */
public abstract class BoardEffect {
    // Runnable that does nothing, used when no completion callback is needed
    protected final Runnable noop = new Runnable() {
        @Override
        public void run() {

        }
    };

    public BoardEffect(Object prototype, Group group) {

    }

    public abstract void releaseAll();

}
