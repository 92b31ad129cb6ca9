package com.mathworks.toolbox.distcomp.mjs.core.worker;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.ResourcePool;
import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.task.TaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.RejectedExecutionException;

/**
 * The worker registered by a worker session with which tasks are executed.
 */
public final class CoreWorker implements Worker {

    /** Exception message constant */
    private static final String WORKER_INVALIDATED_MESSAGE = new SimpleCancelMessage(new mjs.WorkerInvalidated()).getLocalizedMessage();

    private final String fName;

    private final OperatingSystem fOperatingSystem;

    private final String fNode;

    /** The executor */
    private final TaskExecutor fTaskExecutor;

    /** Worker pool used to query/update the state of CoreWorkers */
    private final ResourcePool fWorkerPool;

    /** Synchronizes access to mutable state fields (i.e. fState and fTask). */
    private final Object fLock = new Object();

    /** Stores current state of this worker */
    private State fState;

    /** Task currently being executed if not null */
    private Task fTask;

    /** The time (ns) when this worker last became idle **/
    private long fLastIdleTimeNanos;
    
    /**
     * Create a fully initialized instance
     * 
     * @param name
     *            The worker name. The name of the worker should be unique and allow us to map back to a worker session.
     * @param operatingSystem
     *            The operating system for this worker.
     * @param machineName
     *            The machine name for this worker
     * @param executor
     *            The task executor
     * @param workerPool
     *            Worker pool
     * @param state
     *            The current state of the worker
     */
    public static CoreWorker create(String name, OperatingSystem operatingSystem, String machineName, TaskExecutor executor, ResourcePool workerPool, State state) {
        // Construction and registration are split, so this is handed to the pool and executor only
        // after every field is set.
        CoreWorker worker = new CoreWorker(name, operatingSystem, machineName, executor, workerPool, state);
        worker.init();
        return worker;
    }

    /**
     * CoreWorker constructor.
     * 
     * @param name
     *            The worker name. The name of the worker should be unique and allow us to map back to a worker session.
     * @param operatingSystem
     *            The operating system for this worker.
     * @param machineName
     *            The machine name for this worker
     * @param executor
     *            The task executor
     * @param pool
     *            Worker pool
     * @param state
     *            The current state of the worker
     */
    private CoreWorker(String name, OperatingSystem operatingSystem, String machineName, TaskExecutor executor, ResourcePool pool, State state) {
        fName = name;
        fOperatingSystem = operatingSystem;
        fNode = machineName;
        fTaskExecutor = executor;
        fWorkerPool = pool;
        fState = state;

        // Idle time is measured from creation only when the worker starts IDLE. Otherwise setState
        // records it on the first move to IDLE.
        if (fState == State.IDLE) {
            fLastIdleTimeNanos = System.nanoTime();
        }
        // Counts the initial state; later transitions are counted in setState.
        JobManagerMetrics.recordWorkerCreated(fOperatingSystem, fState);
    }

    /**
     * Complete initialization of worker. Note that it is safe to call this method in the constructor because this class is final.
     */
    private void init() {
        // The pool is told first; then the executor gets its owner and may start calling back.
        fWorkerPool.resourceAssigned(this);
        fTaskExecutor.setOwner(this);
    }

    /**
     * Handle task executor ready notification. Note that this method is public but not exposed in the interface spec.
     */
    public void taskExecutorReady() {
        // Delegates to returnToPool, which asserts BUSY and ignores an INVALID worker.
        returnToPool();
    }

    /**
     * Handle terminated notification from task executor. Note that this method is public but not exposed in the interface spec.
     */
    public void taskExecutorTerminated() {
        invalidate();
    }

    /** 
     * Invalidate this worker. It can never be used again
     */
    private void invalidate() {
        // Only checked with assertions enabled. Callers must not hold fLock, because the task,
        // pool and executor are called below.
        assert (!Thread.holdsLock(fLock)) : "This method must not be called while holding a lock because it invokes alien methods";

        Task taskToFail = null;
        synchronized (fLock) {
            // Idempotent: only the first call fails the task, unassigns the worker and shuts down
            // the executor.
            if (fState == State.INVALID) {
                return;
            }
            setState(State.INVALID);

            // Clearing fTask under the lock means the task is either failed here or interrupted by
            // taskCancelled, never both.
            taskToFail = fTask;
            fTask = null;
        }

        // Task#executionFailed may need to perform remote operations, which may require locks on other objects
        // in order to complete these operations, and it is entirely possible in those operations for a deadlock
        // to occur blocking calls to this worker (e.g. CoreWorker#hashcode). 
        if (taskToFail != null) {
            taskToFail.executionFailed(WORKER_INVALIDATED_MESSAGE);
        }

        // The worker is unassigned only after its task is failed, and the executor is shut down
        // last.
        fWorkerPool.resourceUnassigned(this);

        fTaskExecutor.shutdown();
    }

    @Override
    public OperatingSystem getType() {
        return fOperatingSystem;
    }

