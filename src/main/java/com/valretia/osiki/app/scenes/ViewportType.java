/*
 * Selects which libGDX viewport a scene uses. Each constant builds its own kind of viewport from a
 * world width and height.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public enum ViewportType {
    /**
     * Gives the same result as FIT.
     */
    DEFAULT {
        @Override
        public final Viewport create(float worldWidth, float worldHeight) {
            return new FitViewport(worldWidth, worldHeight);
        }
    },
    /**
     * Scales the world to fill the screen without keeping the aspect ratio.
     */
    STRETCH {
        @Override
        public final Viewport create(float worldWidth, float worldHeight) {
            return new StretchViewport(worldWidth, worldHeight);
        }
    },
    FIT {
        @Override
        public final Viewport create(float worldWidth, float worldHeight) {
            return new FitViewport(worldWidth, worldHeight);
        }
    },
    /**
     * Keeps the aspect ratio and fills the screen, cropping whatever does not fit.
     */
    FILL {
        @Override
        public final Viewport create(float worldWidth, float worldHeight) {
            return new FillViewport(worldWidth, worldHeight);
        }
    },
    /**
     * ScreenViewport takes no world size, so both arguments are unused.
     */
    SCREEN {
        @Override
        public final Viewport create(float worldWidth, float worldHeight) {
            return new ScreenViewport();
        }
    },
    /**
     * Keeps the aspect ratio by extending the world in one direction instead of adding bars.
     */
    EXTEND {
        @Override
        public final Viewport create(float worldWidth, float worldHeight) {
            return new ExtendViewport(worldWidth, worldHeight);
        }
    };

    /**
     * A fallback that builds a FitViewport; every constant here overrides it.
     */
    public Viewport create(float worldWidth, float worldHeight) {
        return new FitViewport(worldWidth, worldHeight);
    }

    private ViewportType() {
    }
}
