/*
 * Decides the board's next move after each step, in priority order: victory if the target is
 * reached, chain handling if a chain is found, the stall handler if the board is stalled, and
 * otherwise either an immediate advance or a run of all generators. When generators run, their
 * completion callback advances the board. Cancelling re-scans the board for all chains.
 */
package com.valretia.dragonscales3.boards;

import com.valretia.osiki.extra.Callback;

/**
 * The normal action for each step.
 */
public final class BoardStepper implements BoardStepListener {
  final BasicBoard board;
  final GeneratorRunner generatorRunner;

  public BoardStepper(BasicBoard board) {
    this.board = board;
    generatorRunner = new GeneratorRunner(board, onGenerated);
  }

  /**
   * Field initializers run before the constructor body, so this callback already exists when the
   * constructor passes it to GeneratorRunner.
   */
  final Callback onGenerated = new Callback() {
    @Override public final void run(Object whatever) {
      board.advance();
    }
  };

  @Override public final void step() {
    if (board.isTargetReached()) {
      board.onVictory();
    } else if (board.findChains()) {
      board.onChainFound();
    } else if (board.isStalled()) {
      board.onStalled();
    } else if (!board.hasGenerators()) {
      board.advance();
    } else {
      generatorRunner.run();
    }
  }

  @Override public final void cancel() {
    board.findAllChains();
  }
}
