package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.remote.Exporter;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.RemoteWorkerTaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.SerializableResult;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.TaskExecutionInfo;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.core.util.RemoteUtil;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.server.ExportException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * The remote worker implementation. It registers with a {@link RemoteWorkerRegistrationServer},
 * executes the tasks it receives from it and reports back through a {@link RemoteWorkerListener}.
 */
public final class RemoteWorkerImpl implements RemoteWorker, Registrant {

    private final String fName;
    private final RemoteWorkerRegistrationServer fRegistrationServer;
    private final RemoteWorkerTaskExecutor fTaskExecutor;
    private final Exporter fExporter;
    private final RegistrationMaintainer fRegistrationMaintainer;
    private final ExecutorService fExecutorService;
    // References to stub deliberately not synchronised. See instead fLock for thread safety.

    private volatile RemoteWorker fStub;
    private volatile RemoteWorkerListener fListener;

    /**
     * Guards fState, fStopOnIdle and fFuture. States go IDLE to BUSY and back; any state may go to
     * INVALID, which is final, and every entry point returns early on it. Remote, exporter and
     * executor calls run outside this lock.
     */
    private final Object fLock = new Object();
    private State fState = State.IDLE;
    /**
     * Set only while BUSY. remoteWorkerReady() then goes to INVALID and stops instead of reporting
     * ready.
     */
    private boolean fStopOnIdle;

    /**
     * Valid when {@link #fState} == {@link State#BUSY}; otherwise, undefined.
     */
    private RemoteWorkerTaskFuture fFuture;

    /**
     * Constructs a Remote Worker Impl.
     *
     * @param name name of this remote worker. Returned by {@link #toString()}
     * @param registrationServer the registration server with which this remote worker will register
     * @param taskExecutor executes tasks received from the registration server
     * @param exporter exports this worker as a {@link java.rmi.Remote} object that receives method
     *        invocations from the registration server
     */
    public RemoteWorkerImpl(final String name, final RemoteWorkerRegistrationServer registrationServer,
        final RemoteWorkerTaskExecutor taskExecutor, final Exporter exporter) {
        fName = name;
        fRegistrationServer = registrationServer;
        fTaskExecutor = taskExecutor;
        fExporter = exporter;
        fRegistrationMaintainer = new RegistrationMaintainer();
        fExecutorService = ConcurrencyUtil.createScheduledExecutor(getClass().getSimpleName() + " fExecutorService-");
    }

    /**
     * Locked because fState is not volatile. Readers outside the lock would otherwise miss
     * updates.
     */
    private State getState() {
        synchronized (fLock) {
            return fState;
        }
    }

    private void setState(final State state) {
        assert Thread.holdsLock(fLock) : "Must be holding lock to set the state!";
        // Setting the current state again is a no-op and logs nothing.
        if (fState != state) {
            fState = state;
            Logger.log(DistcompLevel.FOUR, this, "State changed to " + state);
        }
    }

    /**
     * Called to register this worker with the {@link RemoteWorkerRegistrationServer} this worker was
     * constructed with. This call blocks until registration has succeeded, has failed with an error or
     * the calling thread has been interrupted. Failures are logged rather than thrown.
     *
     * <p>If this worker was stopped in the meantime then it is cleaned up before this method returns.
     */
    public void registerWithServer() {
        // Check precondition
        synchronized (fLock) {
            // Stopped before registering: nothing has been exported or registered, so there is
            // nothing to clean up.
            if (fState == State.INVALID) {
                return;
            }
            assert fState == State.IDLE : "Unexpected state: " + fState + "!";
        }

        try {
            // Do the work in a separate thread so that we can interrupt it
            fExecutorService.submit(this::doRegisterWithServer).get();
        } catch (final InterruptedException e) {
            Logger.log(DistcompLevel.ONE, this, "Interrupted while registering with server");
            Thread.currentThread().interrupt();
        } catch (final ExecutionException | RejectedExecutionException e) {
            Logger.log(DistcompLevel.ONE, this, "Failed to register with server", e);
        }

        // We might have been stopped while registering
        if (getState() == State.INVALID) {
            doStop();
        }
    }

    private Void doRegisterWithServer() throws ExportException, InterruptedException {
        // Must precede start(), because register() passes fStub to the server.
        fStub = fExporter.export(this);

        // Start registration maintenance
        fRegistrationMaintainer.start(this);

        return null;
    }

