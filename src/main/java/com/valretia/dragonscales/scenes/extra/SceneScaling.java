/*
 * Both methods return their input unchanged, so scaled values equal the raw ones.
 */
package com.valretia.dragonscales.scenes.extra;

public class SceneScaling {

    public static float scaleX(final float x) {
        return x;
    }

    public static float scaleY(final float y) {
        return y;
    }
}
