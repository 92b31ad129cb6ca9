package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Monitors worker and task lifecycle on a particular worker and provides notifications of
 * significant lifecycle events to a {@link LifecycleReporter}.
 * <p>
 * An instance of {@code LifecycleTracker} should be run on each worker and used to report lifecycle
 * events for workers and tasks running on that worker.
 */
public final class LifecycleTracker {

    /** The object which will be informed of all lifecycle events. */
    private final LifecycleReporter fLifecycleReporter;
    /** How often to inform the {@link LifecycleReporter} that the worker is still alive (seconds). */
    private final long fWorkerHeartbeatDelay;
    /** How often to inform the {@link LifecycleReporter} that the task is still alive (seconds). */
    private final long fTaskHeartbeatDelay;
    /**
     * Heartbeats for both the worker and the task are scheduled on this one executor.
     */
    private final ScheduledExecutorService fHeartbeatExecutor;

    /**
     * Token representing the currently running worker or null if a worker is not running.
     * This token will always be non-null between calls to
     * {@link LifecycleTracker#workerStarted(WorkerTrackable)} and
     * {@link LifecycleTracker#workerStopped(WorkerTrackable)}. Outside of these calls it will be
     * null.
     */
    private WorkerTrackable fCurrentWorkerTrackable = null;
    /**
     * Token representing the currently running task or null if a task is not running.
     * This token will always be non-null between calls to
     * {@link LifecycleTracker#taskStarted(TaskTrackable)} and
     * {@link LifecycleTracker#taskStopped(TaskTrackable)}. Outside of these calls it will be null.
     */
    private TaskTrackable fCurrentTaskTrackable = null;

    /**
     * Set only while a worker heartbeat is scheduled, and null otherwise; it is paired with
     * startWorkerRunningHeartbeat and stopWorkerRunningHeartbeat.
     */
    private ScheduledFuture<?> fWorkerHeartbeatFuture;
    /**
     * Set only while a task heartbeat is scheduled, and null otherwise; it is paired with
     * startTaskRunningHeartbeat and stopTaskRunningHeartbeat.
     */
    private ScheduledFuture<?> fTaskHeartbeatFuture;

    /**
     * Constructs a LifecycleTracker. When workers and tasks running on this worker start and stop
     * the LifecycleTracker will be notified by calling the methods
     * {@link LifecycleTracker#workerStarted(WorkerTrackable)},
     * {@link LifecycleTracker#workerStopped(WorkerTrackable)},
     * {@link LifecycleTracker#taskStarted(TaskTrackable)}, and
     * {@link LifecycleTracker#taskStopped(TaskTrackable)}. If a worker or task is running the
     * LifecycleTracker will also use the {@link LifecycleReporter} to inform the system that the
     * worker and task is still running.
     *
     * @param lifecycleReporter       The {@link LifecycleReporter} to be informed of all
     *                                lifecycle events.
     * @param workerHeartbeatDelay    How often to inform the {@link LifecycleReporter} that the
     *                                worker is still alive (seconds).
     * @param taskHeartbeatDelay      How often to inform the {@link LifecycleReporter} that the
     *                                task is still running (seconds).
     * @param scheduledExecutorService The service to be used for scheduling heartbeats.
     */
    public LifecycleTracker(final LifecycleReporter lifecycleReporter,
                            final long workerHeartbeatDelay,
                            final long taskHeartbeatDelay,
                            final ScheduledExecutorService scheduledExecutorService) {
        fLifecycleReporter = lifecycleReporter;
        fWorkerHeartbeatDelay = workerHeartbeatDelay;
        fTaskHeartbeatDelay = taskHeartbeatDelay;
        // The caller's executor is used as given, and this class never shuts it down.
        fHeartbeatExecutor = scheduledExecutorService;
    }

