package com.valretia.dragonscales.boards.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The board effects take particle clones from a ParticlesPool and free them when done: a freed clone
 * is handed out again, and releaseAll takes every clone off the parent, so the next one is new.
 */
class ParticlesPoolTest {

    @BeforeAll
    static void startGdx() {
        GdxTestApp.start();
    }

    @Test
    void reusesFreedClonesAndReleasesAllOfThem() {
        // The pool's actors are made and checked inside GdxTestApp.run, like every other
        // scene-graph call in these tests.
        GdxTestApp.run(() -> {
            Group parent = new Group();
            IKIParticles template = new IKIParticles();
            ParticlesPool pool = new ParticlesPool(template, parent);

            IKIParticles first = pool.obtain();
            assertNotSame(template, first);
            assertSame(parent, first.getParent());

            pool.free(first);
            // A freed clone is handed out again before any new clone is made.
            assertSame(first, pool.obtain());

            IKIParticles second = pool.obtain();
            assertNotSame(first, second);
            // Every clone is added to the parent as it is handed out, so two live clones are two
            // children.
            assertEquals(2, parent.getChildren().size);

            pool.releaseAll();
            assertNull(first.getParent());
            assertNull(second.getParent());
            assertFalse(second.isVisible());
            assertEquals(0, parent.getChildren().size);

            // After releaseAll the pool has no clones left to reuse. It makes a new one and adds
            // it to the parent.
            IKIParticles third = pool.obtain();
            assertNotSame(first, third);
            assertNotSame(second, third);
            assertSame(parent, third.getParent());
        });
    }
}
