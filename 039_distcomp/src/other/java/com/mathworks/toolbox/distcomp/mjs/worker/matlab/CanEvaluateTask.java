package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * This class is state machine that stores whether the worker can evaluate a task for the time
 * being.
 */
public final class CanEvaluateTask {

    private JobAndTaskIdentifier fCurrentJobAndTask = new JobAndTaskIdentifier();
    private boolean fTaskFevalInProgress = false;

    private final Lock fLock = new ReentrantLock();
    /**
     * Firing iterates a snapshot of this copy-on-write list, so a listener may add or remove
     * listeners during statusChanged without ConcurrentModificationException.
     */
    private final List<TaskEvaluator.CanEvaluateTaskChangedListener> fCanEvaluateTaskChangedListeners
        = new CopyOnWriteArrayList<TaskEvaluator.CanEvaluateTaskChangedListener>();

    /**
     * Set current/last known state of a job and task.
     *
     * If the jobId or taskId is null, then this is an sentinel value used to indicate that there
     * was no known job or task.
     *
     * @param jobAndTask - job and task id pair
     */
    public void setCurrentJobAndTask(JobAndTaskIdentifier jobAndTask) {
        final boolean beforeCanEvaluateTask, afterCanEvaluateTask;

        fLock.lock();
        try {
            // canEvaluateTask takes fLock again while it is held here, so fLock must allow
            // re-entry by the same thread; before and after are read under one hold, so no other
            // change slips between them.
            beforeCanEvaluateTask = canEvaluateTask();
            fCurrentJobAndTask = jobAndTask;
            afterCanEvaluateTask = canEvaluateTask();
        }
        finally {
            fLock.unlock();
        }

        // Listeners run after fLock is released, so a slow or re-entrant listener does not hold up
        // other threads on the lock.
        fireStateChangeIfNeeded(beforeCanEvaluateTask, afterCanEvaluateTask);
    }

    /**
     * Obtain current/last known state of a job and task.
     *
     * @return job and task pair
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() {

        fLock.lock();
        try {
            return fCurrentJobAndTask;
        }
        finally {
            fLock.unlock();
        }
    }

    /**
     * Indicate that Task feval is starting.
     */
    public void startTaskFeval() {
        setTaskFevalInProgress(true);
    }

    /**
     * Indicate that Task feval has finished.
     */
    public void finishTaskFeval() {
        setTaskFevalInProgress(false);
    }

    /**
     * Can worker evaluate task now?
     * @return True - worker can evaluate task - otherwise False
     */
    public boolean canEvaluateTask() {

        fLock.lock();
        try {
            // Evaluation is allowed only when no task feval is running and no valid job/task pair
            // is current.
            return !isTaskFevalInProgress() && !isCurrentJobAndTaskValid();
        }
        finally {
            fLock.unlock();
        }
    }

    /**
     * Add listener to be invoked when a change to the capability of the task evaluator
     * changes. This is useful for transitions from an unavailable to an available state.
     * @param listener listener, cannot be null
     */
    public void addCanEvaluateTaskChangedListener(TaskEvaluator.CanEvaluateTaskChangedListener listener)
        {
        fCanEvaluateTaskChangedListeners.add(listener);
    }

    /**
     * Remove listener
     * @param listener listener cannot be null
     */
    public void removeCanEvaluateTaskChangedListener(TaskEvaluator.CanEvaluateTaskChangedListener listener) {
        fCanEvaluateTaskChangedListeners.remove(listener);
    }


    /**
     * Shared by start and finish; calling startTaskFeval twice fires at most once, since the
     * second call leaves the state unchanged.
     */
    private void setTaskFevalInProgress(boolean taskFevalInProgress) {
        
        final boolean before, after;

        fLock.lock();
        try {
            before = canEvaluateTask();
            fTaskFevalInProgress = taskFevalInProgress;
            after = canEvaluateTask();
        }
        finally {
            fLock.unlock();
        }
        
        fireStateChangeIfNeeded(before, after);
    }

    private boolean isTaskFevalInProgress() {
        fLock.lock();
        try {
            return fTaskFevalInProgress;
        }
        finally {
            fLock.unlock();
        }
    }

    private boolean isCurrentJobAndTaskValid() {
        fLock.lock();
        try {
            return fCurrentJobAndTask.areValid();
        }
        finally {
            fLock.unlock();
        }
    }

    private void fireStateChangeIfNeeded(boolean prevState, boolean currState)
    {
        // Only real transitions are reported, e.g. startTaskFeval while a valid task is current
        // keeps canEvaluateTask false and fires nothing.
        if (currState != prevState)
        {
            // indicate the state has changed.
            fireStateChange(currState);
        }
    }

    private void fireStateChange(boolean canEvaluateTask)
    {
        for(TaskEvaluator.CanEvaluateTaskChangedListener listener : fCanEvaluateTaskChangedListeners)
        {
            listener.statusChanged(canEvaluateTask);
        }
    }
}
