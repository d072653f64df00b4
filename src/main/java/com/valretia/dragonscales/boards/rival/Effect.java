/*
 * Defines what each rival action does to a board in two steps: applyToBoard picks target hexagons,
 * usually from a shuffled copy of the board's hexagon list, and wraps each choice in an
 * EffectApplication passed to runner, while applyEvent changes the one hexagon named in an
 * application. runner is a public field set from outside, so the caller decides when each
 * application is carried out. Each constant keeps its own neighbor scratch arrays, refilled by
 * fillNeighbors before every neighbor scan. A quantity of 0 stops the counted effects early, apart
 * from the re-enabling step of SET_INVISIBLE_NON_ACCUMULATIVE, and DESTROY_BERSERK ignores the
 * count.
 */
package com.valretia.dragonscales.boards.rival;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.osiki.extra.Callback;

public enum Effect {
    PLACE_SCALE {
        @Override
        public final void applyEvent(EffectApplication o) {
            assert (o.argument instanceof  ScaleKind);
            // The argument is the ScaleKind chosen in applyToBoard.
            o.hexagon.setScaleKind((ScaleKind) o.argument);
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            assert board != null;
            if (quantity == 0)
                return;

            Array<Hexagon> hexagons = board.getHexagons();
            // The shuffled copy gives a random visiting order without reordering the board's own
            // list.
            Array<Hexagon> occupied = new Array<Hexagon>();
            occupied.addAll(hexagons);
            occupied.shuffle();

            // Try to find an ideal scattering for the added scales.
            ScaleKind randomKind = randomKind();
            Array<Hexagon> changedHexagons = new Array<Hexagon>();
            for (Hexagon hexagon : occupied) {
                // Only enabled, free cells with no neighbor already holding the drawn kind
                // qualify, so equal kinds are spread apart; if too few cells qualify, fewer than
                // quantity scales are placed.
                if (hexagon.isEnabled() && !hexagon.isOccupied() && !hasNeighborOfKind(board, hexagon, randomKind)) {
                    changedHexagons.add(hexagon);

                    // Setting the kind now lets hasNeighborOfKind see this cell for the rest of
                    // the loop; a new kind is drawn only after a successful placement.
                    hexagon.setScaleKind(randomKind);
                    runner.run(new EffectApplication(this, hexagon, randomKind));

                    // A negative quantity still places one scale, since the first decrement
                    // already ends the loop.
                    --quantity;
                    if (quantity <= 0)
                        break;
                    else
                        randomKind = randomKind();
                }
            }

            // release runs only after every placement, so that earlier placements are seen by the
            // neighbor checks of later ones.
            for (Hexagon hexagon : changedHexagons)
                hexagon.release();
        }
    },

    SET_INVISIBLE {
        @Override
        public final void applyEvent(EffectApplication o) {
            hideOne(o);
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            hideSome(board, quantity);
        }
    },

    SET_INVISIBLE_NON_ACCUMULATIVE {
        @Override
        public final void applyEvent(EffectApplication o) {
            hideOne(o);
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            hideAllThenSome(board, quantity);
        }
    },

    POTION {
        @Override
        public final void applyEvent(EffectApplication o) {
            assert (o.argument instanceof ProgramKind);
            o.hexagon.setProgram((ProgramKind) o.argument);
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            assert board != null;
            if (quantity == 0)
                return;

            Array<Hexagon> hexagons = board.getHexagons();
            Array<Hexagon> occupied = new Array<Hexagon>();
            occupied.addAll(hexagons);
            occupied.shuffle();

            for (Hexagon hexagon : occupied) {
                // Cells already carrying potionRival are skipped, so repeated casts reach new
                // cells; unlike PLACE_SCALE, nothing is set on the hexagon during the loop.
                if (hexagon.isEnabled() && !hexagon.isOccupied() && hexagon.getProgramKind().getProgram() != TriggerProgram.potionRival) {
                    // The trigger is built with the hexagon's own row and column.
                    runner.run(new EffectApplication(this, hexagon, ProgramKind.forTrigger(new Trigger(TriggerProgram.potionRival, hexagon.getRow(), hexagon.getCol()))));

                    --quantity;
                    if (quantity <= 0)
                        break;
                }
            }
        }
    },

    DESTROY {
        @Override
        public final void applyEvent(EffectApplication o) {
            o.hexagon.release();
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            assert board != null;

            if (quantity == 0)
                return;

            int rows = board.getRows();
            int cols = board.getCols();
            // Columns are visited in random order, and quantity counts cleared columns, not cells.
            Array<Integer> colsArray = new Array<Integer>(cols);
            for (int i = 0; i < cols; i++)
                colsArray.add(i);

            colsArray.shuffle();

            Hexagon hexagon;
            boolean applied;
            for (Integer col : colsArray) {
                applied = false;
                for (int i = 0; i < rows; i++) {
                    hexagon = board.getHexagon(i, col);
                    if (hexagon != null && hexagon.isEnabled() && hexagon.isOccupied()) {
                        runner.run(new EffectApplication(this, hexagon, null));
                        applied = true;
                    }
                }

                // The decrement runs only for columns where something was handed on, because &&
                // short-circuits. Example with quantity 2: an empty column is passed over, and the
                // method returns after the second column that had occupied cells.
                if (applied && --quantity <= 0)
                    return;
            }
        }
    },

