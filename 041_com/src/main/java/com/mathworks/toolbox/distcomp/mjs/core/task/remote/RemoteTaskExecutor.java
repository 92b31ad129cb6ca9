/*
 * Runs one task at a time on a remote worker and reports progress to the owning CoreWorker.
 * execute() sends the task's execution info to the remote worker. The remote side then calls back
 * through the RemoteWorkerListener methods, which forward results or failures to the task and tell
 * the owner when another task can be taken. fLock guards fIsShutdown, fTask and fIsInterrupting;
 * calls into the task, owner and remote worker are made after the lock is released. A heartbeat
 * timeout, a failed interrupt, a stop report or an explicit shutdown all lead to the same one-time
 * shutdown.
 */
package com.mathworks.toolbox.distcomp.mjs.core.task.remote;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.task.TaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.util.Expirable;
import com.mathworks.toolbox.distcomp.mjs.core.util.RemoteUtil;
import com.mathworks.toolbox.distcomp.mjs.core.util.TimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.CoreWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerListener;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public final class RemoteTaskExecutor implements TaskExecutor, Expirable, RemoteWorkerListener {

    private final RemoteWorker fRemoteWorker;
    private final long fHeartbeatPeriodMillis;
    private final TimeoutChecker fTimeoutChecker;
    private final Object fLock = new Object();
    private boolean fIsShutdown;
    /**
     * Volatile because it is read outside fLock in many methods; setOwner writes it once.
     */
    private volatile CoreWorker fWorker;
    /**
     * Non-null from a hand-off in doExecute until remoteWorkerReady or shutdown clears it. Results
     * and failures from the remote side are routed to this task.
     */
    private SerializableTask fTask;
    /**
     * True while interrupt() is cancelling the remote task. While it is set, remoteWorkerReady
     * leaves the ready notice to interrupt().
     */
    private boolean fIsInterrupting;

    /**
     * Factory method necessary to avoid publishing the listener in the constructor.
     *
     * @param remoteWorker to delegate execution to
     * @param heartbeatPeriodMillis period to wait between heartbeats
     * @param timeoutChecker to watch for heartbeat timeouts
     *
     * @return a new RemoteTaskExecutor, initialized and monitored
     */
    public static RemoteTaskExecutor createAndMonitor(RemoteWorker remoteWorker,
                                                      long heartbeatPeriodMillis,
                                                      TimeoutChecker timeoutChecker) {
        final RemoteTaskExecutor executor = new RemoteTaskExecutor(
            remoteWorker, heartbeatPeriodMillis, timeoutChecker);
        executor.init();
        return executor;
    }

    private RemoteTaskExecutor(RemoteWorker remoteWorker,
                               long heartbeatPeriodMillis,
                               TimeoutChecker timeoutChecker) {
        fRemoteWorker = remoteWorker;
        fHeartbeatPeriodMillis = heartbeatPeriodMillis;
        fTimeoutChecker = timeoutChecker;
    }

    private void init() {
        fTimeoutChecker.register(this);
    }
    
    @Override
    public void setOwner(CoreWorker worker) {
        assert fWorker == null : "Owner can only be set once!";
        synchronized (fLock) {
            if (!fIsShutdown) {
                fWorker = worker;
                return;
            }
        }
        // If shutdown ran before an owner existed, it could not notify anyone. The new owner is
        // therefore told straight away that this executor has terminated.
        worker.taskExecutorTerminated();
    }

    private boolean isShutdown() {
        synchronized (fLock) {
            return fIsShutdown;
        }
    }

    @Override
    public void execute(Task task) throws RejectedExecutionException {
        assert task instanceof SerializableTask :
                "A remote task executor can only execute a serializable task!";
        doExecute((SerializableTask) task);
    }

    private void doExecute(final SerializableTask task) throws RejectedExecutionException {
        assert fWorker != null : "Task executor listener must be set before execution!";

        // Start time for the dispatch-latency metric recorded at the end of doExecute.
        final long t0 = System.nanoTime();
        final TaskExecutionInfo executionInfo;
        try {
            // Call this outside of locks (in case it makes a remote call)
            executionInfo = task.getExecutionInfo();
        } catch (IOException ioe) {
            JobManagerMetrics.recordSchedulerError("GetTaskExecutionInfoException");
            Logger.log(DistcompLevel.FOUR,
                    fWorker,
                    "Failed to get execution info for " + task,
                    ioe);
            // fTask was never set on this path, so nothing needs clearing. The task is failed and
            // the owner is told this executor is free again.
            task.executionFailed(ioe.getLocalizedMessage());
            fWorker.taskExecutorReady();
            return;
        }

        synchronized (fLock) {
            if (fIsShutdown) {
                // Checked under the lock together with setting fTask, so a task cannot be stored
                // after shutdown has cleared it.
                throw new RejectedExecutionException("Task executor is shut down!");
            }
            assert fTask == null : "Already executing a task!";
            assert !fIsInterrupting : "Already interrupting a task!";
            fTask = task;
        }

        JobManagerMetrics.recordMatlabInUse(task.getUser());

        Logger.log(DistcompLevel.FOUR, fWorker, "Sending " + task + " to remote worker for execution");
        // executeOnce returns false when the send does not succeed; the caller then sees
        // RejectedExecutionException.
        if (!RemoteUtil.executeOnce(this, () -> {
            JobManagerMetrics.recordOutgoingNetworkCall("execute");
            fRemoteWorker.execute(executionInfo);
        })) {
            JobManagerMetrics.recordSchedulerError("TaskDispatchException");
            throw new RejectedExecutionException("Failed to send " + task + " to remote worker");
        }
        // Nanoseconds divided by 1E06 gives milliseconds; for example, 2,500,000 ns is recorded as
        // 2.5.
        JobManagerMetrics.recordTaskDispatched(task.getUser(), (System.nanoTime() - t0) / 1E06);
    }

    @Override
    public void interrupt() {
        synchronized (fLock) {
            // Only one interrupt runs at a time, and only while a task is held and the executor is
            // live.
            if (fIsInterrupting || fIsShutdown || fTask == null) {
                // Nothing to interrupt
                return;
            }
            fIsInterrupting = true;
        }

        // Retries cancelTask at the heartbeat period. Each attempt rechecks shutdown, so no cancel
        // is sent once the executor is shut down.
        final boolean taskCancelled = RemoteUtil.executeWithRetry(this, fHeartbeatPeriodMillis, () -> {
            if (!isShutdown()) {
                JobManagerMetrics.recordOutgoingNetworkCall("cancelTask");
                fRemoteWorker.cancelTask();
            }
        });

        if (!taskCancelled) {
            // The worker could not be interrupted, so shut down to make sure it is not used
            // for any subsequent tasks.
            JobManagerMetrics.recordSchedulerError("WorkerUninterruptibleException");
            shutdown();
            return;
        }

        synchronized (fLock) {
            if (fIsShutdown) {
                return;
            }
            fIsInterrupting = false;
            // If fTask is still set, remoteWorkerReady has not arrived yet. Because
            // fIsInterrupting is now false, that later call will send the ready notice itself.
            if (fTask != null) {
                // Wait for remoteWorkerReady() to report that the worker is ready again.
                return;
            }
        }

        // Reached when remoteWorkerReady already cleared fTask during the interrupt and skipped
        // its notice because fIsInterrupting was set.
        fWorker.taskExecutorReady();
    }

    @Override
    public void shutdown() {
        shutdown(true);
    }

    private void shutdown(boolean shutdownRemoteWorker) {
        assert !Thread.holdsLock(fLock) :
            "This method must not be called while holding a lock because it invokes alien methods";

        final Task taskToClear;
        synchronized (fLock) {
            // Only the first call does the cleanup, so a timeout, a failed interrupt and a stop
            // report can overlap without double notification.
            if (fIsShutdown) {
                return;
            }
            fIsShutdown = true;
            taskToClear = fTask;
            fTask = null;
        }

        // Stops further timedOut calls for this executor.
        fTimeoutChecker.unregister(this);

        // fWorker is null if shutdown happens before setOwner; setOwner then delivers the
        // termination notice instead.
        if (fWorker != null) {
            fWorker.taskExecutorTerminated();
        }
        if (shutdownRemoteWorker) {
            Logger.log(DistcompLevel.TWO, this, "Attempting to stop remote worker");
            // Tell the remote worker to stop so it is not left running with no one listening.
            RemoteUtil.executeOnce(this, () -> {
                JobManagerMetrics.recordOutgoingNetworkCall("stop");
                fRemoteWorker.stop();
            });
        }
        // Releases the in-use record made in doExecute for a task that was still in flight.
        if (taskToClear != null) {
            JobManagerMetrics.recordMatlabFree(taskToClear.getUser());
        }
    }

    @Override
    public void timedOut() {
        JobManagerMetrics.recordSchedulerError("WorkerTimeoutException");
        shutdown();
    }

    @Override
    public void remoteWorkerReady() {
        assert !Thread.holdsLock(fLock) :
            "This method must not be called while holding a lock because it invokes alien methods";
        JobManagerMetrics.recordIncomingNetworkCall("remoteWorkerReady");
        final Task finishedTask;
        final boolean wasInterrupting;
        synchronized (fLock) {
            if (fIsShutdown) {
                return;
            }
            finishedTask = fTask;
            wasInterrupting = fIsInterrupting;
            // Clearing fTask makes later finished or failed messages for this task count as
            // obsolete.
            fTask = null;
        }
        if (finishedTask != null) {
            JobManagerMetrics.recordMatlabFree(finishedTask.getUser());
        }
        // During an interrupt, the ready notice is sent by interrupt() after its cancel call
        // returns.
        if (!wasInterrupting) {
            fWorker.taskExecutorReady();
        }
    }

    @Override
    public void remoteExecutionFinished(SerializableResult result) {
        assert !Thread.holdsLock(fLock) :
            "This method must not be called while holding a lock because it invokes alien methods";
        JobManagerMetrics.recordIncomingNetworkCall("remoteExecutionFinished");
        final Task task;
        synchronized (fLock) {
            if (fIsShutdown || fTask == null) {
                // Obsolete message
                return;
            }
            task = fTask;
        }
        // fTask is not cleared here; it stays set until remoteWorkerReady arrives.
        task.executionFinished(result);
    }

    @Override
    public void remoteExecutionFailed(String errorMessage) {
        assert !Thread.holdsLock(fLock) :
            "This method must not be called while holding a lock because it invokes alien methods";
        JobManagerMetrics.recordIncomingNetworkCall("remoteExecutionFailed");
        final Task task;
        synchronized (fLock) {
            if (fIsShutdown || fTask == null) {
                // Obsolete message
                return;
            }
            task = fTask;
        }
        task.executionFailed(errorMessage);
    }

    @Override
    public void remoteWorkerStopped() {
        JobManagerMetrics.recordIncomingNetworkCall("remoteWorkerStopped");
        // The remote worker has already stopped, so only the local cleanup is performed
        // and no call is made back to the worker to stop it.
        shutdown(false);
    }

    @Override
    public long remoteWorkerHeartbeat() {
        JobManagerMetrics.recordIncomingNetworkCall("remoteWorkerHeartbeat");
        if (isShutdown()) {
            // We allow the worker to die off by returning a special value to tell it to shut down
            return -1;
        }
        // Remember to tell the timeout checker that this worker is alive
        fTimeoutChecker.heartbeat(this);

        // A non-negative return carries the configured heartbeat period back to the caller, in
        // contrast to the -1 used after shutdown.
        return fHeartbeatPeriodMillis;
    }

    @Override
    public String toString() {
        // Before setOwner this prints "null" for the worker.
        return "Remote Task Executor for " + fWorker;
    }
}
