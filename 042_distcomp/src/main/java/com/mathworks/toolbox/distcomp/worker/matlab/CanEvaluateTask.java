package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.distcomp.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Represents whether a task can be evaluated. Composed of 2 pieces of
 * information - whether there is an active job/task (getting/setting a
 * job/task locks this) and whether a feval is in progress (starting/finishing
 * a feval locks this).
 */
public final class CanEvaluateTask {
    
    /** Default job/task, to start with */
    private JobAndTaskIdentifier fCurrentJobAndTask = new JobAndTaskIdentifier();
    
    /** Whether an asynchronous feval is in progress */
    private boolean fTaskFevalInProgress = false;

    /** Lock used to protect the state */
    private final Lock fLock = new ReentrantLock();
    
    /** Listeners that need to be informed when this goes from evaluable to not and back again*/
    private final List<TaskEvaluator.CanEvaluateTaskChangedListener> fCanEvaluateTaskChangedListeners =
        new CopyOnWriteArrayList<TaskEvaluator.CanEvaluateTaskChangedListener>();

    /**
     * Set the state of the current job and task.
     *
     * @param currentJobAndTask the new current job-task pair.
     */
    public void setCurrentJobAndTask(JobAndTaskIdentifier currentJobAndTask) {
        // Before and after are read under one lock hold so no other change slips between them;
        // listeners run only after unlocking, so the lock is never held during listener code.
        fLock.lock();
        boolean canEvaluateTaskBefore, canEvaluateTaskAfter;
        try {
            canEvaluateTaskBefore = canEvaluateTask();
            fCurrentJobAndTask = currentJobAndTask;
            canEvaluateTaskAfter = canEvaluateTask();
        } finally {
            fLock.unlock();
        }
        fireStateChangeIfNeeded(canEvaluateTaskBefore, canEvaluateTaskAfter);
    }
    
    /**
     * Get the current job and task.
     * 
     * @return the current job-task pair.
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() {
        fLock.lock();
        try {
            return fCurrentJobAndTask;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Set the state of the current task feval.
     */
    public void startTaskFeval() {
        setTaskFevalInProgress(true);
    }

    /**
     * Set the state of the current task feval.
     */
    public void finishTaskFeval() {
        setTaskFevalInProgress(false);
    }
    
    /**
     * Is the worker free to take a new task (i.e. there is no valid job and
     * task set and no task feval already running)?
     * 
     * @return {@code true} iff we are ready to evaluate a task.
     */
    public boolean canEvaluateTask() {
        fLock.lock();
        try {
            // True only when no feval is running and the current job/task is not valid. The
            // helpers lock again, which works because the lock is reentrant.
            return !(isTaskFevalInProgress() || isCurrentJobAndTaskValid());
        } finally {
            fLock.unlock();
        }
    }

    /**
     * @param listener listener with which to notify of status change
     */
    public void addCanEvaluateTaskChangedListener(TaskEvaluator.CanEvaluateTaskChangedListener listener) {
        // The copy-on-write list lets listeners be added or removed while a notification loop is
        // iterating; that loop sees the list as it was when it began.
        fCanEvaluateTaskChangedListeners.add(listener);
    }

    /**
     * @param listener the listener to remove
     */
    public void removeCanEvaluateTaskChangedListener(TaskEvaluator.CanEvaluateTaskChangedListener listener) {
        fCanEvaluateTaskChangedListeners.remove(listener);
    }

    /**
     * Set whether a task feval is in progress.
     *
     * @param taskFevalInProgress new state
     */
    private void setTaskFevalInProgress(boolean taskFevalInProgress) {
        // Same pattern as setCurrentJobAndTask: compare under the lock, notify after releasing it.
        fLock.lock();
        boolean canEvaluateTaskBefore, canEvaluateTaskAfter;
        try {
            canEvaluateTaskBefore = canEvaluateTask();
            fTaskFevalInProgress = taskFevalInProgress;
            canEvaluateTaskAfter = canEvaluateTask();
        } finally {
            fLock.unlock();
        }
        fireStateChangeIfNeeded(canEvaluateTaskBefore, canEvaluateTaskAfter);
    }

    /**
     * @return {@code true} iff a task feval is in progress
     */
    private boolean isTaskFevalInProgress() {
        fLock.lock();
        try {
            return fTaskFevalInProgress;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * @return {@code true} iff there is a current job and task
     */
    private boolean isCurrentJobAndTaskValid() {
        fLock.lock();
        try {
            return fCurrentJobAndTask.areValid();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Fire a state change if the current state is different to the given one.
     *
     * @param oldState the previous state
     * @param newState the new state
     */
    private void fireStateChangeIfNeeded(boolean oldState, boolean newState) {
        // Fires only on a real transition; for example, starting a feval while a valid job/task is
        // already set leaves the result false and notifies nobody.
        if (newState != oldState) {
            fireStateChange(newState);
        }
    }
    
    private void fireStateChange(boolean canEvaluateTask) {
        for (TaskEvaluator.CanEvaluateTaskChangedListener listener : fCanEvaluateTaskChangedListeners) {
            listener.statusChanged(canEvaluateTask);
        }
    }
}
