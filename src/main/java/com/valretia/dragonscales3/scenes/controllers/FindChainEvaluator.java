/*
 * Evaluates a chain of hexagons in two stages. beginEvaluation calls scheduleFlights for the
 * chain, hides and animates any rock neighbors at once, and parks the rest of the work as the
 * pending action of FindChainEvaluatorLock. When that lock's count returns to zero, the action
 * breaks neighboring rocks, runs each chain hexagon's trigger program in order, then advances the
 * board phase. A program that takes HexagonMovedLock stops the walk; pendingBoard and resumeIndex
 * record where it stopped, and resumeEvaluation, registered as that lock's pending action,
 * continues from there. chainBoards and the neighbor buffers are scratch state shared by both
 * stages.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.ImageEffect;

public class FindChainEvaluator {

    /**
     * Threads that run EvaluationTask instances; each task removes its own thread, matched by
     * identity, once beginEvaluation returns.
     */
    final Array<Thread> threads = new Array<>();
    /**
     * Distinct hexagons adjacent to the chain, refilled from empty by each pass, so the contents
     * only hold for the pass that filled them.
     */
    final Array<Hexagon> chainBoards = new Array<>();
    final BasicBoard gameBoard;
    /**
     * Six-slot buffers that BasicBoard.fillNeighbors overwrites with one hexagon's neighbor
     * coordinates before each inner loop.
     */
    final int[] neighborX = new int[6], neighborY = new int[6];
    /**
     * Chain and next index to continue from after a program took HexagonMovedLock; a lock taken
     * while running index 1 stores 2, so the walk restarts at the third hexagon.
     */
    BoardChainState pendingBoard = null;
    int resumeIndex = 0;

    public FindChainEvaluator(BasicBoard gameBoard) {
        this.gameBoard = gameBoard;
    }

    /**
     * Calls scheduleFlights for the hexagons of board, which must be assigned before run.
     */
    class HLTask implements Runnable {

        BoardChainState board;

        @Override
        public void run() {
            BoardRegistry.getScaleKind().scheduleFlights(board.getHexagons());
        }

    }

    /**
     * Runs the whole of beginEvaluation for board on its own thread, then drops that thread from
     * evaluator.threads; thread must be set before run, as the assert checks when assertions are
     * on.
     */
    class EvaluationTask implements Runnable {

        /**
         * The thread that will have this task, in order to remove itself.
         */
        volatile Thread thread;
        volatile BoardChainState board;
        FindChainEvaluator evaluator;

        @Override
        public void run() {
            evaluator.beginEvaluation(board);
            assert thread != null;
            evaluator.threads.removeValue(thread, true);

        }
    }

    /**
     * Immediate visual pass: gathers every distinct neighbor of the chain, then for each rock or
     * rockGoal neighbor hides its cell view and posts the image effect and trigger animation
     * through Gdx.app.postRunnable, so they run on the application's render thread. No rock
     * program is evaluated here; that happens in the deferred action.
     */
    private void applyRockEffects(BoardChainState board) {
        // find all neighbors and see if there are adjacent rocks
        chainBoards.clear();

        for (int i = 0; i < board.getHexagons().size; i++) {
            final Hexagon hexagon = board.getHexagons().get(i);
            BasicBoard.fillNeighbors(hexagon, neighborX, neighborY);
            for (int j = 0; j < 6; j++) {
                int nx = neighborX[j];
                int ny = neighborY[j];
                Hexagon neigh = gameBoard.getHexagon(nx, ny);
                // The identity check keeps a hexagon shared by two chain members from being
                // listed, and animated, twice; null results are skipped.
                if (neigh != null && !this.chainBoards.contains(neigh, true)) {
                    this.chainBoards.add(neigh);
                }
            }
        }

        for (int j = 0; j < chainBoards.size; j++) {
            final Hexagon hexagon = chainBoards.get(j);
            //-*- Break rock surrounding
            // if not 'rock', it will never trigger
            if (hexagon.getProgramKind().getProgram() == TriggerProgram.rock
                    || hexagon.getProgramKind().getProgram() == TriggerProgram.rockGoal) {
                // rock shows the Rock1 image and rockGoal the Rock2 image; the branches are
                // otherwise the same.
                if (hexagon.getProgramKind().getProgram() == TriggerProgram.rock) {
                    ((HexCellView) hexagon.getViews().first()).hidden = true;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            SceneBoardFX fx = BoardRegistry.getBoardFx();
                            ((ImageEffect) fx.effects.effectsByType.get(EffectType.Rock1)).showDelayed(hexagon, 0f);
                            fx.effects.playTriggerActivated(hexagon);
                        }
                    });
                } else if (hexagon.getProgramKind().getProgram() == TriggerProgram.rockGoal) {
                    ((HexCellView) hexagon.getViews().first()).hidden = true;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            SceneBoardFX fx = BoardRegistry.getBoardFx();
                            ((ImageEffect) fx.effects.effectsByType.get(EffectType.Rock2)).showDelayed(hexagon, 0f);
                            fx.effects.playTriggerActivated(hexagon);
                        }
                    });
                }
            }
        }
    }

    /**
     * Continues the walk over pendingBoard from resumeIndex. It first registers itself again as
     * HexagonMovedLock's pending action, so each time a program takes the lock the walk stops,
     * stores the next index and is called back when the lock frees. Reaching the end without the
     * lock being taken advances the phase.
     */
    final void resumeEvaluation() {
        assert pendingBoard != null;
        assert HexagonMovedLock.instance.lockId == 0;
        HexagonMovedLock.instance.setPending(() -> resumeEvaluation());

        for (int i1 = resumeIndex; i1 < pendingBoard.getHexagons().size; i1++) {
            final Hexagon e = pendingBoard.getHexagons().get(i1);
            new TriggerProgramEvaluator(gameBoard, pendingBoard, e).run();
            // A positive lockId means the program just run holds the lock, so the remaining
            // hexagons must wait for it.
            if (HexagonMovedLock.instance.lockId > 0) {
                //don't clean the evaluator, in case there are still pending
                //  actions
                resumeIndex = i1 + 1;
                return;
            }
        }
        // Advance phase
       gameBoard.advancePhase();
    }

    /**
     * Arms FindChainEvaluatorLock with the deferred action, then starts flights and rock visuals.
     * Going by that lock's release, the action runs only when a release brings the count back to
     * zero, so the lambda's work follows whatever took counts. No count may be held on entry, as
     * asserted.
     */
    final void beginEvaluation(BoardChainState board) {
        assert FindChainEvaluatorLock.instance.lockCount == 0;

        final FindChainEvaluator self = this;
        // Clears any earlier action and count, so one chain's action cannot run for another.
        FindChainEvaluatorLock.instance.reset();
        FindChainEvaluatorLock.instance.pendingAction = () -> {
            final FindChainEvaluator evaluator = self;

            // find all neighbors and see if there are adjacent rocks
            evaluator.chainBoards.clear();
            // Recomputed rather than reused, since chainBoards is shared scratch that another pass
            // may have refilled by the time the action runs.
            for (int i = 0; i < board.getHexagons().size; i++) {
                final Hexagon hexagon = board.getHexagons().get(i);
                BasicBoard.fillNeighbors(hexagon, evaluator.neighborX, evaluator.neighborY);
                for (int j = 0; j < 6; j++) {
                    int nx = evaluator.neighborX[j];
                    int ny = evaluator.neighborY[j];
                    Hexagon neigh = evaluator.gameBoard.getHexagon(nx, ny);
                    if (neigh != null && !evaluator.chainBoards.contains(neigh, true)) {
                        evaluator.chainBoards.add(neigh);
                    }
                }
            }

            //-*- Break rock surrounding
            for (int j = 0; j < evaluator.chainBoards.size; j++) {
                final Hexagon hexagon = evaluator.chainBoards.get(j);
                // if not 'rock', it will never trigger
                if (hexagon.getProgramKind().getProgram() == TriggerProgram.rock
                        || hexagon.getProgramKind().getProgram() == TriggerProgram.rockGoal) {
                    if (hexagon.getProgramKind().getProgram() == TriggerProgram.rock) {

                        BoardRegistry.getBoardFx().effects
                                .playRockExplode(hexagon, ()->BoardRegistry.getBoardFx().effects.playTriggerActivated(hexagon));
                    } else if (hexagon.getProgramKind().getProgram() == TriggerProgram.rockGoal) {
                        BoardRegistry.getBoardFx().effects
                                .playRockExplode(hexagon, ()->BoardRegistry.getBoardFx().effects.playTriggerActivated(hexagon));
                    }
                    // Each rock neighbor's own program runs with the current chain as context, and
                    // every rock handled adds one to the statistics counter third.
                    new TriggerProgramEvaluator(evaluator.gameBoard, board, hexagon).run();

                    evaluator.gameBoard.getStatistics().third++;
                }
            }
            // Registered before the walk, so a program that takes HexagonMovedLock is resumed
            // through resumeEvaluation at the stored index.
            HexagonMovedLock.instance.setPending(() -> evaluator.resumeEvaluation());

            for (int i1 = 0; i1 < board.getHexagons().size; i1++) {
                final Hexagon e = board.getHexagons().get(i1);
                new TriggerProgramEvaluator(evaluator.gameBoard, board, e).run();
                if (HexagonMovedLock.instance.lockId > 0) {
                    //don't clean the evaluator, in case there are still pending
                    //  actions
                    evaluator.pendingBoard = board;
                    evaluator.resumeIndex = i1 + 1;
                    return;
                }
            }
            // No more pending actions: step forward
            evaluator.gameBoard.advancePhase();

        };

        // Flights start right away, before the deferred action can run.
        BoardRegistry.getScaleKind().scheduleFlights(board.getHexagons());

        // apply rock effects
        applyRockEffects(board);
    }

}
