package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.BoardFactory;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.scenes.controllers.TriggerProgramEvaluator;

/**
 * Builds ds3 boards for the model tests the way the scenes do: a BoardDescription turned into a board
 * by BoardFactory, a BoardStepper as the phase, and the play chain generated. Needs no GL: a headless
 * application only provides Gdx.app (logging, posted runnables).
 */
public final class TestBoards {

    private TestBoards() {
    }

    /**
     * HeadlessApplication sets Gdx.app itself, so the check makes repeated calls across test
     * classes reuse the first application.
     */
    public static void startHeadless() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
        }
    }

    /** An empty description: no hidden or marked cells, no scales, no goals. */
    public static BoardDescription describe(int rows, int cols, PlayChainDescription.Feed feed, Combination combination) {
        BoardDescription description = BoardDescription.create();
        description.rows = rows;
        description.cols = cols;
        description.hidden = new PairSet();
        description.nonPlayable = new PairSet();
        description.initialScaleSet = new ScaleList();
        description.restriction = new ScaleList();
        description.combination = combination;
        description.target = new BoardTarget();
        // Only the feed varies between tests; every board described here uses the
        // PLAYCHAIN_3_FROM_4 chain type.
        description.playChainDescription = new PlayChainDescription(PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4, feed);
        return description;
    }

    /**
     * What a scene with the normal callback handler does with a closed play: every hexagon of the
     * chains found runs its trigger program (goal update, release), then the board takes its next step.
     */
    public static final class Recorder {
        public final BasicBoard board;
        public final Array<Array<Hexagon>> closedChains = new Array<>();
        public int closedPlays, victories, stalls;

        public Recorder(BasicBoard board, boolean evaluateChains) {
            this.board = board;
            board.setPhase(new BoardStepper(board));
            board.setClosePlayCallback(result -> {
                BoardChainState state = (BoardChainState) result;
                closedPlays++;
                for (Array<Hexagon> chain : state.chains) {
                    // Keeps a copy, so a recorded chain keeps its cells if the board later changes
                    // the arrays of the state.
                    closedChains.add(new Array<>(chain));
                }
                if (evaluateChains) {
                    // Iterates a copy, so changes made to state.hexagons while the programs run
                    // cannot disturb the loop.
                    for (Hexagon hexagon : new Array<>(state.hexagons)) {
                        new TriggerProgramEvaluator(board, state, hexagon).run();
                    }
                    // Without evaluation the board is left at the closed play, and the test takes
                    // the next step itself.
                    board.advancePhase();
                }
            });
            board.setVictoryReachedCallback(result -> victories++);
            board.setStalledCallback(result -> stalls++);
        }
    }

    public static BasicBoard build(BoardDescription description) {
        BasicBoard board = BoardFactory.buildBoard(description);
        // Generated here because BoardFactory.buildBoard alone leaves the play chain as built.
        board.getPlayChain().tryGenerate();
        return board;
    }

    /** Plays the cell at (row, col) as a tap on it does: only where the board allows it. */
    public static void play(BasicBoard board, int row, int col) {
        Hexagon hexagon = board.getHexagon(row, col);
        // Fails the test as an assertion instead of making a play the board forbids.
        if (!board.canPlayHere(hexagon)) {
            throw new AssertionError("cannot play at " + row + "," + col);
        }
        board.playHexagon(hexagon);
    }
}
