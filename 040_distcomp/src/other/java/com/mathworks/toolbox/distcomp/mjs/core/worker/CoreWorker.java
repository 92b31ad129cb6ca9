package com.mathworks.toolbox.distcomp.mjs.core.worker;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.ResourcePool;
import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.task.TaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.RejectedExecutionException;

public final class CoreWorker implements Worker {

    /**
     * The message is built once when the class loads and is shared by every failed task.
     */
    private static final String WORKER_INVALIDATED_MESSAGE = new SimpleCancelMessage(
            new mjs.WorkerInvalidated()).getLocalizedMessage();

    private final Object fLock = new Object();

    private final String fName;
    private final OperatingSystem fOperatingSystem;
    private final String fNode;
    private final TaskExecutor fTaskExecutor;
    private final ResourcePool fWorkerPool;

    private State fState;
    private Task fTask;
    private long fLastIdleTimeNanos;

    public static CoreWorker create(final String workerName, final OperatingSystem operatingSystem,
            final String node, final TaskExecutor taskExecutor, final ResourcePool workerPool,
            final State state) {

        final CoreWorker coreWorker = new CoreWorker(workerName, operatingSystem, node, taskExecutor,
            workerPool, state);
        // This runs after construction because setOwner may call back into taskExecutorTerminated,
        // which needs a fully built worker.
        coreWorker.init();

        return coreWorker;
    }

    private CoreWorker(final String workerName, final OperatingSystem operatingSystem,
            final String node, final TaskExecutor taskExecutor,
            final ResourcePool workerPool, final State state) {

        fName = workerName;
        fOperatingSystem = operatingSystem;
        fNode = node;
        fTaskExecutor = taskExecutor;
        fWorkerPool = workerPool;

        fState = state;
        // The idle clock starts only for workers created IDLE. Other workers start it on their
        // first move to IDLE.
        if (fState == State.IDLE) {
            fLastIdleTimeNanos = System.nanoTime();
        }
    }

    private void init() {
        fTaskExecutor.setOwner(this);
        fWorkerPool.resourceAssigned(this);
    }

    /**
     * Signifies that the task executor is now ready to execute tasks and that it's okay for this worker
     * to be return to the worker pool.
     */
    public void taskExecutorReady() {
        returnToPool();
    }

    /**
     * Signifies that the task executor has been terminated and that this worker should no longer be
     * used.
     */
    public void taskExecutorTerminated() {
        invalidate();
    }

    /**
     * Invalidates the worker by failing any assigned task.
     */
    private void invalidate() {
        assert !Thread.holdsLock(fLock)
                : "This method must not be called while holding a lock because it invokes alien methods";

        final Task taskToCancel;
        synchronized (fLock) {
            // Invalidation happens once. The shutdown below may call back into
            // taskExecutorTerminated, and that call stops here.
            if (fState == State.INVALID) {
                return;
            }

            // Set the state to invalid before removing anything else. This ensures that
            // the worker will not be handed out if returns to this method from the worker pool
            setState(State.INVALID);

            // Temporarily take the task and unassign it
            taskToCancel = fTask;
            // The task is taken under the lock, so only one of invalidate, taskCancelled or
            // returnToPool releases it.
            fTask = null;
        }

        // Invalidated worker so fail any assigned task
        if (taskToCancel != null) {
            // The task is failed before the worker leaves the pool and the executor stops.
            taskToCancel.executionFailed(WORKER_INVALIDATED_MESSAGE);
        }

        // Remove the worker from the pool
        fWorkerPool.resourceUnassigned(this);

        // Shut down the task executor
        fTaskExecutor.shutdown();
    }

    /** {@inheritDoc} */
    @Override
    public OperatingSystem getType() {
        return fOperatingSystem;
    }