    /**
     * @see #LifecycleTracker(LifecycleReporter, long, long, ScheduledExecutorService)
     */
    public LifecycleTracker(final LifecycleReporter lifecycleReporter,
                            final long workerHeartbeatDelay,
                            final long taskHeartbeatDelay) {
        fLifecycleReporter = lifecycleReporter;
        fWorkerHeartbeatDelay = workerHeartbeatDelay;
        fTaskHeartbeatDelay = taskHeartbeatDelay;
        // With a single thread, worker and task heartbeats run one at a time and never in
        // parallel.
        fHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Inform the system that a worker has started on this worker using a
     * {@link LifecycleReporter}.
     *
     * <p>{@code LifecycleTracker.workerStopped(someWorker)} must be called before
     * {@code LifecycleTracker.workerStarted(anotherWorker)} can be called again.
     *
     * @param trackable The worker trackable of the worker for which to log an event.
     *
     * @throws IllegalStateException    if a worker token has not been released.
     */
    public void workerStarted(final WorkerTrackable trackable) {
        // A second start is rejected even for the same token, so the current worker must be
        // stopped first.
        if (fCurrentWorkerTrackable != null) {
            throw new IllegalStateException("logWorkerStopped has not been called.");
        }
        // The token is stored before reporting, so the heartbeat and a later taskStarted see a
        // running worker.
        fCurrentWorkerTrackable = trackable;

        // Inform system that worker has started.
        safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.STARTED);

        // The first RUNNING beat comes one delay after STARTED. For example, with a delay of 30,
        // beats come at about 30s and then 30s after each beat finishes.
        startWorkerRunningHeartbeat();
    }

    /**
     * Inform the system that the worker associated with {@code trackable} has stopped using a
     * {@link LifecycleReporter}.
     *
     * <p>{@code LifecycleTracker.workerStopped(workerTrackable)} must be called after
     * {@code LifecycleTracker.workerStarted(workerTrackable)} and before
     * {@code LifecycleTracker.workerStarted(someOtherWorkerTrackable)} or
     * {@code LifecycleTracker.workerStopped(someOtherWorkerTrackable)}.
     *
     * @param trackable The worker trackable for which to log an event.
     *
     * @throws IllegalStateException if there is no worker currently tracked or it is not tracked
     *                               with the specified token.
     */
    public void workerStopped(final WorkerTrackable trackable) {
        // This uses the argument's equals, so a null argument throws NullPointerException rather
        // than IllegalStateException.
        if (!trackable.equals(fCurrentWorkerTrackable)) {
            throw new IllegalStateException("logWorkerStarted has not " +
                "been called with this token.");
        }

        // The heartbeat is cancelled before STOPPED is reported, so no new RUNNING beat is
        // scheduled after it. A beat that is already executing is not interrupted.
        stopWorkerRunningHeartbeat();

        //Inform the system that the worker has stopped.
        safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.STOPPED);

