package com.valretia.dragonscales.boards.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valretia.osiki.extra.Callback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The gate the column shift and the rival's turn wait on: a parked callback runs once the gate is
 * released, and only when every hold has been released.
 */
class ActionGateTest {

    int runs = 0;
    /**
     * Counts each run of the callback, so the test can tell a single run from a repeated one.
     */
    final Callback counter = arg -> runs++;

    @AfterEach
    void clearGate() {
        // ActionGate keeps its holds and parked callbacks in static state. Without a reset, one
        // test's leftovers would run in the next.
        ActionGate.reset();
    }

    @Test
    void aQueuedCallbackRunsOnceOnRelease() {
        // HexCellView parks the paused column program's resume this way.
        ActionGate.queue(counter, ActionGate.GateType.COLUMN_MOVE_TERMINATED);
        assertEquals(0, runs);

        ActionGate.release(ActionGate.GateType.COLUMN_MOVE_TERMINATED);
        assertEquals(1, runs);
        // A parked callback runs only once. After that a release finds nothing to run.
        ActionGate.release(ActionGate.GateType.COLUMN_MOVE_TERMINATED);
        assertEquals(1, runs);
    }

    @Test
    void aHeldGateRunsItsCallbackAfterTheLastRelease() {
        // BattleBoardDynamics holds the hit gate, then lets the rival act through runOrQueue.
        ActionGate.hold(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        ActionGate.hold(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        // With two holds in place, the callback is parked rather than run, and it waits for two
        // releases.
        ActionGate.runOrQueue(counter, ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        assertEquals(0, runs);

        ActionGate.release(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        assertEquals(0, runs);
        ActionGate.release(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        assertEquals(1, runs);

        // Open again: the next one runs at once.
        ActionGate.runOrQueue(counter, ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
        assertEquals(2, runs);
    }
}
