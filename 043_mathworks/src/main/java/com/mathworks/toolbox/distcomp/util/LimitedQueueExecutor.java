package com.mathworks.toolbox.distcomp.util;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Delegates to another Executor but only allows a certain number of
 * tasks to be queued or running at once. Subsequent calls to execute
 * block until space is available in the queue of pending or running tasks.
 */
public class LimitedQueueExecutor extends AbstractExecutorService {

    private final ExecutorService fExecutor;
    private final Semaphore fExecutePermission;
    
    public LimitedQueueExecutor(ExecutorService executor, int maxPendingOrRunning) {
        assert ( executor != null ) : "Executor must not be null.";
        assert ( maxPendingOrRunning > 0 ) : "Max number of pending/running must be > 0.";
        fExecutor = executor;
        // Fair, so blocked callers get permits in arrival order. Each task holds one permit from
        // submission until it finishes running.
        fExecutePermission = new Semaphore(maxPendingOrRunning, true);
    }

    public void execute(final Runnable cmd) {
        assert ( cmd != null ) : "Runnables should not be null.";
        
        // Potentially this could block for a long time so don't make us responsive to kill
        fExecutePermission.acquireUninterruptibly();
        // Wrapping the task ties the permit release to its completion, not to its submission.
        try {
            fExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        cmd.run();
                    } finally {
                        // In finally, so a task that throws still frees its slot.
                        fExecutePermission.release();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The task was never accepted, so its permit is returned before rethrowing. Without
            // this, capacity would shrink permanently.
            fExecutePermission.release();
            throw e;
        }
    }

    public void shutdown() {
        fExecutor.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return fExecutor.shutdownNow();
    }

    public boolean isShutdown() {
        return fExecutor.isShutdown();
    }

    public boolean isTerminated() {
        return fExecutor.isTerminated();
    }

    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return fExecutor.awaitTermination(timeout, unit);
    }

}
