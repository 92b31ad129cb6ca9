package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.jupiter.api.Test;

/** The worker's lifecycle tracker, with heartbeats on an executor of the test. */
class LifecycleTrackerTest {

    @Test
    void stoppingTheWorkerStopsItsRunningTask() {
        final List<String> events = new ArrayList<String>();
        final LifecycleReporter reporter = new LifecycleReporter() {
            @Override
            public void reportLifecycleEvent(final Trackable subject, final LifecycleEventType type) {
                events.add("worker " + type);
            }

            @Override
            public void reportLifecycleEvent(final Trackable reportingThing, final Trackable subjectThing,
                                             final LifecycleEventType type) {
                events.add("task " + type);
            }
        };
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setRemoveOnCancelPolicy(true);
        try {
            final LifecycleTracker tracker = new LifecycleTracker(reporter, 3600, 3600, executor);
            final WorkerTrackable worker = new WorkerTrackable(UUID.randomUUID());
            tracker.workerStarted(worker);
            tracker.taskStarted(new TaskTrackable(UUID.randomUUID()));

            tracker.workerStopped(worker);

            assertTrue(executor.getQueue().isEmpty(), "a heartbeat is still scheduled after the worker stopped");
            assertTrue(events.contains("task STOPPED"), events.toString());
        } finally {
            executor.shutdownNow();
        }
    }
}
