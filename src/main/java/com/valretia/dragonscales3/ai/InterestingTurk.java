/*
 * Extends the random player with a chooser that scores candidate moves by trial play. choosePlan
 * keeps playable starting hexagons that have an occupied hexagon within two steps; for each of
 * their indexed plans, evaluatePlan places the hand on the board, buildGroups and collectGroup
 * gather touching scales into groups, scoreGroups rates them, and resetPlacement undoes the trial.
 * The top score becomes bestPlan, and with no candidate the random choice of SimpleTurk is used.
 * reachable, group, groups and placed are scratch state shared by these methods and refilled on
 * each call.
 */
package com.valretia.dragonscales3.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.RewardKind;

/**
 * This guy looks for interesting board regions and makes his turns in them
 */
public class InterestingTurk extends SimpleTurk {

    /**
     * Refilled by each choosePlan call: candidate starting hexagons, and the neighbourhood of the
     * one being checked.
     */
    final Array<Hexagon> interestingHexes = new Array<Hexagon>();
    final Array<Hexagon> reachable = new Array<Hexagon>();

    /**
     * Groups of touching active hexagons (holding a scale) of the same scale, rebuilt for every plan.
     */
    protected final BoardChainState groups = new BoardChainState();
    /**
     * Holds the group being flood-filled; buildGroups clears it before each new group.
     */
    protected final Array<Hexagon> group = new Array<Hexagon>();

	/**Keep track of cells that have scales on them per-evaluation*/
	final Array<Hexagon> placed;

    public InterestingTurk(BasicBoard board) {
        super(board);
		// Sized to the hand, since evaluatePlan places one scale per chain slot.
		placed = new Array<Hexagon>(board.getPlayChain().getSlotCount());
    }

    /**
     * With a combination length of 3, a single scale scores 1, a pair 6, a group of 3 scores 25
     * and a group of 5 scores 25 + 2 * 5 = 35. A group matching a collect goal's kind, or any
     * group when a goal collects ANY, adds 10 per hexagon. Each reward hexagon adds 35, and a
     * full-length group with collect or reward interest adds 60 more.
     */
    private int scoreGroups() {
        int score = 0;
        for (Array<Hexagon> group : groups.chains) {
            if (group.size < board.getCombination().length) {
                score += group.size == 1 ? group.size : group.size * 3;
            } else {
                score += 25 + (group.size - board.getCombination().length) * 5;
            }
            score += 0;

            // The first hexagon's scale kind stands for the group when matching collect goals.
            ScaleKind color = group.get(0).getScaleKind();
            boolean collectionInterest = false;

            for (Goal goal : board.getTarget().getGoals()) {
                if (goal.getKind() == Goal.GoalKind.COLLECT) {
                    GoalCollect collectGoal = (GoalCollect) goal;

                    if (collectGoal.getScaleKind() == ScaleKind.ANY) {
                        collectionInterest = true;
                        break;
                    }

                    if (collectGoal.getScaleKind() == color) {
                        collectionInterest = true;
                        break;
                    }
                }
            }

            boolean powerupInterest = false;
            if (collectionInterest) {
                score += 0 + group.size * 10;
                if (group.size >= board.getCombination().length) {
                    powerupInterest = true;
                }
            }

            // Each POWER (light bringer, dragon slayer) or BONUS (chest, star) hexagon adds 35 even
            // in a short group, but the 60 bonus below needs a complete combination.
            for (Hexagon hexagon : group) {
                boolean isProgramHexagon = RewardKind.fromKind(hexagon.getProgramKind()) != RewardKind.None;

                if (isProgramHexagon) {
                    score += 35;
                    powerupInterest = true;
                }
            }

            if (powerupInterest) {
                if (group.size >= board.getCombination().length) {
                    score += 60;
                }
            }
        }
        return score;
    }

    /**Evaluate the desirability of a given move.*/
    private int evaluatePlan(MovePath plan, Hexagon hexagon) {
		//Place-and-combine in memory
		placed.clear();
		BoardModel chain = board.getPlayChain();
		int length = chain.getSlotCount();

		// Each step stamps the chain's current scale kind on the hexagon, plays it into the chain
		// and moves i + 1 steps along the plan from the start, so a hand of 3 uses the start, then
		// one and two steps out.
		Hexagon current = hexagon;
		for (int i=0; i<length; i++) {
			current.setScaleKind(chain.getCurrentSet());
			chain.play(current);
			placed.add(current);
			current = plan.walkFrom(board, hexagon, i + 1, 0);
		}

		assert chain.isFull();

		//Score the move based on the results
        buildGroups();
		// Scoring sees the board with the trial scales on it; resetPlacement then clears the chain
		// and releases each placed hexagon so the next plan starts from the real board.
		int score = scoreGroups();

		//Clear the chain and reset states
		resetPlacement();
		return score;
	}

