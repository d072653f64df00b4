package com.valretia.dragonscales3.boards;

/**
 * Handles the board's step and cancel events.
 */
public interface BoardStepListener {
  void step();

  void cancel();

  /**
   * Shared listener that ignores both events, for boards that need none.
   */
  BoardStepListener NOOP = new BoardStepListener() {
    @Override public final void step() {}
    @Override public final void cancel() {}
  };
}
