package com.mathworks.toolbox.distcomp.mjs.core.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The task life cycle that the scheduler and job cancellation rest on. */
class CoreTaskTest {

    private static final class Events implements CoreTask.EventListener {
        final List<String> fEvents = new ArrayList<>();

        @Override
        public void taskStarted(final Worker worker) {
            fEvents.add("started");
        }

        @Override
        public void taskFinished(final Result result) {
            fEvents.add("finished");
        }

        @Override
        public void taskCancelled() {
            fEvents.add("cancelled");
        }

        @Override
        public void taskFailed(final String errorMessage) {
            fEvents.add("failed: " + errorMessage);
        }
    }

    @Test
    void aTaskCancelledBeforeItRunsStaysCancelledAndNeverStarts() {
        final Events events = new Events();
        final CoreTask task = new CoreTask("alice", events);
        final List<String> cancelListeners = new ArrayList<>();
        task.addCancelListener(() -> cancelListeners.add("early"));

        task.cancel();
        task.executionStarted(null);
        task.executionFinished(null);
        task.addCancelListener(() -> cancelListeners.add("late"));

        assertEquals(State.CANCELLED, task.getState());
        assertEquals(List.of("cancelled"), events.fEvents);
        assertEquals(List.of("early", "late"), cancelListeners);
    }

    @Test
    void aFinishedTaskIgnoresCancelAndLaterFailure() {
        final Events events = new Events();
        final CoreTask task = new CoreTask("alice", events);
        final List<String> cancelListeners = new ArrayList<>();

        task.executionStarted(null);
        assertEquals(State.RUNNING, task.getState());
        task.executionFinished(null);
        task.cancel();
        task.executionFailed("too late");
        task.addCancelListener(() -> cancelListeners.add("dropped"));

        assertEquals(State.FINISHED, task.getState());
        assertEquals(List.of("started", "finished"), events.fEvents);
        assertEquals(List.of(), cancelListeners);
    }
}
