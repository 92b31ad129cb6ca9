package com.mathworks.toolbox.distcomp.util;

import java.util.concurrent.Semaphore;

/**
 * Delegates to another Executor but only allows a certain number of
 * tasks to be queued or running at once. Subsequent calls to execute
 * block until space is available in the queue of pending or running tasks.
 */
public class LimitedQueueExecutor implements Executor {

    private final Executor fExecutor;
    private final Semaphore fExecutePermission;
    
    public LimitedQueueExecutor(Executor executor, int maxPendingOrRunning) {
        assert ( executor != null ) : "Executor must not be null.";
        assert ( maxPendingOrRunning > 0 ) : "Max number of pending/running must be > 0.";
        fExecutor = executor;
        // Fair, so blocked callers get permits in arrival order. Each task holds one permit from
        // submission until it finishes running.
        fExecutePermission = new Semaphore(maxPendingOrRunning, true);
    }

    public void execute(final Runnable cmd) throws ExecutorDestroyedException {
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
        } catch (ExecutorDestroyedException e) {
            // The task was never accepted, so its permit is returned before rethrowing. Without
            // this, capacity would shrink permanently.
            fExecutePermission.release();
            throw e;
        }
    }

    public void destroy() {
        fExecutor.destroy();
    }

}
