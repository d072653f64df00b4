/*
 * Lets the player drive the board with taps instead of steps. step checks for victory, a chain and
 * a stall in that order, and otherwise runs finishAction. Each tap resolves a chain if one is
 * found. Otherwise it runs the generators once, and the tap after that advances the board. When
 * the generators finish, stepCallback calls step, so their results are checked straight away.
 */
package com.valretia.dragonscales3.boards;

import com.valretia.osiki.extra.Callback;

public class ManualBoardStepper implements BoardStepListener {
  final BasicBoard board;
  boolean generatorPending = true; // generators run at most once between two advances
  final GeneratorRunner generatorRunner;
  public Callback finishAction = Callback.NOOP;

  public ManualBoardStepper(BasicBoard board) {
    this.board = board;
    // stepCallback is a field initializer, so it is set before this constructor body passes it on.
    generatorRunner = new GeneratorRunner(board, stepCallback);
  }

  final Callback stepCallback = new Callback() {
    @Override public final void run(Object whatever) {
      step();
    }
  };

  @Override public final void step() {
    if (board.isTargetReached()) {
      board.onVictory();
    } else if (board.findChains()) {
      board.onChainFound();
    } else if (board.isStalled()) {
      board.onStalled();
    } else {
      finishAction.run(null);
    }
  }

  @Override public final void cancel() {
    // Cancelling only clears the current chains, without re-scanning the board for more.
    board.clearChains();
  }

  public final void onTap() {
    if (board.findChains()) {

      // The found chain's hexagon count is added to the statistics before onChainFound handles the
      // chain.
      board.statistics.second += board.chainTracker.hexagons.size;
      board.onChainFound();

    } else if (generatorPending && board.hasGenerators()) {

      assert generatorPending;
      generatorPending = false;
      generatorRunner.run();

    } else {

      // Re-arming the flag lets the generators run again on the first chainless tap after this
      // advance.
      generatorPending = true;
      board.advance();
    }
  }

}
