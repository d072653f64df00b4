package com.valretia.dragonscales.boards.effects2;

/*
    Base class for board effects that play pooled actors over the board.
 */
public abstract class BoardEffect {
    /**
     * Run by AnimationEffect's playAtView and playAtViewDelayed as the callback once a cell
     * animation has played; may be null.
     */
    protected Runnable finishAction;

    public abstract void onFinish();
}
