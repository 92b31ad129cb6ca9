package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Mechanism for tracking that pairs {@link Trackable}s with the
 * {@link LifecycleReporter} that they should report on.
 * <p>
 * While a worker or task is started, a heartbeat reporting it as running is
 * scheduled at a fixed delay given in seconds.
 *
 */
public final class LifecycleTracker {
    private final ScheduledExecutorService fHeartbeatExecutor;
    private final LifecycleReporter fLifecycleReporter;
    private final long fWorkerHeartbeatDelay;
    private final long fTaskHeartbeatDelay;
    private ScheduledFuture<?> fWorkerHeartbeatFuture;

    /**
     * Non-null only between workerStarted and workerStopped. The heartbeat tasks read it.
     */
    private WorkerTrackable fCurrentWorkerTrackable = null;
    private ScheduledFuture<?> fTaskHeartbeatFuture;
    /**
     * Non-null only between taskStarted and taskStopped.
     */
    private TaskTrackable fCurrentTaskTrackable = null;
    
    /**
     * Construct an instance of LifecycleTracker that schedules heartbeats on the given executor.
     * @param lifecycleReporter {@code LifecycleReporter} to use for tracking.
     * @param workerHeartbeatDelay Interval between heartbeats of started workers in seconds
     * @param taskHeartbeatDelay Interval between heartbeats of started tasks in seconds
     * @param heartbeatExecutor The service to run the heartbeat task in.
     */
    public LifecycleTracker(final LifecycleReporter lifecycleReporter,
                            final long workerHeartbeatDelay,
                            final long taskHeartbeatDelay,
                            final ScheduledExecutorService heartbeatExecutor) {
        fLifecycleReporter = lifecycleReporter; 
        fWorkerHeartbeatDelay = workerHeartbeatDelay;
        fTaskHeartbeatDelay = taskHeartbeatDelay;
        // With this constructor the caller keeps control of the executor's lifecycle.
        fHeartbeatExecutor = heartbeatExecutor;
    }

    /**
     * Construct an instance of LifecycleTracker. Heartbeats are scheduled on a
     * single daemon thread.
     * @param lifecycleReporter {@code LifecycleReporter} to use for tracking.
     * @param workerHeartbeatDelay Interval between heartbeats of started workers in seconds
     * @param taskHeartbeatDelay Interval between heartbeats of started tasks in seconds
     */
    public LifecycleTracker(final LifecycleReporter lifecycleReporter,
                            final long workerHeartbeatDelay,
                            final long taskHeartbeatDelay) {
        fLifecycleReporter = lifecycleReporter;
        fWorkerHeartbeatDelay = workerHeartbeatDelay;
        fTaskHeartbeatDelay = taskHeartbeatDelay;
        // A single thread, so worker and task heartbeats never run concurrently.
        fHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor(
                NamedThreadFactory.createDaemonThreadFactory(
                        this.getClass().getSimpleName() + "fHeartbeatExecutor-",
                        Log.LOGGER));
    }
    
    /**
     * Log that the Worker represented by the {@code Trackable} has started
     * running.
     * @param token WorkerTrackable token identifying the worker that is starting.
     */
    public void workerStarted(final WorkerTrackable token) {
        // Only one worker at a time. A second start without a stop throws and leaves the current
        // worker unchanged.
        if (fCurrentWorkerTrackable != null) {
            throw new IllegalStateException("logWorkerStopped has not been called.");
        }
        // Set before reporting and scheduling, because the heartbeat task reads this field.
        fCurrentWorkerTrackable = token;
        safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.STARTED);

