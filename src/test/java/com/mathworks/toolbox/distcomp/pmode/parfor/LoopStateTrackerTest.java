package com.mathworks.toolbox.distcomp.pmode.parfor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A parfor loop's state as its workers finish sending and are removed from the pool. */
class LoopStateTrackerTest {

    @Test
    void removingAWorkerThatFinishedSendingLeavesTheLoopStartedWhileAnotherStillRuns() {
        final ProcessInstance lab1 = ProcessInstance.getLabInstance(1);
        final ProcessInstance lab2 = ProcessInstance.getLabInstance(2);
        final LoopStateTracker tracker = new LoopStateTracker();
        tracker.addAcquiredWorkers(Arrays.asList(lab1, lab2));
        tracker.setStateToStarted();
        tracker.getWorkerForIntervalType(IntervalType.NORMAL);
        tracker.getWorkerForIntervalType(IntervalType.NORMAL);

        // One worker gets its final interval; the other is still STARTED.
        final ProcessInstance done = tracker.getWorkerForIntervalType(IntervalType.FINAL);
        assertEquals(1, tracker.getNumSendComplete());
        assertTrue(tracker.removeWorker(done));

        assertEquals(LoopState.STARTED, tracker.getState());
        assertEquals(0, tracker.getNumSendComplete());
    }
}
