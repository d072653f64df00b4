package com.valretia.dragonscales.boards.rival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.BoardQueue;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.OldBoards;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.dynamics.BattleBoardDynamics;
import com.valretia.dragonscales.boards.effects.BoardAnchor;
import com.valretia.dragonscales.boards.effects.HexFlyGroup;
import com.valretia.dragonscales.boards.effects.HexHighlight;
import com.valretia.dragonscales.boards.effects.ScoreDisplay;
import com.valretia.dragonscales.boards.gate.ActionGate;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.extra.Callback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rival battles of the older engine, driven as SceneBoardBattle and BattleBoardDynamics drive them:
 * the play's closed chain state damages the rival (10 per scale, plus 10 per scale past three), the
 * rival acts through its effects once its cooldown has run out, a chain through a rival potion
 * heals it instead of hurting it, and a story boss has its lines.
 */
class RivalBattleTest {

    @BeforeAll
    static void startGdx() {
        OldBoards.startHeadless();
    }

    @AfterEach
    void unhookEffects() {
        // The runner is a static field of the enum, and theRivalActsOnceEveryTurnLimit points it
        // at a local list. It is restored so no other test feeds that list.
        Effect.PLACE_SCALE.runner = Callback.NOOP;
    }

    /**
     * Plays the queue on a 7x5 rival board: the first colour at (2,2) beside {@code sameAround} scales
     * of that colour placed beforehand, then the other two down the board, away from them.
     */
    private static BoardChainState playChainOf(RivalBoard board, int sameAround) {
        BoardQueue queue = board.getPlayChain();
        ScaleKind first = queue.kindAt(0);
        // The cells beside (2,2) on this grid, in the order they are filled. sameAround must stay
        // within 0..4.
        int[][] around = {{0, 2}, {1, 1}, {1, 3}, {4, 2}};
        ScaleList placed = new ScaleList();
        for (int i = 0; i < sameAround; i++) {
            placed.add(around[i][0], around[i][1], first);
        }
        board.placeScales(placed);

        // A one-element array lets the close callback hand back the state it receives.
        final BoardChainState[] closed = {null};
        board.setClosePlayCallback(state -> closed[0] = (BoardChainState) state);
        // The first colour goes on (2,2). The other two go on (3,1) and (5,1), away from the
        // scales placed beforehand.
        int[][] plays = {{2, 2}, {3, 1}, {5, 1}};
        for (int[] play : plays) {
            Hexagon h = board.getHexagon(play[0], play[1]);
            assertTrue(board.canPlayHexagon(h), "can play " + h);
            board.playHexagon(h);
        }
        assertNotNull(closed[0]);
        return closed[0];
    }

    private static RivalBoard rivalBoard() {
        return new RivalBoard(new CellGrid(7, 5), new BoardTarget(), Combination._3, new ScaleList(), OldBoards.queueOf3From4());
    }

    @Test
    void aChainDamagesTheRivalByTheRuleAmount() {
        // 2 beside + 1 played = 3 scales, so 3*10 = 30. 4 beside + 1 = 5 scales, so 5*10 + 2*10 =
        // 70.
        int[][] cases = {{2, 30}, {4, 70}}; // scales placed beside the first play, expected damage
        for (int[] c : cases) {
            RivalBoard board = rivalBoard();
            // 200 health and a turn limit of 4. Its only action is NONE, so the rival leaves the
            // board untouched.
            SimpleRival rival = new SimpleRival(200, 4, new WeightedAction[]{WeightedAction.of(Effect.NONE, 0, 100)});
            board.ai = rival;
            rival.board = board;
            final int[] reported = {0};
            rival.onDamage = amount -> reported[0] = (Integer) amount;

            BoardChainState state = playChainOf(board, c[0]);
            assertEquals(1, state.chains.size);
            // The chain is the scales placed beside the first play plus the played scale itself.
            assertEquals(c[0] + 1, state.getHexagons().size);

            // BattleBoardDynamics: a result of more than one scale damages the rival by its size.
            assertFalse(state.isSingle());
            rival.takeDamage(state.getHexagons().size);

            assertEquals(c[1], reported[0]);
            assertEquals(200 - c[1], rival.health);
            assertFalse(board.isVictory());
        }
    }

    @Test
    void theRivalIsBeatenWhenItsHealthRunsOut() {
        RivalBoard board = rivalBoard();
        SimpleRival rival = new SimpleRival(30, 4, new WeightedAction[]{WeightedAction.of(Effect.NONE, 0, 100)});
        board.ai = rival;
        rival.board = board;

        // 2 beside + 1 played is a chain of 3, which deals 30 damage, exactly the rival's 30
        // health.
        rival.takeDamage(playChainOf(board, 2).getHexagons().size);

        assertEquals(0, rival.health);
        assertTrue(rival.isDead());
        assertTrue(board.isVictory());
    }