        startWorkerRunningHeartbeat();
    }

    /**
     * Log that the Worker represented by the {@code Trackable} has stopped
     * running.
     * @param token WorkerTrackable token identifying the worker that is stopping.
     */
    public void workerStopped(final WorkerTrackable token) {
        // A null token throws NullPointerException. Equality covers the type, the UUID and the
        // properties.
        if (!token.equals(fCurrentWorkerTrackable)) {
            throw new IllegalStateException("logWorkerStarted has not been called with this token.");
        }
        // The heartbeat is cancelled before STOPPED is reported, so no new RUNNING is scheduled
        // after it. One already running still finishes.
        stopWorkerRunningHeartbeat();
        if (fCurrentTaskTrackable != null) {
            stopTaskRunningHeartbeat();
            safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STOPPED);
            fCurrentTaskTrackable = null;
        }
        safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.STOPPED);
        // Cleared last so that the final report still names the worker.
        fCurrentWorkerTrackable = null;
    }

    public void taskStarted(final TaskTrackable taskTrackable) {
        // A task needs a started worker, and only one task runs at a time.
        if (fCurrentWorkerTrackable == null) {
            throw new IllegalStateException("logWorkerStarted has not been called.");
        }

        if (fCurrentTaskTrackable != null) {
            throw new IllegalStateException("logTaskStopped has not been called.");
        }
        fCurrentTaskTrackable = taskTrackable;
        safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STARTED);

        startTaskRunningHeartbeat();
    }

    public void taskStopped(final TaskTrackable taskTrackable) {

        if (fCurrentWorkerTrackable == null) {
            throw new IllegalStateException("logWorkerStarted has not been called.");
        }

        // A null token throws NullPointerException.
        if (!taskTrackable.equals(fCurrentTaskTrackable)) {
            throw new IllegalStateException("logTaskStarted has not been called with this task token.");
        }

        // Same order as workerStopped: cancel the heartbeat, report STOPPED, then clear the field.
        stopTaskRunningHeartbeat();
        safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STOPPED);
        fCurrentTaskTrackable = null;
    }


    private void startWorkerRunningHeartbeat() {
        final WorkerTrackable worker = fCurrentWorkerTrackable;
        fWorkerHeartbeatFuture = scheduleHeartBeat(new Runnable() {
            @Override public void run() {
                safeReportLifecycleEvent(worker, WorkerLifecycleEventTypes.RUNNING);
            }
        }, fWorkerHeartbeatDelay);
    }

    private void stopWorkerRunningHeartbeat() {
        stopHeartBeat(fWorkerHeartbeatFuture);
        fWorkerHeartbeatFuture = null;
    }

    private void startTaskRunningHeartbeat() {
        final WorkerTrackable worker = fCurrentWorkerTrackable;
        final TaskTrackable task = fCurrentTaskTrackable;
        fTaskHeartbeatFuture = scheduleHeartBeat(new Runnable() {
            @Override public void run() {
                safeReportLifecycleEvent(worker, task, WorkerLifecycleEventTypes.RUNNING);
            }
        }, fTaskHeartbeatDelay);
    }

    private void stopTaskRunningHeartbeat() {
        stopHeartBeat(fTaskHeartbeatFuture);
        fTaskHeartbeatFuture = null;
    }

    /**
     * Uses a fixed delay in seconds. With 30, beats come at 30 s and then 30 s after each previous
     * beat finishes, so a slow reporter pushes later beats back instead of bunching them.
     */
    private ScheduledFuture<?> scheduleHeartBeat(final Runnable heartbeatTask, final long heartbeatDelay) {
        // The first heartbeat comes after one delay, then repeats at that delay
        return fHeartbeatExecutor.scheduleWithFixedDelay(
                heartbeatTask,
                heartbeatDelay,
                heartbeatDelay,
                TimeUnit.SECONDS);
    }

    private void stopHeartBeat(ScheduledFuture<?> scheduledFuture) {
        // false means a heartbeat already running is not interrupted and may report once more.
        scheduledFuture.cancel(false);
    }

    private void safeReportLifecycleEvent(final WorkerTrackable workerTrackable,
                                          final LifecycleEventType type) {
        // Reporter failures are logged and swallowed so the tracker state stays consistent. The
        // assert fails only when assertions are enabled.
        try {
            fLifecycleReporter.reportLifecycleEvent(workerTrackable, type);
        } catch (Throwable throwable) {
            Log.LOGGER.log(Level.WARNING, "Exception while reporting " + type + " lifecycle event.", throwable);
            assert false: "Unexpected exception from LifecycleReporter";
        }
    }

    private void safeReportLifecycleEvent(final WorkerTrackable workerTrackable,
                                          final TaskTrackable taskTrackable,
                                          final LifecycleEventType type) {
        // Same handling as the single-subject overload.
        try {
            fLifecycleReporter.reportLifecycleEvent(workerTrackable, taskTrackable, type);
        } catch (Throwable throwable) {
            Log.LOGGER.log(Level.WARNING, "Exception while reporting " + type + " lifecycle event.", throwable);
            assert false: "Unexpected exception from LifecycleReporter";
        }
    }
}
