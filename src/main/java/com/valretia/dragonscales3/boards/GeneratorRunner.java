/*
 * Calls generate on each entry of the board's generator list, casting each entry to Generator. It
 * then runs the completion callback with a null argument, synchronously and only after the loop
 * has finished.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales3.scenes.controllers.Generator;
import com.valretia.osiki.extra.Callback;

/**
 * Runs every generator of the board, then the given callback.
 */
public class GeneratorRunner implements Runnable {
  final BasicBoard board;
  final Callback onFinished;

  public GeneratorRunner(BasicBoard board, Callback onFinished) {
    this.board = board;
    this.onFinished = onFinished;
  }

  @Override public void run() {
    Gdx.app.log(GeneratorRunner.class.getSimpleName(), " *** Running generators of the board! ***");
    // The size is read once before the loop, so entries added by a generate call are not visited
    // in this run.
    int size = board.getGenerators().size;
    for (int i = 0; i < size; ++i) {
      ((Generator) board.getGenerators().get(i)).generate();
    }
    onFinished.run(null);
  }
}
