/*
 * Holds typing speed, the easing applied to progress, and elapsed time.
 */
package com.valretia.osiki.typewriter;

import com.badlogic.gdx.math.Interpolation;

public final class TypingTiming {
    public TypingTiming(){}
    float charsPerSecond = 40;
    Interpolation interpolation = Interpolation.linear;
    float time;
}