    /**
     * Depth-first flood fill over the six neighbours, adding each occupied neighbour with the same
     * press state that is not yet in group; the membership check stops revisits.
     */
    private void collectGroup(Hexagon tile) {
        int[] n_x = new int[6];
        int[] n_y = new int[6];
        BasicBoard.fillNeighbors(tile, n_x, n_y);
        for (int s = 0; s < 6; ++s) {
            Hexagon n = board.getHexagon(n_x[s], n_y[s]);
            boolean candidate = n != null && n.isOccupied() && n.samePressState(tile) && !group.contains(n, true);
            if (candidate) {
                group.add(n);
                collectGroup(n);
            }
        }
    }

    /**
     * Adds every non-null hexagon within distance steps of start; one already listed is not
     * expanded again.
     */
    private void markReachable(Hexagon start, int distance) {
        if (null == start) return;
        if (distance == 0) return;
        int[] nCols = new int[6];
        int[] nRows = new int[6];
        BasicBoard.fillNeighbors(start, nCols, nRows);
        for (int nIdx = 0; nIdx < 6; ++nIdx) {
            int col = nCols[nIdx];
            int row = nRows[nIdx];
            Hexagon h = board.getHexagon(col, row);
            if (h != null && !reachable.contains(h, true)) {
                reachable.add(h);
                markReachable(h, distance - 1);
            }
        }
    }

    /**
     * Starts a new group at each occupied tile not yet in a stored chain.
     */
    private void buildGroups() {
        groups.clear();
        for (int i = 0; i < board.getHexagonList().tiles.size; ++i) {
            Hexagon tile = board.getHexagonList().getTile(i);
            if (tile.isOccupied() && !groups.getHexagons().contains(tile, true)) {
                group.clear();
                group.add(tile);
                collectGroup(tile);
                groups.addChain(group);
            }
        }
    }

    private void resetPlacement() {
        //Clean up for next calculation
        board.getPlayChain().clearAll();
        for (Hexagon content : placed) {
            content.release();
        }
        placed.clear();
    }

	/**Check desirability of a predetermined set of moves.
	 * @param first Starting point
	 * @param second Second point
	 * @param third Third point
	 * @return score, where higher is better */
	public final int evaluateMove(Hexagon first, Hexagon second, Hexagon third) {
		// A null point scores 0. Otherwise each point's direction from the previous one is found
		// by matching neighbours, giving a two-step path scored from first; a point that is not a
		// neighbour adds no direction.
		if (first != null && second != null && third != null) {
			MovePath plan = new MovePath(2);
			BasicBoard.fillNeighbors(first, neighborX, neighborY);
			for (int i=0; i<6; i++) {
				int col = neighborX[i];
				int row = neighborY[i];
				if (second == board.getHexagon(col, row)) {
					plan.addDirection(i);
				}
			}
			BasicBoard.fillNeighbors(second, neighborX, neighborY);
			for (int i=0; i<6; i++) {
				int col = neighborX[i];
				int row = neighborY[i];
				if (third == board.getHexagon(col, row)) {
					plan.addDirection(i);
				}
			}
			return evaluatePlan(plan, first);
		}
		return 0;
	}

    @Override
    public final void choosePlan() {
        interestingHexes.clear();

        // Tag interesting hexagons
        for (Hexagon hexagon : board.getHexagonList()) {
            // Qualifies only if playable and indexPlans found at least one plan starting here.
            boolean interesting = BasicBoard.isPlayable(hexagon) && plansByHex.containsKey(hexagon) && plansByHex.get(hexagon).size > 0;

            if (interesting) {
                // Collect the hexagons within two steps
                if (hexagon != null) {
                    reachable.clear();
                    reachable.add(hexagon);
                    markReachable(hexagon, 2);
                    // The start is removed so only its surroundings count.
                    reachable.removeValue(hexagon, true);
                }

                interesting = false;
                for (Hexagon reach : reachable) {
                    // An active hexagon nearby makes this spot interesting
                    assert reach != null;

                    if (!reach.isOccupied()) continue;

                    interesting = true;
                    break;
                }
            }

            if (interesting) {
                interestingHexes.add(hexagon);
            }
        }

        if (interestingHexes.size == 0) {
            // Revert to a simple Turk
            Gdx.app.log(InterestingTurk.class.getSimpleName(), "No interesting hexagons. Invoking SimpleTurk's analysis.");
            super.choosePlan();
        } else {
            // Use an interesting Turk

            Hexagon bestHexagon = Hexagon.EMPTY;
            MovePath bestPath = MovePath.EMPTY;
            // Scores are never negative, so the first plan evaluated always replaces the
            // placeholders; the strict test keeps the earlier plan on ties.
            int bestScore = -1;

            for (Hexagon interesting : interestingHexes) {
                Gdx.app.log(InterestingTurk.class.getSimpleName(), "Interesting hexagon: " + interesting.getCol() + "," + interesting.getRow());

                for (MovePath path : plansByHex.get(interesting)) {
                    int score = evaluatePlan(path, interesting);

                    if (score > bestScore) {
                        bestScore = score;
                        bestPath = path;
                        bestHexagon = interesting;
                    }
                }
            }

            bestPlan = new Plan(bestPath, bestHexagon);
        }
    }
}
