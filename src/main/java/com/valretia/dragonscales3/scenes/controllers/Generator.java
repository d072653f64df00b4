/*
 * Base for generators that place a trigger program on a board cell during play; Kind pairs each
 * generator kind with the ProgramKind it places and a factory for the matching subclass.
 * Subclasses supply shouldGenerate and generate, using the stored limits: maximum count,
 * probability, idle-turn limit and turnsSinceGenerated. The paused and pauseRequested pair lets a
 * pause take effect right after the next successful generation through activatePause.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales3.boards.BasicBoard;

public abstract class Generator {
    /**
     * Shared do-nothing generator with no board and maxCount -1; both shouldGenerate and generate
     * always return false.
     */
    public static Generator nullGenerator = new Generator(Kind.None, null, -1, 0f) {
        @Override
        public final boolean shouldGenerate() {
            return false;
        }

        @Override
        public final boolean generate() {
            return false;
        }
    };

    /**
     * None is the only constant without its own factory, so it yields nullGenerator; every other
     * constant builds a subclass bound to its program.
     */
    public enum Kind {
        None(ProgramKind.defaultProgram),
        Skull(ProgramKind.skullGoal) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorFallSkull(this, board);
            }
        },
        /**
         * Generates rocks. No goal!
         */
        RockNonFalling(ProgramKind.rock) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorFallAggressiveUntilObstacle(this, board);
            }
        },
        /**
         * Generates rocks. With goal!
         */
        Rock(ProgramKind.rockGoal) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorFallAggressive(this, board);
            }
        },
        Shadow(ProgramKind.shadowGoal) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorFallAggressive(this, board);
            }
        },
        MoveCapture(ProgramKind.captureGoal) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorMovement(this, board);
            }
        },
        Coins(ProgramKind.chest) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorFall(this, board);
            }
        },
        PlayChainLightbringer(ProgramKind.lightBringer) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorPlayChain(this, board, 2, 1f);
            }
        },
        PlayChainDragonSlayer(ProgramKind.dragonSlayer) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorPlayChain(this, board, -1, 1f);
            }
        },
        /**
         * Same program as Coins, but built by a different generator class.
         */
        PlayChainCoins(ProgramKind.chest) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorPlayChainAfter(this, board, -1);
            }
        },
        PlayChainStar(ProgramKind.star) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorPlayChainAfter(this, board, 1);
            }
        },
        /**
         * Paired with the default program, as None is, but it builds a GeneratorFlood.
         */
        Flood(ProgramKind.defaultProgram) {
            @Override
            public final Generator createGenerator(BasicBoard board) {
                return new GeneratorFlood(this, board);
            }
        };

        /**
         * Copied into each generator at construction as the program it places.
         */
        final ProgramKind triggerType;

        Kind(ProgramKind triggerType) {
            this.triggerType = triggerType;
        }

        public Generator createGenerator(BasicBoard board) {
            return Generator.nullGenerator;
        }
    }

    public final Kind kind;
    final ProgramKind triggerType;
    final BasicBoard board;
    final int maxCount;
    final float probability;
    /**
     * Zero or below means no idle limit; GeneratorFall forces generation only when this is
     * positive and turnsSinceGenerated has reached it.
     */
    final int maxIdleTurns;
    /**
     * Turns without generation; subclasses raise it on skipped turns and set it to zero after a
     * success.
     */
    int turnsSinceGenerated = 0;

    /**
     * A generator without an idle limit.
     */
    public Generator(Kind kind, BasicBoard board, int maxCount, float probability) {
        // -1 as maxIdleTurns disables the idle limit.
        this(kind, board, maxCount, probability, -1);
    }

    public Generator(Kind kind, BasicBoard board, int maxCount, float probability, int maxIdleTurns) {
        this.kind = kind;
        this.triggerType = kind.triggerType;
        this.board = board;
        this.maxCount = maxCount;
        this.probability = probability;
        this.maxIdleTurns = maxIdleTurns;
    }

    /**
     * While true, generation does nothing.
     */
    public boolean paused = false;
    /**
     * If this is true, the next successful generation sets {@link Generator#paused} = true
     * and clears this flag again.
     */
    boolean pauseRequested = false;

    protected abstract boolean shouldGenerate();

    public abstract boolean generate();

    /**
     * Called after a successful generation: a pending request becomes a pause and the request
     * clears, so one request pauses exactly once; without a request nothing changes.
     */
    protected final void activatePause() {
        if (pauseRequested) {
            paused = true;
            pauseRequested = false;
        }
    }
}
