/*
 * Measures wall-clock time since start() in milliseconds or whole seconds, and formats second
 * counts as clock text. pause and resume shift the start time forward so that paused time is not
 * counted. NONE reports zero seconds and ignores start.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.dragonscales.scenes.extra.MessageBase;

public class StopWatch {

    protected long pausedElapsed;
    protected long startTime;
    public static StopWatch NONE = new StopWatch(){
        public final long getElapsedSeconds() {
            return 0L;
        }
        public final void start(){}

    };
    protected boolean paused;

    public StopWatch() {
        startTime = 0;
        pausedElapsed = 0;
        paused = false;
    }

    /**
     * Hours are left out when they are zero. 3725 s becomes 1 h 2 min 5 s, which gives 01:02:05,
     * and 125 s gives 02:05.
     */
    public static String formatClock(long seconds){
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        long hours = minutes / 60;
        minutes -= hours*60;
        return 0 == hours ?
                String.format("%02d:%02d", minutes, seconds)
                : String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    /**
     * The message format receives hours, leftover minutes and leftover seconds, so 3725 passes 1,
     * 2 and 5.
     */
    public static String formatHms(long seconds) {
        long minutes = seconds / 60;
        long hours = minutes / 60;
        return String.format(MessageBase.getMessage(621), hours, minutes - (hours * 60), seconds - (minutes * 60));
    }

    public long getElapsedSeconds() {
        assert startTime > 0.0f;
        // Integer division truncates, so 1999 ms reports 1 s.
        return (System.currentTimeMillis() - startTime)/1000L;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public final long getElapsedMillis() {
        assert startTime > 0.0f;
        return System.currentTimeMillis() - startTime;
    }

    // Remembers the elapsed time so resume() can shift the start time forward
    public final void pause() {
        // Repeated pause calls keep the first snapshot.
        if (!paused) {
            pausedElapsed = System.currentTimeMillis() - startTime;
            assert pausedElapsed >= 0;
            paused = true;
        }
    }

    public final void resume() {
        if (paused) {
            // Elapsed time carries on from where pause left it. A watch paused at 5000 ms and
            // resumed 3000 ms later gets a start time 3000 ms later than before.
            startTime = System.currentTimeMillis() - pausedElapsed;
            assert startTime >= 0;
            pausedElapsed = 0;
            paused = false;
        }
    }
}
