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
}
