package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.concurrent.locks.Lock;

/**
 * Tracks whether a new task may start. Every field access goes through fLock, and canEvaluateTask
 * calls helpers that take fLock again while already holding it, so the lock must allow re-entry by
 * the same thread.
 */
public final class CanEvaluateTask {
    private JobAndTaskIdentifier fCurrentJobAndTask = new JobAndTaskIdentifier();
    private boolean fTaskFevalInProgress = false;

    private final Lock fLock = new ReentrantLock();

    public void setCurrentJobAndTask(JobAndTaskIdentifier currentJobAndTask) {
        fLock.lock();
        try {
            fCurrentJobAndTask = currentJobAndTask;
        } finally {
            fLock.unlock();
        }
    }

    public JobAndTaskIdentifier getCurrentJobAndTask() {
        fLock.lock();
        try {
            return fCurrentJobAndTask;
        } finally {
            fLock.unlock();
        }
    }

    public void startTaskFeval() {
        setTaskFevalInProgress(true);
    }

    public void finishTaskFeval() {
        setTaskFevalInProgress(false);
    }

    /**
     * True if can accept a new task, false otherwise. It will always return false while there
     * is a task running or if it has registered that it has completed a task but the getTask
     * method has not yet been called to start a new task.
     * @return True if this is not running a task (or in another state such that starting a new
     * task would invalidate that state), false otherwise.
     */
    public boolean canEvaluateTask() {
        fLock.lock();
        try {
            // Blocked while a feval runs, and also while the stored job and task identifiers
            // report themselves valid, even when no feval is running.
            return !(isTaskFevalInProgress() || isCurrentJobAndTaskValid());
        } finally {
            fLock.unlock();
        }
    }

    private void setTaskFevalInProgress(boolean taskFevalInProgress) {
        fLock.lock();
        try {
            fTaskFevalInProgress = taskFevalInProgress;
        } finally {
            fLock.unlock();
        }
    }

    private boolean isTaskFevalInProgress() {
        fLock.lock();
        try {
            return fTaskFevalInProgress;
        } finally {
            fLock.unlock();
        }
    }

    private boolean isCurrentJobAndTaskValid() {
        fLock.lock();
        try {
            return fCurrentJobAndTask.areValid();
        } finally {
            fLock.unlock();
        }
    }
}
