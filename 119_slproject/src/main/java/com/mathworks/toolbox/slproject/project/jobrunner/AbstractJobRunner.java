package com.mathworks.toolbox.slproject.project.jobrunner;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An abstract base class to manage JobRunner event notification.
 */
public abstract class AbstractJobRunner<T, I, R> implements JobRunner<T, I, R> {

    /**
     * Copy-on-write lets a listener add or remove listeners from inside a callback; the running
     * fire loop keeps iterating its snapshot and never throws ConcurrentModificationException.
     * Adding the same listener twice makes it receive each event twice, and one remove drops only
     * one of those copies.
     */
    private final Collection<JobRunnerListener<T, I, R>> fListeners
        = new CopyOnWriteArrayList<JobRunnerListener<T, I, R>>();
    
    /**
     * {@inheritDoc}
     */
    public void addListener(JobRunnerListener<T, I, R> listener) {
        fListeners.add(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeListener(JobRunnerListener<T, I, R> listener) {
        fListeners.remove(listener);
    }
    
    /**
     * Fire an "initializing" event to listeners.
     */
    protected void fireInitializingEvent(T input, Collection<I> items) {
        for (JobRunnerListener<T, I, R> listener : fListeners) {
            listener.initializing(input, items);
        }
    }

    /**
     * Fire a "running" event to listeners.
     */
    protected void fireRunningEvent(I item) {
        for (JobRunnerListener<T, I, R> listener : fListeners) {
            listener.running(item);
        }
    }

    /**
     * Fire a "completed" event to listeners.
     */
    protected void fireCompletedEvent(I item, R result) {
        for (JobRunnerListener<T, I, R> listener : fListeners) {
            listener.completed(item, result);
        }
    }

    /**
     * Fire a "finished" event to listeners.
     */
    protected void fireFinishedEvent(R results) {
        for (JobRunnerListener<T, I, R> listener : fListeners) {
            listener.finished(results);
        }
    }
}
