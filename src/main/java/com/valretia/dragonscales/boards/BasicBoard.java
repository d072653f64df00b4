/*
 * Models a hex puzzle board stored row-major in a HexagonGrid, where vertical neighbours sit two
 * rows apart and diagonal ones sit one row and one column away. The player places hexagons one at
 * a time through playHexagon, and each takes the next scale kind from the BoardQueue. Once the
 * queue runs out, groups of connected occupied hexagons are flood-filled from the played cells,
 * checked by the Combination, and handed to the close-play callback. Abilities recorded by
 * activateItem are carried out by applyAbility, which destroys or unblocks cells and then calls
 * checkGameState to report victory, report a stall found by a depth-first search, or generate the
 * next queue. Column shifts move hexagons and report each move to the level's goals, while line
 * rotations swap hexagons between two arms of a pivot.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.LoggingCallback;
import com.valretia.osiki.extra.Pair;

import java.util.Stack;

public class BasicBoard {
    
    /**
     * Results of the latest group evaluation; cleared at the start of evaluateGroups and at the
     * end of each completed chain in playHexagon, then handed to a callback.
     */
    protected final BoardChainState chainResults = new BoardChainState();
    /**
     * first counts valid groups found, both by evaluateGroups and by each completed chain; second
     * counts completed chains. Neither is decreased here.
     */
    protected final IntTriple stats = new IntTriple();
    protected final HexagonDispatcher hexagonDispatcher = new HexagonDispatcher(this);

    /**
     * Number of neighbours of a cell, and the number of entries fillNeighbors writes into each
     * array.
     */
    protected final int neighborCount = 6;
    /**
     * Cells currently flagged as highlighted; clearHighlights unflags each one before emptying the
     * list, so the flags and the list stay in step.
     */
    protected final Array<Hexagon> highlightedHexes = new Array<Hexagon>(neighborCount);
    /**
     * Scratch coordinates used only by highlightNeighbors. Recursive methods allocate their own
     * arrays, because a shared one would be overwritten by nested calls.
     */
    protected final int neighborRows[] = new int[neighborCount];
    protected final int neighborCols[] = new int[neighborCount];

    // Helpers for various calculations
    protected final Array<Hexagon> connectedGroup = new Array<Hexagon>();
    /**
     * Holds the current path of canFormChain's search so that a path never reuses a cell;
     * isStalled empties it before searching. The connectedGroup buffer above is shared in the same
     * way by collectConnected, so callers must clear and seed it first.
     */
    protected final Stack<Hexagon> searchStack = new Stack<Hexagon>();

    /**
     * Each callback only logs until a setter swaps in a real handler; closePlayCallback receives
     * chainResults when a chain completes.
     */
    protected Callback closePlayCallback = new LoggingCallback("Board", "closePlayCallback");
    protected Callback chainFoundAfterPlayCallback = new LoggingCallback("Board", "chainFoundAfterPlayCallback");
    protected Callback victoryReachedCallback = new LoggingCallback("Board", "victoryReachedCallback");
    protected Callback stalledCallback = new LoggingCallback("Board", "stalledCallback");
    protected Callback restoreFromHistoryCallback = new LoggingCallback("Board", "restoreFromHistoryCallback");
    protected Callback hexagonDestroyedByItemCallback = new LoggingCallback("Board", "hexagonDestroyedByItemCallback");
    protected Callback itemUsedCallback = new LoggingCallback("Board", "itemUsedCallback");

    /**
     * Set by activateItem and reset to NONE by applyAbility once the ability has run.
     */
    public Ability pendingAbility = Ability.NONE;

    protected final CellGrid layout;
    protected final BoardTarget level;
    protected final Combination chainValidator;
    protected final ScaleList scalePlacements;
    protected final BoardQueue playChain;
    
    protected final int rows;
    protected final int cols;
    protected final HexagonGrid hexagonGrid;
    protected final Array<Hexagon> chainHexagons;

    public BasicBoard(CellGrid layout, BoardTarget level, Combination chainValidator, ScaleList scalePlacements, BoardQueue playChain) {
        this.layout = layout;
        this.level = level;
        this.chainValidator = chainValidator;
        this.scalePlacements = scalePlacements;
        this.playChain = playChain;
        this.rows = layout.rows;
        this.cols = layout.cols;

        hexagonGrid = new HexagonGrid(layout);
        // A chain holds at most one hexagon per queue slot, because playHexagon stops adding once
        // the queue is empty, so the queue capacity sizes the list.
        chainHexagons = new Array<Hexagon>(playChain.capacity());

        // Runs last because getHexagon depends on rows, cols and hexagonGrid, which are assigned
        // above.
        placeGoalScales(level);
    }

    private void placeCovers(GoalCover g) {
        for (Pair<Integer, Integer> point: g.getCoordinates()) {
            int r = point.getFirst();
            int c = point.getSecond();
            Hexagon h = getHexagon(r, c);
            // Only a visible, unfrozen, unblocked and empty cell takes a cover; any other
            // coordinate is logged and, with assertions enabled, fails.
            if (isPlaceable(h)) {
                h.placeCover();
            } else {
                Gdx.app.log("BasicBoard", "WARNING: placeCoverScale could NOT place cover on non-cleared Hexagon: " + r + "," + c);
                assert false;
            }
        }
    }    
    
    private void placeGoalScales(BoardTarget lvl) {
        for (Goal g: lvl.goals) {
            Goal.GoalKind goalKind = g.getKind();
            
            switch(goalKind) {
            case CAPTURE:
                GoalCapture goalCapture = (GoalCapture)g;
                for (Pair<Integer, Integer> point: goalCapture.getCoordinates()) {
                    int r = point.getFirst();
                    int c = point.getSecond();
                    ScaleKind sk = goalCapture.scaleKind;
                    Hexagon h = getHexagon(r, c);
                
                    // The cover check only sees covers placed by goals that come earlier in
                    // lvl.goals, so a capture scale lands on a covered cell only when its COVER
                    // goal is listed first.
                    if (isPlaceable(h) || h.isCover()) {
                        h.setScaleKind(sk);
                        h.confirmScale();
                    } else {
                        Gdx.app.log("BasicBoard", "WARNING: placeCaptureScale could NOT place scale on non-cleared Hexagon: " + r + "," + c);
                        assert false;
                    }
                }
                break;
                
            case COVER:
                GoalCover goalCover = (GoalCover)g;
                placeCovers(goalCover);
                break;
            // Other goal kinds place nothing on the board.
            default:
                break;
            }
        }
    }
    
    /**
     * Tell whether the hexagon can be played on.
     */
    private static boolean isPlayable(Hexagon blocked) {
        // Null-safe, so lookups past the edge, which getHexagon returns as null, count as not
        // playable.
        return blocked != null && blocked.isVisible() && !blocked.isFrozen() && !blocked.isBlocked();
    }
    
    /**
     * Tell whether the hexagon has no scale yet or already holds the provided kind.
     */
    private static boolean matchesScaleKind(Hexagon h, ScaleKind sk) {
        // An empty cell accepts any kind, an occupied one accepts only its own kind, and null
        // never matches.
        return h != null && (!h.isOccupied() || sk == h.getScaleKind());
    }

    /**
     * Explore the grid at given position and tell whether it is possible to build a chain of length provided by <code>depth</code>.
     * It stops at the first path found.
     */
    private boolean canFormChain(Hexagon h, int depth) {
        // depth is the number of cells still needed, so the cell at this level must match queue
        // slot capacity - depth. With capacity 3, the start cell checks kind 0, a neighbour at
        // depth 2 checks kind 1, and one at depth 1 checks kind 2, which ends the search with
        // success.
        boolean chainFound = false;
        
        // The searchStack test stops the path from revisiting a cell already on it.
        if (!searchStack.contains(h) && depth > 0 && isPlayable(h) && matchesScaleKind(h, playChain.kindAt(playChain.capacity - depth))) {
            
            if (depth == 1) {
                chainFound = true;
            } else {
                // Fresh arrays per level, because the recursive call below would otherwise
                // overwrite the coordinates still being looped over.
                int r[] = new int[neighborCount];
                int c[] = new int[neighborCount];
                fillNeighbors(h, r, c);
                chainFound= false;
                // Push before descending and pop afterwards, so the stack holds exactly the
                // current path; the loop stops at the first neighbour that completes a chain.
                searchStack.push(h);
                for (int i = 0; i < neighborCount && !chainFound; i++) {
                    Hexagon hex = getHexagon(r[i], c[i]);
                    chainFound= canFormChain(hex, depth-1);
                }
                searchStack.pop();
            }
        }
        
        return chainFound; 
    }

    private void clearHighlights() {
        for (Hexagon h: highlightedHexes) {
            assert h!=null;
            h.setHighlighted(false);
        }
        highlightedHexes.clear();
    }
    
    /**
     * Prepare for next play step.
     */
    private void highlightNeighbors(Hexagon h) {
        // Collect the places where we can build the next chain
        clearHighlights();
        int r[] = neighborRows; // We can reuse grid helpers just to store cols/rows as this function does not recurse.
        int c[] = neighborCols;
        
        // Only neighbours that are playable and match the queue's current kind are highlighted,
        // and by now the queue has already advanced past the hexagon just played.
        fillNeighbors(h, r, c);
        for (int i = 0; i < neighborCount; i++) {
            Hexagon hex = getHexagon(r[i], c[i]);
            if (isPlayable(hex) && this.matchesPlayChain(hex)) {
                hex.setHighlighted(true);
                highlightedHexes.add(hex);
            }
        }
    }

    private void collectConnected(Hexagon focus) {
        int r[] = new int[neighborCount];
        int c[] = new int[neighborCount];
        // Flood fill: adds each occupied neighbour with the same press state that is not yet in
        // connectedGroup (identity check), then recurses from it. The contains test is what ends
        // the recursion, so callers must add focus before the first call.
        fillNeighbors(focus, r, c);
        
        for (int i = 0; i < neighborCount; ++i) {
            Hexagon h = getHexagon(r[i], c[i]);
            if (h != null && h.isOccupied() && h.samePressState(focus) && !connectedGroup.contains(h, true)) {
                this.connectedGroup.add(h);
                collectConnected(h);
            }
        }
    }
    
    private static boolean isPlaceable(Hexagon h) {
        // Placeable means playable and still empty.
        return isPlayable(h) && !h.isOccupied();
    }

    private void slay(Hexagon h) {
        if (h != null) {
            Ability ability = Ability.SLAYER;
            // Destroys the cell and then each of its six neighbours that exists; destroyHexagon
            // skips any that fail canBeDestroyed.
            destroyHexagon(h);
            
            int r[] = new int[neighborCount];
            int c[] = new int[neighborCount];
            fillNeighbors(h, r, c);
            for (int i = 0; i < neighborCount; ++i) {
                Hexagon neighbor = getHexagon(r[i], c[i]);
                if (neighbor != null) {
                    ability = Ability.SLAYER;
                    destroyHexagon(neighbor);
                }
            }            
        }
    }
    
    private boolean matchesPlayChain(Hexagon hex) {
        // Tests against the queue's current kind, which is the kind the next played hexagon would
        // take.
        return matchesScaleKind(hex, playChain.currentKind());
    }

    private void destroyHexagon(Hexagon h) {
        // Only cells passing canBeDestroyed are reported to the callback and released, so the
        // callback sees only cells that are actually destroyed.
        if (canBeDestroyed(h)) {
            hexagonDestroyedByItemCallback.run(h);
            h.release();
        }
    }

    /**
     * Get the number of rows.
     */
    public final int getRows() {
        return rows;
    }

    /**
     * Return the set of hexagons, no matter the state.
     */
    public final Array<Hexagon> getHexagons() {
        // This is the grid's own array, so entries may be null where a shift left a slot empty.
        return hexagonGrid.hexagons;
    }

    /**
     * Shift all hexagons from column by two rows, up when <code>direction</code> is positive, down otherwise.
     * @param col
     * @param direction
     */
    public final Array<Hexagon> shiftHexagons(int col, int direction) {
        // Lifts every hexagon of the column out of the grid first, so later writes never land on a
        // hexagon that has not moved yet.
        Array<Hexagon> pending = new Array<>(rows);

        /* Scan the layout for the specified column */
        for (int r = 0; r < rows; ++r) {
            Hexagon h = getHexagon(r, col);

            /* If there is a hexagon, remember it. */
            if (h != null) {
                pending.add(h);
                
                // Clear from previous position, it will be re-added later on.
                hexagonGrid.set(h.index, null);
            }
        }

        final boolean isUp = direction > 0;
        // Two rows is one vertical neighbour step in this layout (see fillNeighbors), so a
        // positive direction moves each hexagon one cell towards higher rows. For example, row 3
        // goes to row 5; with 6 rows it would fall out and be hidden.
        final int step = isUp ? 2 : -2;

        /* Flag any hexagons falling out */
        Array<Pair<
            Pair<Integer,Integer>,
            Pair<Integer, Integer>>> moves = new Array<>();

        for (Hexagon h: pending) {
            assert h != null;
            int newRow = h.getRow() + step;
            if (newRow >= rows || newRow < 0) {
                // Hexagons pushed past the first or last row are hidden along with their first
                // view and are not put back in the grid.
                h.setVisible(false);
                ((Actor)h.getViews().first()).setVisible(false);
            } else {
                moves.add(new Pair<>(
                        new Pair<>(h.getRow(),h.getCol()), 
                        new Pair<>(newRow, col)));
            }
        }

        // Notify the goals of changes (before we reapply everything)
        // - Up: processed backwards.
        // - Down: processed forwards.
        if (isUp) {
            // pending is in increasing row order, so a move towards higher rows is walked
            // backwards. With moves (0,c)->(2,c) and (2,c)->(4,c), goals hear 2->4 before 0->2, so
            // each cell is reported as vacated before another target is reported entering it.
            for (int i = moves.size-1; i >= 0 ; --i) {
                Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> p = moves.get(i);
                for (Goal g: level.goals) {
                    g.targetChanged(
                            p.getFirst().getFirst(), 
                            p.getFirst().getSecond(), 
                            p.getSecond().getFirst(), 
                            p.getSecond().getSecond());
                }
            }
        } else {
            // When moving towards lower rows, walking forwards gives the same ordering.
            for (int i = 0; i < moves.size ; ++i) {
                Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> p = moves.get(i);
                for (Goal g: level.goals) {
                    g.targetChanged(
                            p.getFirst().getFirst(), 
                            p.getFirst().getSecond(), 
                            p.getSecond().getFirst(), 
                            p.getSecond().getSecond());
                }
            }
        }
        
        // Rearrange the other stuff...
        for (Hexagon h: pending) {
            assert h != null;
            // getRow still returns the old row here, because setPosition is only called below.
            int newRow = h.getRow() + step;
            if (newRow >= rows || newRow < 0) {
                h.setVisible(false);
                ((Actor)h.getViews().first()).setVisible(false);
            } else {
                // Row-major index, matching getHexagon.
                final int index = (cols*newRow+col);
                hexagonGrid.set(index, h);
                h.setPosition(index, newRow, col);
                h.notifyView(Hexagon.HexagonEvent.MOVED);
            }
        }
        
        // At last, clean up the grid
        hexagonGrid.updatePlayable();
        
        // Returns every lifted hexagon, including those hidden for falling out.
        return pending;
    }

    /**
     * Make some hexes visible.
     * @param count
     * @param points
     */
    public final Array<Hexagon> makeVisible(int count, int... points) {
        // count is the number of ints read from points, taken as (row, col) pairs: makeVisible(4,
        // 1, 2, 3, 4) shows the cells (1, 2) and (3, 4). Coordinates that getHexagon maps to null
        // are skipped.
        assert (count % 2 == 0);
        assert (points.length <= count);

        Array<Hexagon> hexes = new Array<>();
        for (int i = 0; i < count; i += 2) {
            Hexagon h = getHexagon(points[i], points[i+1]);
            if (h != null) {
                h.setVisible(true);
                h.notifyView(Hexagon.HexagonEvent.VISIBILITY_SET);
                hexes.add(h);
            }
        }
        
        return hexes;
    }

    /**
     * Swaps the hexagons on one arm of a pivot with those on the arm a quarter turn away.
     * Orientation 0 runs along the pivot's row towards higher columns, 1 up its column towards
     * lower rows, 2 towards lower columns, and 3 towards higher rows. Each arm holds up to size
     * cells, is clipped at the grid edge, skips empty slots and frozen hexagons, and never
     * includes the pivot.
     */
    public final Array<Hexagon> rotateLine(Hexagon pivot, int size, int orientation, int rotation) {
        assert pivot != null;

        /* Now the hard part... Rotate some pieces. */
        Array<Hexagon> source = new Array<>(size); 
        switch(orientation) {
        case 0:
            for (int x = pivot.getCol() + 1; x < Math.min(pivot.getCol() + size + 1, cols); ++x) {
                Hexagon h = this.getHexagon(pivot.getRow(), x);
                if (h != null && !h.isFrozen()) source.add(h);
            }
            break;
        case 1:
            for (int y = pivot.getRow() - 1; y > Math.max(pivot.getRow() - size - 1, -1); --y) {
                Hexagon h = this.getHexagon(y, pivot.getCol());
                if (h != null && !h.isFrozen()) source.add(h);
            }
            break;
        case 2:
            for (int x = pivot.getCol() - 1; x > Math.max(pivot.getCol() - size - 1, -1); --x) {
                Hexagon h = this.getHexagon(pivot.getRow(), x);
                if (h != null && !h.isFrozen()) source.add(h);
            }
            break;
        case 3:
            for (int y = pivot.getRow() + 1; y < Math.min(pivot.getRow() + size + 1, rows); ++y) {
                Hexagon h = this.getHexagon(y, pivot.getCol());
                if (h != null && !h.isFrozen()) source.add(h);
            }
            break;
        }
        
        /* Look where the destination will be. */
        Array<Hexagon> destination = new Array<>(size);
        // A positive rotation turns 0 to 1, 1 to 2, 2 to 3 and 3 to 0; otherwise the turn goes the
        // other way. For example, orientation 0 with rotation 1 swaps the right arm with the upper
        // arm. Any other orientation maps to 0, and its source arm is empty.
        orientation = (
            orientation == 0 ? (rotation > 0 ? 1 : 3) :
            orientation == 1 ? (rotation > 0 ? 2 : 0) :
            orientation == 2 ? (rotation > 0 ? 3 : 1) :
            orientation == 3 ? (rotation > 0 ? 0 : 2) :
            0);
        
        switch(orientation) {
        case 0:
            for (int x = pivot.getCol() + 1; x < Math.min(pivot.getCol() + size + 1, cols); ++x) {
                Hexagon h = this.getHexagon(pivot.getRow(), x);
                if (h != null && !h.isFrozen()) destination.add(h);
            }
            break;
        case 1:
            for (int y = pivot.getRow() - 1; y > Math.max(pivot.getRow() - size - 1, -1); --y) {
                Hexagon h = this.getHexagon(y, pivot.getCol());
                if (h != null && !h.isFrozen()) destination.add(h);
            }
            break;
        case 2:
            for (int x = pivot.getCol() - 1; x > Math.max(pivot.getCol() - size - 1, -1); --x) {
                Hexagon h = this.getHexagon(pivot.getRow(), x);
                if (h != null && !h.isFrozen()) destination.add(h);
            }
            break;
        case 3:
            for (int y = pivot.getRow() + 1; y < Math.min(pivot.getRow() + size + 1, rows); ++y) {
                Hexagon h = this.getHexagon(y, pivot.getCol());
                if (h != null && !h.isFrozen()) destination.add(h);
            }
            break;
        }
        
        
        // Arms of unequal length, such as one clipped by the edge or interrupted by a frozen
        // hexagon, are left untouched and null is returned.
        if (source.size == destination.size) {
            assert source.size == destination.size;

            for (int i = 0; i < source.size; ++i) {
                Hexagon h = destination.get(i);
                Hexagon o = source.get(i);

                assert h != null;
                assert o != null;

                // Views are told of each swap before the grid and the positions change, so they
                // still see both old positions.
                o.notifyView(Hexagon.HexagonEvent.ROTATED, h);

                h.notifyView(Hexagon.HexagonEvent.ROTATED, o);

                // Both indices are computed from the current positions before setPosition changes
                // them; the two arms never share a cell, so each pair is a plain swap.
                final int vindex = h.getRow()*cols+h.getCol();
                final int oRow = o.getRow();
                final int oCol = o.getCol();
                final int oindex = oRow*cols+oCol;
                hexagonGrid.set(vindex, o);
                hexagonGrid.set(oindex, h);
                o.setPosition(vindex, h.getRow(), h.getCol());
                h.setPosition(oindex, oRow, oCol);
            }
        } else {
            Gdx.app.log("Board:rotateLine", "Rotation mismatch! Source: " + source.size + ", Target: " + destination.size);
            source = null;
        }
        return source;
    }
    
    /**
     * Get an reference to the {@link HexagonGrid}.
     */
    public final HexagonGrid getGrid() {
        return hexagonGrid;
    }

    /**
     * Get the chain validator bound to this board.
     */
    public final Combination getChainValidator() {
        return chainValidator;
    }

    public final Hexagon getHexagon(int r, int c) {
        Hexagon result;
        // Coordinates outside the grid yield null instead of an index, which neighbour lookups
        // rely on. With 7 columns, (2, 3) maps to index 17.
        if (r < 0 || c <0 || r >= rows || c >= cols) {
            result = null;
        } else {
            assert (cols*r + c >=0);
            assert (cols*r + c < hexagonGrid.size());
            result = hexagonGrid.get(cols*r + c);
        }
        return result;
    }

    public final BoardQueue getPlayChain() {
        return playChain;
    }
    
    public final IntTriple getStats() {
        return stats;
    }
    
    public final BoardTarget getLevel() {
        return level;
    }

    public final void toggleVisibility() {
        // Flips each non-null hexagon and tells its view.
        for (Hexagon h: hexagonGrid.hexagons) {
            if (h != null) {
                h.setVisible(!h.isVisible());
                h.notifyView(Hexagon.HexagonEvent.VISIBILITY_SET);
            }
        }
    }
    
    public static void fillNeighbors(Hexagon c, int[] r, int[] col) {
        // Slot 0 is two rows up, 1 upper right, 2 lower right, 3 two rows down, 4 upper left and 5
        // lower left. Cell (4, 3) gives (2,3), (3,4), (5,4), (6,3), (3,2) and (5,2). Results may
        // lie off the grid, and both arrays need at least six entries.
        r[0] = c.row - 2;
        col[0] = c.col;
        r[1] = c.row - 1;
        col[1] = c.col + 1;
        r[2] = c.row + 1;
        col[2] = c.col + 1;
        r[3] = c.row + 2;
        col[3] = c.col;
        r[4] = c.row - 1;
        col[4] = c.col - 1;
        r[5] = c.row + 1;
        col[5] = c.col - 1;
    }    
    
    public final void evaluateGroups(Array<Hexagon> notConfirmedScales) {
        // Cleared first so that earlier results never carry over.
        chainResults.clear();

        for (Hexagon h: notConfirmedScales) {
            // Each occupied, visible input seeds a fresh flood fill; every valid group adds one to
            // stats.first, and the callback fires even when nothing was found.
            if (h.isOccupied() && h.isVisible()) {
                connectedGroup.clear();
                connectedGroup.add(h);
                collectConnected(h);
                if (chainValidator.isValid(connectedGroup)) {
                    chainResults.addChain(connectedGroup);
                    ++stats.first;
                }
            }
        }
        
        this.chainFoundAfterPlayCallback.run(chainResults);
    }

    public final void placeTriggers(TriggerList triggers) {
        for (Trigger t: triggers.triggers) {
            Hexagon h = getHexagon(t.row, t.col);
            assert isPlayable(h);
            assert !h.isOccupied();

            // The assertions above catch bad trigger cells when enabled; otherwise the isPlaceable
            // test logs the cell and skips it.
            if (isPlaceable(h)) {
                h.setProgram(ProgramKind.forTrigger(t));
            } else {
                Gdx.app.log("BasicBoard", "WARNING: placeTrigger could NOT place trigger on non-cleared Hexagon: " + t.row + "," + t.col);
                assert false;
            }
        }
    }


    public final void playHexagon(Hexagon h) {
        if (playChain.isEmpty()) {
            Gdx.app.log("BasicBoard", "Trying to play although playChain is exhausted.");
        } else {
            // The hexagon takes the queue's current kind before the queue advances, and is
            // recorded in chainHexagons so that undo and reset can release it.
            h.setScaleKind(playChain.currentKind());
            
            chainHexagons.add(h);
    
            playChain.advance();
            playChain.notifyView(BoardQueue.PlayChainEvent.PLAY);
    
            // While kinds remain, the next legal cells are the ones around the hexagon just
            // played.
            if (! playChain.isEmpty()) {
                highlightNeighbors(h);
            } else {
                clearHighlights();

                // The playchain is over: collect the valid groups around the played hexagons.
                chainResults.clear();
                // Every occupied played cell seeds a group search that is checked against the
                // validator.
                for (Hexagon neighbor: chainHexagons) {
                    if (neighbor.isOccupied()) {
                        this.connectedGroup.clear();
                        this.connectedGroup.add(neighbor);
                        collectConnected(neighbor);
                        if (chainValidator.isValid(connectedGroup)) {
                            chainResults.addChain(connectedGroup);
                        }
                    }
                }
                // The chain list is emptied before the callback runs; the stats then count one
                // finished chain plus the groups it produced.
                chainHexagons.clear();
                closePlayCallback.run(chainResults);
                ++stats.second;
                stats.first += chainResults.chains.size;
            }
        }
    }    

    public final void activateItem(Hexagon target, Ability ability) {
        // Only records the ability and notifies; the effect happens later in applyAbility.
        this.pendingAbility = ability;
        this.itemUsedCallback.run(target);
    }

    // Work on a list of placed scales
    public final void placeScales(ScaleList sl) {
        for (PlacedScale ps: sl.scales) {
            int r = ps.row;
            int c = ps.col;
            ScaleKind sk= ps.kind;
            Hexagon h = getHexagon(r, c);
            // Listed scales go only on placeable cells and, unlike capture goal scales, are not
            // confirmed.
            if (isPlaceable(h)) {
                h.setScaleKind(sk);
            } else {
                Gdx.app.log("BasicBoard", "WARNING: placeScale could NOT place scale on non-cleared Hexagon: " + r + "," + c);
                assert false;
            }
        }
    }
    
    public final void setClosePlayCallback(Callback closePlayCallback) {
        this.closePlayCallback = closePlayCallback;
    }
    
    public boolean isVictory() {
        return level.reached();
    }

    public final boolean canPlayHexagon(Hexagon h) {
        boolean canPlay = false;
        if (isPlayable(h) && matchesPlayChain(h)) {
            assert !h.isSelected() || highlightedHexes.contains(h, true);
            // A hexagon can be played when it is playable, matches the current kind, and either
            // the queue allows a free play or the hexagon is selected; the assertion expects any
            // selected hexagon to be among the highlighted ones.
            canPlay = (h != null && (playChain.hasFreePlay() || h.isSelected()));
        }
        return canPlay;
    }

    public final int getCols() {
        return cols;
    }

    public final Array<Hexagon> newHexagonList() {
        // Starts empty, with room for one row.
        return new Array<Hexagon>(cols);
    }

    public final void resetChain() {
        // Resets the queue and releases every hexagon played in the unfinished chain.
        playChain.reset();
        for (Hexagon h: chainHexagons) {
            h.release();
        }
        chainHexagons.clear();
        clearHighlights();
    }

    public final void undoChainFrom(Hexagon touch) {
        assert isInChain(touch);
        // Undoes touch and everything played after it, newest first, rolling the queue back one
        // step per hexagon. With five played and touch at index 2, length is 4 and i runs 4, 3, 2,
        // so three hexagons fly back with flyStep 0, 1, 2 and flyCount 3.
        int index = chainHexagons.indexOf(touch, true);
        int length = chainHexagons.size - 1;
        
        for (int i = length; i >= index; --i) {
            playChain.rollback();
            playChain.notifyView(BoardQueue.PlayChainEvent.CANCEL);
            Hexagon h = chainHexagons.pop();
            // The fly fields are set before FLY_BACK_SFX so the view can read the hexagon and its
            // place in the sequence.
            playChain.flyingHex = h;
            playChain.flyStep = length - i;
            playChain.flyCount = length + 1 - index;
            playChain.notifyView(BoardQueue.PlayChainEvent.FLY_BACK_SFX);
            h.release();
        }
        clearHighlights();
        // Highlighting restarts from the new last played hexagon; an emptied chain leaves nothing
        // highlighted.
        if (chainHexagons.size > 0) {
            highlightNeighbors(chainHexagons.peek());
        }
    }

    public final void applyAbility(Hexagon target, Ability ability) {
        switch(ability) {
        case SLAYER:
            // SLAYER clears the target and its ring of six neighbours.
            slay(target);
            break;
            
        case SUPER_SLAYER:
            // SUPER_SLAYER clears the target, then slays each neighbour, which reaches cells up to
            // two steps away.
            if (target != null) {
                ability = Ability.SUPER_SLAYER;
                destroyHexagon(target);
                
                int r[] = new int[neighborCount];
                int c[] = new int[neighborCount];
                fillNeighbors(target, r, c);
                for (int i = 0; i < neighborCount; ++i) {
                    Hexagon neighbor = getHexagon(r[i], c[i]);
                    if (neighbor != null) {
                        slay(neighbor);
                    }
                }            
            }
            break;
            
        case HORIZONTAL_SLASH:
            if (target != null) {
                ability = Ability.HORIZONTAL_SLASH;
                destroyHexagon(target);
                
                // Every cell in the target's grid row.
                for (int x = 0; x < cols; ++x) {
                    Hexagon h = getHexagon(target.row, x);
                    if (h != null) {
                        ability = Ability.HORIZONTAL_SLASH;
                        destroyHexagon(h);                    
                    }
                }            
            }
            break;
            
        case VERTICAL_SLASH:
            if (target != null) {
                ability = Ability.VERTICAL_SLASH;
                destroyHexagon(target);
                
                // Every cell in the target's column.
                for (int y = 0; y < rows; ++y) {
                    Hexagon h = getHexagon(y, target.col);
                    if (h != null) {
                        ability = Ability.VERTICAL_SLASH;
                        destroyHexagon(h);                    
                    }
                }                
            }
            break;
            
        case CROSS_SLASH:
            if (target != null) {
                ability = Ability.CROSS_SLASH;
                destroyHexagon(target);

                for (int x = 0; x < cols; ++x) {
                    Hexagon h = getHexagon(target.row, x);
                    if (h != null) {
                        ability = Ability.CROSS_SLASH;
                        destroyHexagon(h);                    
                    }
                }   

                for (int y = 0; y < rows; ++y) {
                    Hexagon h = getHexagon(y, target.col);
                    if (h != null) {
                        ability = Ability.CROSS_SLASH;
                        destroyHexagon(h);                    
                    }
                }                
            }
            break;
            
        case RAY:
            if (target != null) {
                ability = Ability.RAY;
                destroyHexagon(target);

                // Works on a shuffled copy of all hexagons, so the grid order is untouched; up to
                // five occupied hexagons at positions other than the target's are slain, each
                // together with its neighbours.
                Array<Hexagon> randomPieces = new Array<Hexagon>(hexagonGrid.hexagons);
                randomPieces.shuffle();
                int count = 0;
                for (int i = 0; i < randomPieces.size && count < 5; ++i) {
                    Hexagon h = randomPieces.get(i);
                    if ((h.row != target.row || h.col != target.col) && h.isOccupied()) {
                        slay(h);
                        ++count;
                    }
                }
            }
            break;
            
        case BERSERK:
            // Tries every cell of the grid.
            for (Hexagon h: hexagonGrid.hexagons) {
                ability = Ability.BERSERK;
                destroyHexagon(h);
            }
            break;
        
        case BOMB:
            // BOMB destroys nothing: across the target's row and column, it turns cells running
            // the program named BLOCK back to the default program and tells their views.
            if (target != null) {
                
                // Horizontal
                for (int x = 0; x < cols; ++x) {
                    Hexagon h = getHexagon(target.row, x);
                    if (h != null && h.getProgramKind().getProgram().getName().equals("BLOCK")) {
                        h.setProgram(ProgramKind.defaultProgram);
                        h.notifyView(Hexagon.HexagonEvent.BLOCK_BROKEN);
                    }
                }

                // Vertical
                for (int y = 0; y < rows; ++y) {
                    Hexagon h = getHexagon(y, target.col);
                    if (h != null && h.getProgramKind().getProgram().getName().equals("BLOCK")) {
                        h.setProgram(ProgramKind.defaultProgram);
                        h.notifyView(Hexagon.HexagonEvent.BLOCK_BROKEN);
                    }
                }
            }
            break;
            
        default:
            assert false;
        }

        // After any ability, the board is rechecked for victory, for a stall, or for the need of a
        // new queue.
        this.pendingAbility = Ability.NONE;
        checkGameState();
    }

    public final void restrictScales(ScaleList escs) {
        for (PlacedScale esc: escs.scales) {
            int r = esc.row;
            int c = esc.col;
            ScaleKind sk= esc.kind;
            Hexagon h = getHexagon(r, c);
            
            if (isPlaceable(h)) {
                // Restrictions apply only to placeable cells; other cells are logged.
                h.restrictTo(sk);
            } else {
                Gdx.app.log("BasicBoard", "WARNING: placeScale could NOT restrict scale on non-cleared Hexagon: " + r + "," + c);
                assert false;
            }
        }        
    }
    
    public final void setChainFoundCallback(Callback chainFoundAfterPlayCallback) {
        this.chainFoundAfterPlayCallback = chainFoundAfterPlayCallback;
    }

    public final boolean isStalled() {
        // The board is stalled unless some empty cell starts a path of capacity cells that
        // canFormChain accepts, so a board with no empty cell counts as stalled. The stack is
        // cleared first because canFormChain reads it.
        searchStack.clear();
        boolean isStalled = true;
        for (Hexagon h: hexagonGrid.hexagons) {
            if (!h.isOccupied()) {
                assert searchStack.isEmpty();
                if (! searchStack.isEmpty()) {
                    Gdx.app.log("BasicBoard", "Stalled detection failure: stack is not empty!");
                    isStalled = true;
                    break;
                }
                // The first success ends the scan.
                if (this.canFormChain(h, playChain.capacity)) {
                    Gdx.app.log("STALLED?", "You can play at (" + h.getRow() + "," + h.getCol() + ")");
                    isStalled = false;
                    break;
                }
            }
        }
        return isStalled;
    }

    public final boolean isInChain(Hexagon touched) {
        return chainHexagons.contains(touched, true);
    }

    public final void checkGameState() {
        // Victory takes precedence over a stall. The stall test uses the kinds the queue holds
        // now, and a new queue is generated only when neither applies.
        if (isVictory()) {
            victoryReachedCallback.run(stats);
        } else if (isStalled()) {
            Gdx.app.log("STALLED?", "You are stalled! Use item to clear board or click on RESIGN button.");
            stalledCallback.run(stats);
        } else {
            playChain.generate();
        }
    }

    public final void notifyPlay(Hexagon h) {
        level.play(h);
    }

    public final void setVictoryCallback(Callback victoryReachedCallback) {
        this.victoryReachedCallback = victoryReachedCallback;
    }

    public final boolean canBeDestroyed(Hexagon h) {
        // Covers and hexagons in the unfinished chain survive every ability.
        return h != null && h.isOccupied() && !h.isCover() && !chainHexagons.contains(h, true);
    }

    public final void setStalledCallback(Callback stalledCallback) {
        this.stalledCallback = stalledCallback;
    }    
    
    public final void setHexagonDestroyedCallback(Callback hexagonDestroyedByItemCallback) {
        this.hexagonDestroyedByItemCallback = hexagonDestroyedByItemCallback;
    }
    
    public final void setItemUsedCallback(Callback itemUsedCallback) {
        this.itemUsedCallback = itemUsedCallback;
    }
    
}
