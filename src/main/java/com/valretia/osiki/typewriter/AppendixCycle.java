/*
 * Holds the suffixes shown after typed text, how long each one lasts, and the position reached;
 * TypingLabel's draw advances elapsed and index.
 */
package com.valretia.osiki.typewriter;

public final class AppendixCycle {
    /**
     * Sizes durations to match the suffixes and fills each with 0.5 s; the private constructor
     * rejects arrays of unequal length.
     */
    public AppendixCycle(CharSequence[] seq) {
        // One entry per appendix, each lasting half a second.
        this(seq, new float[seq.length]);
        int i = 0;
        for (int n = durations.length; i < n; i++)
            durations[i] = 0.5f;
    }

    private AppendixCycle(CharSequence[] seq, float[] dur) {
        if (seq.length != dur.length)
            throw new IllegalArgumentException("appendices[] and durations[] must have the same length: " + seq.length + ", " + dur.length);
        appendices = seq;
        durations = dur;
    }

    CharSequence[] appendices;
    float[] durations;
    float elapsed;
    int index;
}
