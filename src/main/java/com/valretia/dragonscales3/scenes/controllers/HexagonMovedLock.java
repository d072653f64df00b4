package com.valretia.dragonscales3.scenes.controllers;

/**
 * Singleton holding a lock counter and the action waiting to be performed.
 */
public class HexagonMovedLock
{
    /**
     * One shared instance for the whole program; every user sees the same counter and pending
     * action.
     */
    public static final HexagonMovedLock instance = new HexagonMovedLock();
    
    private HexagonMovedLock() {}
    
    /** Lock counter, cleared on every reset. */
    public int lockId = 0;
    
    /** The action waiting to be performed. */
    public Runnable pendingAction = null;
    
    /** Clear the counter and the pending action. */
    public final void reset()
    {
        this.lockId = 0;
        this.pendingAction = null;
    }
    
    /** Ends one move; when the last one ends, the pending action runs once. */
    public final void release()
    {
        this.lockId--;
        if (this.lockId == 0 && this.pendingAction != null) {
            final Runnable action = this.pendingAction;
            this.pendingAction = null;
            action.run();
        }
    }

    /** Reset and store the given action as the pending one. */
    public final void setPending(Runnable action)
    {
        // Reset comes first so the counter goes back to zero each time a new action is stored, and
        // any earlier pending action is dropped.
        reset();
        this.pendingAction = action;
    }
}