    /**
     * @return the status of any registration maintenance currently in progress.
     */
    public RegistrationInfo getRegistrationInfo() {
        return fRegistrationMaintainer.getRegistrationInfo();
    }

    // Registrant implementation

    @Override
    public Heartbeater register() throws RegistrationFailedException, InterruptedException {
        Logger.log(DistcompLevel.TWO, this, "Registering with " + fRegistrationServer);
        // Heartbeats and every notification use this proxy. The heartbeater reads it on each call
        // instead of capturing it.
        fListener = fRegistrationServer.register(fStub);
        Logger.log(DistcompLevel.TWO, this,
            "Registered with " + fRegistrationServer + " and received new proxy: " + fListener);
        return () -> {
            Logger.log(DistcompLevel.FOUR, this, "Heartbeating to " + fRegistrationServer);
            long reschedule = fListener.remoteWorkerHeartbeat();
            Logger.log(DistcompLevel.FOUR, this,
                "Heartbeat successful. Next heartbeat in " + reschedule + " millisecond(s)");
            return reschedule;
        };
    }

    @Override
    public void registrationLost() {
        Logger.log(DistcompLevel.ONE, this, "Registration lost with " + fRegistrationServer);
        stopNow();
    }

    // RemoteWorker implementation

    @Override
    public void execute(final TaskExecutionInfo info) {
        // Create a future and set the state to BUSY
        final AssignableRemoteWorkerTaskFuture future = new AssignableRemoteWorkerTaskFuture(this::taskFinished);
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return;
            }
            assert fState == State.IDLE : "Unexpected state: " + fState + "!";
            Logger.log(DistcompLevel.TWO, this, "Received " + info + " to execute");
            // BUSY and fFuture change together under the lock, so cancelTask() always finds a
            // future when it sees BUSY.
            setState(State.BUSY);
            fFuture = future;
        }
        // Execute task in separate thread and deal with future in that thread too
        fExecutorService.execute(() -> submitAndWait(info, future));
    }

    private void submitAndWait(final TaskExecutionInfo info, final AssignableRemoteWorkerTaskFuture future) {
        fTaskExecutor.submit(info, future);
        // Wait until we are either unblocked with a result or until our thread is interrupted
        Logger.log(DistcompLevel.FOUR, this, "Waiting for task to complete");
        try {
            // Blocks until the task executor assigns the future. The result arrives separately
            // through setResult(), which calls taskFinished().
            future.waitForCompletion();
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            taskFailed(e.getMessage());
        } finally {
            // Runs after both success and failure, so the worker always leaves BUSY, or stops if a
            // stop-on-idle is pending.
            remoteWorkerReady();
        }
    }

    private void taskFinished(final SerializableResult result) {
        Logger.log(DistcompLevel.TWO, this, "Task has finished executing");
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return;
            }
            assert fState == State.BUSY : "Unexpected state: " + fState + "!";
        }
        // Called after releasing the lock: the retrying remote call may block, and holding fLock
        // would stall cancelTask() and stop().
        notifyRemoteExecutionFinished(result);
    }

    private void notifyRemoteExecutionFinished(final SerializableResult result) {
        assert !Thread.holdsLock(fLock) : "This method must not be called while holding a lock because it invokes alien methods";
        Logger.log(DistcompLevel.FOUR, this, "Notifying " + fRegistrationServer + " that remote execution has finished");
        RemoteUtil.executeWithRetry(this, () -> {
            // State is rechecked on every attempt, so a stop during retries suppresses further
            // notifications.
            if (getState() != State.INVALID) {
                fListener.remoteExecutionFinished(result);
            }
        });
    }

    private void taskFailed(final String message) {
        Logger.log(DistcompLevel.TWO, this, "Task has failed with error message: " + message);
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return;
            }
            assert fState == State.BUSY : "Unexpected state: " + fState + "!";
        }
        notifyRemoteExecutionFailed(message);
    }

    private void notifyRemoteExecutionFailed(final String errorMessage) {
        assert !Thread.holdsLock(fLock) : "This method must not be called while holding a lock because it invokes alien methods";
        Logger.log(DistcompLevel.TWO, this, "Notifying " + fRegistrationServer + " that remote execution has failed");
        RemoteUtil.executeWithRetry(this, () -> {
            if (getState() != State.INVALID) {
                fListener.remoteExecutionFailed(errorMessage);
            }
        });
    }

    private void remoteWorkerReady() {
        boolean stopNow;
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return;
            }
            assert fState == State.BUSY : "Unexpected state: " + fState + "!";
            // Passing through IDLE keeps every exit from BUSY the same, even when stopping
            // straight after.
            setState(State.IDLE);
            if (fStopOnIdle) {
                setState(State.INVALID);
            }
            // Captured under the lock. doStop() or the ready notification then runs after the lock
            // is released.
            stopNow = fStopOnIdle;
        }
        if (stopNow) {
            doStop();
        } else {
            notifyRemoteWorkerReady();
        }
    }

    private void notifyRemoteWorkerReady() {
        assert !Thread.holdsLock(fLock) : "This method must not be called while holding a lock because it invokes alien methods";
        Logger.log(DistcompLevel.FOUR, this, "Ready for another task. Notifying " + fRegistrationServer + ".");
        RemoteUtil.executeWithRetry(this, () -> {
            if (getState() != State.INVALID) {
                fListener.remoteWorkerReady();
            }
        });
    }

    @Override
    public void cancelTask() {
        // Check precondition
        RemoteWorkerTaskFuture future;
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return;
            }
            if (fState != State.BUSY) {
                Logger.log(DistcompLevel.TWO, this, "Received interrupt. No task running.");
                return;
            }
            future = fFuture;
        }
        Logger.log(DistcompLevel.TWO, this, "Received interrupt. Cancelling running task.");
        // Run asynchronously because cancel() blocks until the future is assigned, and this remote
        // call should return immediately.
        ConcurrencyUtil.runAsync(this, future::cancel);
    }

    @Override
    public void stop() {
        // Asynchronous so the remote caller does not wait for executor shutdown and the stop
        // notification.
        ConcurrencyUtil.runAsync(this, this::stopNow);
    }

    /**
     * Stops this worker, shutting down its executors and its task executor, even if a task is
     * currently running.
     *
     * <p>Stopping will cause this worker to clean up any resources and notify the server with which it
     * is registered that it has been stopped.
     */
    public void stopNow() {
        stop(false);
    }

    /**
     * If no task is currently running then this worker will stop immediately. If a task is currently
     * running then this worker will remember the request to stop but continue to run its task. As soon
     * as its task has finished this worker will stop.
     *
     * <p>Stopping will cause this worker to clean up any resources and notify the server with which it
     * is registered that it has been stopped.
     */
    public void stopOnIdle() {
        stop(true);
    }

    private void stop(boolean onIdle) {
        assert !Thread.holdsLock(fLock) : "This method must not be called while holding a lock because it invokes alien methods";
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return;
            }
            // stopOnIdle() during a task only records the request, and repeated requests log once.
            // stopNow() during a task goes straight to INVALID; the task thread is interrupted and
            // its late result is dropped by the INVALID checks.
            if (fState == State.BUSY && onIdle) {
                if (!fStopOnIdle) {
                    Logger.log(DistcompLevel.TWO, this, "Stopping when this worker becomes idle");
                    fStopOnIdle = true;
                }
                return;
            }
            Logger.log(DistcompLevel.TWO, this,
                fState == State.IDLE ? "Stopping" : "Cancelling running task and stopping");
            // Set under the lock before doStop(), so later stop calls and in-flight callbacks
            // return early.
            setState(State.INVALID);
        }
        doStop();
    }

    private void doStop() {
        assert !Thread.holdsLock(fLock) : "This method must not be called while holding a lock because it invokes alien methods";
        // Interrupts both the task-waiting thread and any registration in progress.
        fExecutorService.shutdownNow();
        fTaskExecutor.shutdown();
        fRegistrationMaintainer.shutdown();
        fExporter.unexport(fStub);
        notifyRemoteWorkerStopped();
    }

    private void notifyRemoteWorkerStopped() {
        assert !Thread.holdsLock(fLock) : "This method must not be called while holding a lock because it invokes alien methods";
        Logger.log(DistcompLevel.TWO, this, "Notifying " + fRegistrationServer + " that this worker has been stopped");
        RemoteUtil.executeOnce(this, () -> {
            // fListener is still null if the worker stopped before registration succeeded.
            if (fListener != null) {
                fListener.remoteWorkerStopped();
            }
        });
    }

    @Override
    public String toString() {
        return "RemoteWorker [" + fName + "]";
    }
}
