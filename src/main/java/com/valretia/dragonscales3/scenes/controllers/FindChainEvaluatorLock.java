package com.valretia.dragonscales3.scenes.controllers;

/**
 * Single shared holder of the lock count and the action that beginEvaluation defers.
 */
public class FindChainEvaluatorLock {

    public static final FindChainEvaluatorLock instance = new FindChainEvaluatorLock();

    public int lockCount = 0;
    public Runnable pendingAction = null;

    private FindChainEvaluatorLock() {
    }

    /**
     * Clears both the count and any previously deferred action.
     */
    public final void reset() {
        lockCount = 0;
        pendingAction = null;
    }

    /** Takes one count: the pending action waits until every count is released. */
    public final void request() {
        lockCount++;
    }

    /** Gives one count back; the last one runs the pending action, once. */
    public final void release() {
        lockCount--;
        if (lockCount == 0 && pendingAction != null) {
            final Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }
}
