/*
 * Fans each progress callback out to every registered listener, so a runner can hand one listener
 * object to the job. Listeners are called in the order they were added.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group listener that dispatches to all registered listeners.
 */
class BatchJobListenerGroup implements BatchJobListener {

    /**
     * Copy-on-write so listeners can be added or removed while a callback is being dispatched,
     * even from another thread. A loop walks a snapshot, so a listener removed mid-dispatch may
     * still get that call.
     */
    private final Collection<BatchJobListener> fListeners = new CopyOnWriteArrayList<BatchJobListener>();

    public void add(BatchJobListener listener) {
        // Duplicates are kept: a listener added twice is called twice per event, and one remove
        // call drops only one copy.
        fListeners.add(listener);
    }

    public void remove(BatchJobListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void starting(BatchJobDefinition batchJobDefinition) {
        for (BatchJobListener listener: fListeners) {
            // An exception thrown by a listener propagates out of this loop, so the listeners
            // after it miss that event.
            listener.starting(batchJobDefinition);
        }
    }

    @Override
    public void initializing() {
        for (BatchJobListener listener : fListeners) {
            listener.initializing();
        }
    }

    @Override
    public void running(File file) {
        for (BatchJobListener listener : fListeners) {
            listener.running(file);
        }
    }

    @Override
    public void completed(File file, BatchJobStatus status, String output, String result) {
        for (BatchJobListener listener : fListeners) {
            listener.completed(file, status, output, result);
        }
    }

    @Override
    public void finalizing() {
        for (BatchJobListener listener : fListeners) {
            listener.finalizing();
        }
    }

    @Override
    public void finished() {
        for (BatchJobListener listener : fListeners) {
            listener.finished();
        }
    }
}