    /** {@inheritDoc} */
    @Override
    public String getNode() {
        return fNode;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return fName;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAvailable() {
        synchronized (fLock) {
            return fState == State.IDLE;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void take() {
        synchronized (fLock) {
            // A worker invalidated by another thread may still be handed out. Taking it is then a
            // no-op and its state stays INVALID.
            if (fState == State.INVALID) {
                // If this is the case then the worker has already been shut down by another
                // thread and we don't want to remove it from the list
                return;
            }
            assert fState == State.IDLE : "Unexpected state: " + fState + "!";
            assert fTask == null : "Task should be empty!";
            setState(State.BUSY);
        }
    }

    /** {@inheritDoc} */
    @Override
    public State getState() {
        synchronized (fLock) {
            return fState;
        }
    }

    private void setState(final State newState) {
        assert Thread.holdsLock(fLock) : "Must be holding lock to set the state!";

        // Setting the same state again is a no-op and does not restart the idle clock.
        if (fState == newState) {
            return;
        }

        fState = newState;

        if (Logger.isLoggable(DistcompLevel.FOUR)) {
            Logger.log(DistcompLevel.FOUR, this, "State changed to " + newState);
        }

        if (fState == State.IDLE) {
            fLastIdleTimeNanos = System.nanoTime();
        }
    }

    /** {@inheritDoc} */
    @Override
    public long getIdleTimeNanos() {
        synchronized (fLock) {
            // This is 0 when the worker is not idle.
            return fState == State.IDLE ? System.nanoTime() - fLastIdleTimeNanos : 0L;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void returnToPool() {
        synchronized (fLock) {
            // Readiness reported after invalidation is ignored, so an invalid worker is never
            // marked available.
            if (fState == State.INVALID) {
                return;
            }
            assert fState == State.BUSY : "Unexpected state: " + fState + "!";
            setState(State.IDLE);
            fTask = null;
        }

        // The pool is notified after the lock is released.
        fWorkerPool.resourcesAvailable();
    }

    /** {@inheritDoc} */
    @Override
    public void execute(final Task task) {
        assert fTaskExecutor != null : "Task executor must be set before executing tasks!";
        Logger.log(DistcompLevel.TWO, this, "Received " + task + " to execute");

        // Inform the task that has started execution
        task.executionStarted(this);

        // Try and set the task, failing the task if the worker is invalid
        if (!trySetTask(task)) {
            task.executionFailed(WORKER_INVALIDATED_MESSAGE);
            return;
        }

        // Try to execute the task, invalidating the worker if we fail with
        // a rejected execution exception
        try {
            fTaskExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            Logger.log(DistcompLevel.ONE, this, task + " has been rejected for execution", e);
            // This fails the task that trySetTask stored and shuts the executor down.
            invalidate();
            return;
        }

        // We managed to execute the task. Listen for the cancel event.
        task.addCancelListener(this::taskCancelled);
    }

    private boolean trySetTask(final Task task) {
        synchronized (fLock) {
            if (fState == State.INVALID) {
                return false;
            }

            assert fState == State.BUSY : "Unexpected state: " + fState + "!";
            assert fTask == null : "Task should be null!";
            fTask = task;
            return true;
        }
    }

    private void taskCancelled() {
        assert !Thread.holdsLock(fLock)
            : "This method must not be called while holding a lock because it invokes alien methods";

        final Task taskToCancel;
        synchronized (fLock) {
            // A null task means it was already released by completion, invalidation or an earlier
            // cancel, so there is nothing to interrupt.
            if (fState == State.INVALID || fTask == null) {
                return;
            }

            assert fState == State.BUSY : "Unexpected state: " + fState + "!";
            taskToCancel = fTask;
            // The task is cleared before interrupting. The worker stays BUSY until the executor
            // reports ready.
            fTask = null;
        }

        Logger.log(DistcompLevel.FOUR, this,
            "Notified that " + taskToCancel + " has been cancelled. Interrupting task execution.");
        fTaskExecutor.interrupt();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "Worker [name=" + fName + ", host=" + fNode + "]";
    }

}