        // The token is cleared last, so STOPPED is still reported with the worker token.
        fCurrentWorkerTrackable = null;
    }

    /**
     * Inform the system that a task has started on this worker using a
     * {@link LifecycleReporter}.
     *
     * <p>{@code LifecycleTracker.taskStarted(taskTrackable)} must be called after
     * {@code LifecycleTracker.workerStarted(workerTrackable)} but before
     * {@code LifecycleTracker.workerStopped(workerTrackable)} for any valid {@link TaskTrackable}
     * before another task has been stopped.
     *
     * @param trackable The task trackable for which to log an event.
     *
     * @throws IllegalStateException if {@code workerStarted} has not been called on the
     *                               {@code workerTrackable} used for tracking this
     *                               {@code taskTrackable}.
     * @throws IllegalStateException if another task has been started without being stopped.
     */
    public void taskStarted(final TaskTrackable trackable) {
        // Tasks are accepted only between workerStarted and workerStopped.
        if (fCurrentWorkerTrackable == null) {
            throw new IllegalStateException("logWorkerStarted has not been called.");
        }
        // Only one task can be tracked at a time.
        if (fCurrentTaskTrackable != null) {
            throw new IllegalStateException("logTaskStopped has not been called.");
        }
        fCurrentTaskTrackable = trackable;

        // Inform system that task has started.
        safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STARTED);

        // The task heartbeat reports the worker and task together on its own delay, independent of
        // the worker heartbeat.
        startTaskRunningHeartbeat();
    }

    /**
     * Inform the system that the task associated with {@code taskTrackable} has stopped using a
     * {@link LifecycleReporter}.
     *
     * <p>{@code LifecycleTracker.taskStopped(taskTrackable)} must be called after
     * {@code LifecycleTracker.taskStarted(taskTrackable)} and before
     * {@code LifecycleTracker.workerStopped(workerTrackable)} or
     * {@code LifecycleTracker.taskStarted(anotherTaskTrackable)} for any valid {@link TaskTrackable}
     * before another task has been stopped.
     *
     * @param trackable The task trackable for which to log an event.
     *
     * @throws IllegalStateException if {@code workerStarted} has not been called on the
     *                               {@code workerTrackable} used for tracking this
     *                               {@code taskTrackable}.
     * @throws IllegalStateException if the currently tracked task is not tracked with the
     *                               specified token.
     */
    public void taskStopped(final TaskTrackable trackable) {
        if (fCurrentWorkerTrackable == null) {
            throw new IllegalStateException("logWorkerStarted has not been called.");
        }
        // This uses the argument's equals, so a null argument throws NullPointerException.
        if (!trackable.equals(fCurrentTaskTrackable)) {
            throw new IllegalStateException("logTaskStarted has not " +
                "been called with this task token.");
        }

        // The heartbeat is cancelled before STOPPED, as in workerStopped.
        stopTaskRunningHeartbeat();

        //Inform the system that the task has stopped.
        safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STOPPED);

        // The token is cleared after reporting, so STOPPED still carries the task token.
        fCurrentTaskTrackable = null;
    }

    /**
     * Starts heart-beating for the running worker.
     */
    private void startWorkerRunningHeartbeat() {
        final WorkerTrackable worker = fCurrentWorkerTrackable;
        Runnable heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // The token is captured when scheduling rather than read at each beat.
                safeReportLifecycleEvent(worker, WorkerLifecycleEventTypes.RUNNING);
            }
        };
        fWorkerHeartbeatFuture = scheduleHeartBeat(heartbeatRunnable, fWorkerHeartbeatDelay);
    }

    /**
     * Stops the currently running heart-beating for the running worker.
     */
    private void stopWorkerRunningHeartbeat() {
        stopHeartBeat(fWorkerHeartbeatFuture);
        fWorkerHeartbeatFuture = null;
    }

    /**
     * Starts heart-beating for an individual running task on this worker.
     */
    private void startTaskRunningHeartbeat() {
        final WorkerTrackable worker = fCurrentWorkerTrackable;
        final TaskTrackable task = fCurrentTaskTrackable;
        Runnable heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // Both tokens are captured when scheduling rather than read at each beat.
                safeReportLifecycleEvent(worker, task, WorkerLifecycleEventTypes.RUNNING);
            }
        };
        fTaskHeartbeatFuture = scheduleHeartBeat(heartbeatRunnable, fTaskHeartbeatDelay);
    }

    /**
     * Stops the currently running task heart-beating.
     */
    private void stopTaskRunningHeartbeat() {
        stopHeartBeat(fTaskHeartbeatFuture);
        fTaskHeartbeatFuture = null;
    }

    /**
     * Schedules a heart-beating notification with a delay of {@code beatDelay} seconds.
     */
    private ScheduledFuture<?> scheduleHeartBeat(final Runnable heartbeatRunnable, long beatDelay) {
        // The first run comes after beatDelay, and each later run comes beatDelay after the
        // previous one finishes. A slow reporter therefore stretches the interval instead of
        // bunching beats. An exception escaping a run would suppress all later runs, which is why
        // reporting goes through safeReportLifecycleEvent.
        return fHeartbeatExecutor.scheduleWithFixedDelay(heartbeatRunnable, beatDelay, beatDelay, TimeUnit.SECONDS);
    }

    /**
     * Stops the heart-beating represented by {@code beatFuture}.
     */
    private void stopHeartBeat(final ScheduledFuture<?> beatFuture) {
        // Passing false lets a beat already in progress finish. The future must be non-null, so
        // this is only called after the matching start.
        beatFuture.cancel(false);
    }

    /**
     * Reports lifecycle event of specified type {@code eventType} regarding worker {@code worker}.
     */
    private void safeReportLifecycleEvent(final WorkerTrackable worker, final LifecycleEventType eventType) {
        // Throwable is caught so that a failing reporter never propagates out of the start and
        // stop calls, and never ends a scheduled heartbeat. With assertions enabled the failure
        // also raises AssertionError; otherwise it is only logged.
        try {
            fLifecycleReporter.reportLifecycleEvent(worker, eventType);
        } catch (Throwable e) {
            Logging.LOGGER.log(Level.WARNING, "Exception while reporting " + eventType + " lifecycle event.", e);
            assert false : "Unexpected exception from LifecycleReporter";
        }
    }

    /**
     * Reports lifecycle event of specified type {@code eventType} regarding task {@code task} reported by worker {@code worker}.
     */
    private void safeReportLifecycleEvent(final WorkerTrackable worker, final TaskTrackable task, final LifecycleEventType eventType) {
        // This is caught for the same reasons as the worker-only overload.
        try {
            fLifecycleReporter.reportLifecycleEvent(worker, task, eventType);
        } catch (Throwable e) {
            Logging.LOGGER.log(Level.WARNING, "Exception while reporting " + eventType + " lifecycle event.", e);
            assert false : "Unexpected exception from LifecycleReporter";
        }
    }
}
