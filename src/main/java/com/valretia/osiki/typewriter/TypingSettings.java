/*
 * Groups the typing timing with the appendix cycle drawn after the text.
 */
package com.valretia.osiki.typewriter;

public final class TypingSettings {
    TypingTiming timing = new TypingTiming();
    AppendixCycle cycle = new AppendixCycle(new CharSequence[]{"|", ""});
    private boolean running = true, finished = false;
}