    @Test
    void theRivalActsOnceEveryTurnLimit() {
        RivalBoard board = rivalBoard();
        final int turnLimit = 4;
        SimpleRival rival = new SimpleRival(200, turnLimit, new WeightedAction[]{WeightedAction.of(Effect.PLACE_SCALE, 1, 100)});
        board.ai = rival;
        rival.board = board;
        final Array<Integer> actedOn = new Array<>();
        final int[] turn = {0};
        rival.onTurnReady = arg -> actedOn.add(turn[0]);
        // As SceneBoardBattle does: the effect applications are played on the board once their
        // flight has ended, after the rival's action.
        final Array<EffectApplication> pending = new Array<>();
        final Array<EffectApplication> applied = new Array<>();
        Effect.PLACE_SCALE.runner = arg -> pending.add((EffectApplication) arg);

        // Turns 1 to 9. With a limit of 4 the rival acts on turns 1, 5 and 9.
        for (turn[0] = 1; turn[0] <= 9; turn[0]++) {
            rival.act();
            // The runner only collects applications. They are applied after act() returns, the
            // order the scene uses.
            for (EffectApplication application : pending) {
                application.effect.applyEvent(application);
                applied.add(application);
            }
            pending.clear();
        }

        // The first turn acts at once; then once every turnLimit turns.
        assertEquals(3, actedOn.size);
        assertEquals(1, (int) actedOn.get(0));
        assertEquals(1 + turnLimit, (int) actedOn.get(1));
        assertEquals(1 + 2 * turnLimit, (int) actedOn.get(2));
        // Each action placed one scale on a free cell.
        assertEquals(3, applied.size);
        int occupied = 0;
        for (Hexagon h : board.getHexagons()) {
            if (h.isOccupied()) occupied++;
        }
        assertEquals(3, occupied);
        for (EffectApplication application : applied) {
            // Each application's argument is the scale kind it placed on its cell.
            assertEquals(application.argument, application.hexagon.getScaleKind());
        }
    }

    /** Stands in for the flight of the queued scale to the tapped cell (HexFlyGroup): it lands at once. */
    private static final class LandingAtOnce extends HexFlyGroup {
        @Override
        public void flyBoard(Hexagon target) {
            // Lands at once and reports done, so each tap finishes its play before the next tap is
            // fired.
            currentBoard = target;
            onDone.run(null);
        }
    }

    @Test
    void aChainThroughARivalPotionHealsTheRivalInsteadOfHurtingIt() {
        RivalBoard board = rivalBoard();
        SimpleRival rival = new SimpleRival(200, 4, new WeightedAction[]{WeightedAction.of(Effect.NONE, 0, 100)});
        board.ai = rival;
        rival.board = board;
        // BattleBoardDynamics with what SceneBoard.setController injects; the cell views are only laid out.
        BattleBoardDynamics dynamics = new BattleBoardDynamics(board, new BoardAnchor(board), new TriggerRunner(board, null), rival);
        dynamics.setHintParticles(new IKIParticles());
        dynamics.setDragState(new LandingAtOnce());
        dynamics.setHighlight(new HexHighlight());
        dynamics.setBoardRenderer(ScoreDisplay.EMPTY);
        // SceneBoardBattle.tryRecoverRivalEnergy, run from here, heals 60 per rival piece (it needs GL).
        final int[] heals = {0};
        dynamics.onRivalPotionUsed = arg -> heals[0]++;

        // The rival's POTION effect lands on (2,2), as the scene's effectCallback applies it.
        Hexagon potion = board.getHexagon(2, 2);
        Effect.POTION.applyEvent(new EffectApplication(Effect.POTION, potion,
                ProgramKind.forTrigger(new Trigger(TriggerProgram.potionRival, 2, 2))));
        // One play closes two chains: the first colour's through the potion, the second colour's beside it.
        BoardQueue queue = board.getPlayChain();
        ScaleList placed = new ScaleList();
        placed.add(0, 2, queue.kindAt(0));
        placed.add(1, 1, queue.kindAt(0));
        placed.add(4, 2, queue.kindAt(1));
        placed.add(2, 0, queue.kindAt(1));
        board.placeScales(placed);
        for (int[] play : new int[][]{{2, 2}, {3, 1}, {5, 1}}) {
            InputEvent tap = new InputEvent();
            tap.setType(InputEvent.Type.touchDown);
            ((Actor) board.getHexagon(play[0], play[1]).getViews().first()).fire(tap);
        }

        // Only the other chain of 3 hurts; the heal for the potion piece waits for the hit view.
        assertEquals(200 - 30, rival.health);
        assertEquals(1, dynamics.rivalPieces.size);
        assertTrue(dynamics.rivalPieces.contains(potion, true));
        // The heal for the potion piece is parked behind the gates, so nothing has healed yet.
        assertEquals(0, heals[0]);
        // SceneBoardBattle releases both gates when its hit view ends.
        ActionGate.release(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        ActionGate.release(ActionGate.GateType.RIVAL_POTION_VIEW_ALLOWED);
        // Only after both gates are released does the heal run, and it runs once.
        assertEquals(1, heals[0]);
    }

    @Test
    void aStoryBossHasLinesForEveryOutcome() {
        SimpleRival rival = new SimpleRival(200, 4, Boss.ELF.getActions());
        Boss.ELF.fillMessages(rival);

        // A stalled battle shows a lose line: the shared messages 300 and 301.
        String lose = rival.randomLose();
        // randomLose picks one of the two shared lines, so either one is accepted.
        assertTrue(lose.equals(MessageBase.getMessage(300)) || lose.equals(MessageBase.getMessage(301)), lose);
        assertEquals(MessageBase.getMessage(302), rival.randomIdle());
        assertEquals(MessageBase.getMessage(150), rival.randomTaunt());
        assertEquals(MessageBase.getMessage(153), rival.randomWin());
    }
}