    @Override
    public String getNode() {
        return fNode;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public boolean isAvailable() {
        synchronized (fLock) {
            return fState == State.IDLE;
        }
    }

    @Override
    public void take() {
        synchronized (fLock) {
            // Don't do anything if we're invalid (running a job was cancelled concurrently perhaps)
            if (fState == State.INVALID) {
                // take on an INVALID worker is silently ignored; the caller is not told.
                return;
            }

            assert (fState == State.IDLE) : "Unexpected state: " + fState + "!";
            assert (fTask == null) : "Task should be empty!";

            setState(State.BUSY);
        }
    }

    @Override
    public State getState() {
        synchronized (fLock) {
            return fState;
        }
    }

    /**
     * Sets the current state of this worker, logs if the state has actually changed.
     * <p>
     * Note: Callers should hold fLock when calling this function.
     */
    private void setState(State state) {
        assert (Thread.holdsLock(fLock)) : "Must be holding lock to set the state!";

        // A same-state call records no metric, writes no log and leaves the idle timestamp
        // unchanged.
        if (fState == state) {
            return;
        }

        JobManagerMetrics.recordWorkerStateChanged(fOperatingSystem, fState, state);
        fState = state;

        if (Logger.isLoggable(DistcompLevel.FOUR)) {
            Logger.log(DistcompLevel.FOUR, this, "State changed to " + state);
        }

        // Each entry into IDLE restarts the idle clock.
        if(fState == State.IDLE) {
            fLastIdleTimeNanos = System.nanoTime();
        }
    }

    @Override
    public long getIdleTimeNanos() {
        synchronized (fLock) {
            if (fState == State.IDLE) {
                // Uses a nanoTime difference, so wall-clock changes do not affect idle time;
                // states other than IDLE report 0.
                return System.nanoTime() - fLastIdleTimeNanos;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void returnToPool() {
        synchronized (fLock) {
            // Invalid workers shouldn't be given tasks, and they shouldn't go back to the pool
            if (fState == State.INVALID) {
                // An INVALID worker stays out of the pool, and resourcesAvailable is not called.
                return;
            }

            assert (fState == State.BUSY) : "Unexpected state: " + fState + "!";

            // Return to pool
            setState(State.IDLE);
            // Get rid of the task
            fTask = null;
        }

        // Called outside fLock because it calls into the pool.
        fWorkerPool.resourcesAvailable();
    }

    @Override
    public void execute(Task task) {
        assert (fTaskExecutor != null) : "Task executor must be set before executing tasks!";

        Logger.log(DistcompLevel.TWO, this, "Received " + task + " to execute");

        // executionStarted is called even when the worker turns out to be invalid; in that case
        // the task then gets executionFailed.
        task.executionStarted(this);

        // Store the task unless this worker has been invalidated
        if (!trySetTask(task)) {
            task.executionFailed(WORKER_INVALIDATED_MESSAGE);
            return;
        }

        try {
            // Schedule the execution with the executor and add a task-cancelled listener
            fTaskExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            Logger.log(DistcompLevel.ONE, this, task + " has been rejected for execution", e);
            // The rejected task is already stored in fTask, so invalidate fails it with the
            // invalidation message.
            invalidate();
            return;
        }
        // The cancel listener is added only after execution is accepted, so a rejected task never
        // gets one.
        task.addCancelListener(this::taskCancelled);
    }

    /** Helper to attempt to lock the worker and transfer the task into the task field. */
    private boolean trySetTask(Task task) {
        synchronized (fLock) {
            // Check that we're not invalid (e.g. by a concurrent worker termination)
            if (fState == State.INVALID) {
                return false;
            }
            
            // execute must follow take, which set BUSY.
            assert (fState == State.BUSY) : "Unexpected state: " + fState + "!";
            assert (fTask == null) : "Task should be null!";
            fTask = task;
            
            return true;
        }
    }

    /**
     * Handler called when the current task has been cancelled. It will interrupt the task if its the task we're operating on, otherwise do nothing.
     */
    private void taskCancelled() {
        assert (!Thread.holdsLock(fLock)) : "This method must not be called while holding a lock because it invokes alien methods";

        Task taskToInterrupt = null;
        synchronized (fLock) {
            // No cancel listeners once invalidated (if the current worker fails, the task already receives a notification)
            if (fState == State.INVALID) {
                // An invalid worker has already failed its task, so a cancel is not acted on.
                return;
            }

            // If task cancellation was racing with shutting down the worker, the task has already been interrupted
            if (fTask == null) {
                // fTask was cleared by invalidate or returnToPool, or a previous cancel already
                // took it.
                return;
            }

            assert (fState == State.BUSY) : "Unexpected state: " + fState + "!";

            // The one we're waiting on has been cancelled
            taskToInterrupt = fTask;
            // Cleared so that a repeated cancel or a later invalidate does not act on this task
            // again.
            fTask = null;
        }

        Logger.log(DistcompLevel.FOUR, this, "Notified that " + taskToInterrupt + " has been cancelled. Interrupting task execution.");

        // Interrupt outside the lock since this invokes alien methods
        fTaskExecutor.interrupt();
    }

    @Override
    public String toString() {
        return "Worker [name=" + fName + ", host=" + fNode + "]";
    }
 }