    DESTROY_SLAYER {
        @Override
        public final void applyEvent(EffectApplication o) {
            o.hexagon.release();
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            assert board != null;

            if (quantity == 0)
                return;

            Array<Hexagon> hexagons = board.getHexagons();
            Array<Hexagon> occupied = new Array<Hexagon>();
            occupied.addAll(hexagons);
            occupied.shuffle();

            Hexagon neighbor;
            for (Hexagon hexagon : occupied) {
                if (hexagon.isEnabled() && hexagon.isOccupied()) {
                    // Each counted hit takes one random occupied cell plus every enabled, occupied
                    // cell among its six neighbors, so quantity 2 can hand up to 14 applications
                    // to runner.
                    runner.run(new EffectApplication(this, hexagon, null));

                    BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
                    for (int i = 0; i < 6; i++) {
                        neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
                        if (neighbor != null && neighbor.isEnabled() && neighbor.isOccupied())
                            runner.run(new EffectApplication(this, neighbor, null));
                    }

                    if (--quantity <= 0)
                        return;
                }
            }
        }
    },

    DESTROY_BERSERK {
        @Override
        public final void applyEvent(EffectApplication o) {
            o.hexagon.release();
        }

        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
            assert board != null;

            Array<Hexagon> hexagons = board.getHexagons();
            for (Hexagon hexagon : hexagons) {
                if (hexagon.isEnabled() && hexagon.isOccupied())
                    runner.run(new EffectApplication(this, hexagon, null));
            }
            // AKA: quantity is not considered.
        }
    },

    NONE {
        @Override
        public final void applyToBoard(BasicBoard board, int quantity) {
        }
    }
    ;

    /**
     * random(3) includes 3, giving 0 to 3, so each of the four kinds has the same chance.
     */
    static ScaleKind randomKind() {
        int random = MathUtils.random(3);
        return (random == 0 ? ScaleKind.RED : (random == 1 ? ScaleKind.GREEN : (random == 2 ? ScaleKind.BLUE : ScaleKind.PINK)));
    }

    protected static void hideOne(EffectApplication o) {
        o.hexagon.setEnabled(false);
    }

    /**
     * True when any of the six neighbors is disabled; null neighbors are skipped.
     */
    private boolean hasHiddenNeighbor(BasicBoard board, Hexagon hexagon) {
        assert board != null;
        BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
        for (int i = 0; i < 6; i++) {
            Hexagon neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
            if (neighbor != null && !neighbor.isEnabled())
                return true;
        }
        return false;
    }

    /**
     * True when any of the six neighbors holds kind; PLACE_SCALE uses it to keep equal kinds
     * apart.
     */
    final boolean hasNeighborOfKind(BasicBoard board, Hexagon hexagon, ScaleKind kind) {
        assert board != null;
        BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
        for (int i = 0; i < 6; i++) {
            Hexagon neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
            if (neighbor != null && kind == neighbor.getScaleKind())
                return true;
        }
        return false;
    }

    protected final void hideSome(BasicBoard board, int quantity) {
        assert board != null;
        if (quantity == 0)
            return;

        Array<Hexagon> hexagons = board.getHexagons();
        Array<Hexagon> occupied = new Array<Hexagon>();
        occupied.addAll(hexagons);
        occupied.shuffle();

        for (Hexagon hexagon : occupied) {
            // A cell next to a disabled one is passed over, keeping hidden cells apart; cells
            // hidden earlier in this call count only if runner applies each event before the next
            // check.
            if (hexagon.isEnabled() && !hexagon.isOccupied() && !hasHiddenNeighbor(board, hexagon)) {
                runner.run(new EffectApplication(this, hexagon, null));
                --quantity;
                if (quantity <= 0)
                    return;
            }
        }
    }

    /**
     * Every disabled hexagon is re-enabled directly, not through runner, so earlier hides do not
     * add up; with quantity 0 the board ends up with nothing hidden.
     */
    protected final void hideAllThenSome(BasicBoard board, int quantity) {
        Array<Hexagon> hexagons = board.getHexagons();
        for (Hexagon h : hexagons) {
            if (!h.isEnabled())
                h.setEnabled(true);
        }

        hideSome(board, quantity);
    }

    public void applyEvent(EffectApplication o) {
    }

    public abstract void applyToBoard(BasicBoard board, int quantity);

    /**
     * Scratch buffers shared by all neighbor scans of this constant; fillNeighbors overwrites
     * them, so each scan must finish reading before the next fill.
     */
    int[] neighborRows = new int[6];
    int[] neighborCols = new int[6];

    /**
     * Receives every EffectApplication built by applyToBoard; it holds Callback.NOOP until a
     * caller assigns another.
     */
    public Callback runner = Callback.NOOP;
}
