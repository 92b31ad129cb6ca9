/*
 * Keeps a live list of running tasks and a set of listeners, and hands out tasks that report their
 * own changes to those listeners. startTask registers and announces a task; its cancel and close
 * move it from RUNNING to CANCELLED or FINISHED, and close removes it from the list. Both
 * collections are copy-on-write, so listeners may be added or removed while another thread is
 * iterating them.
 */
package com.mathworks.toolbox.shared.computils.progress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Default implementation of the {@link ProgressController}.
 */
public class BasicProgressController implements ProgressController {
    private final List<ProgressTask> fTasks = new CopyOnWriteArrayList<ProgressTask>();
    /**
     * A set, so a listener added twice is held once and hears each event once.
     */
    private final Collection<ProgressTaskListener> fListeners = new CopyOnWriteArraySet<ProgressTaskListener>();

    @Override
    public List<ProgressTask> getCurrentTasks() {
        // Copied so the caller gets a snapshot that later starts and closes leave unchanged.
        return new ArrayList<ProgressTask>(fTasks);
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition def) {
        return startTask(def, null);
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition def, Cancellable cancellable) {
        final MutableProgressTask task = new EventBroadcastingProgressTask(def, cancellable);
        // Added before taskStarted is sent, so a listener calling getCurrentTasks already sees the
        // task.
        fTasks.add(task);
        for (final ProgressTaskListener listener : fListeners) {
            listener.taskStarted(task);
        }
        return task;
    }

    @Override
    public void addListener(ProgressTaskListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(ProgressTaskListener listener) {
        fListeners.remove(listener);
    }

    private class EventBroadcastingProgressTask implements MutableProgressTask {
        private final ProgressTaskDefinition fDefinition;
        private final Cancellable fCancellable;
        /**
         * Transitions use compare-and-set, so cancel and close each take effect at most once
         * across threads.
         */
        private final AtomicReference<ProgressTaskState> fState = new AtomicReference<ProgressTaskState>(ProgressTaskState.RUNNING);
        private volatile String fMessage = null;
        private volatile double fProgress = 0.0;

        private EventBroadcastingProgressTask(ProgressTaskDefinition def, Cancellable cancellable) {
            fDefinition = def;
            fCancellable = cancellable;
        }

        @Override
        public ProgressTaskState getState() {
            return fState.get();
        }

        @Override
        public boolean isCancellable() {
            return fCancellable != null;
        }

        @Override
        public String getMessage() {
            return fMessage;
        }

        @Override
        public double getProgress() {
            return fProgress;
        }

        @Override
        public ProgressTaskDefinition getDefinition() {
            return fDefinition;
        }

        @Override
        public void cancel() {
            // Needs a Cancellable and a RUNNING state; listeners hear taskCancelled before the
            // job's own cancel runs.
            if (isCancellable() && fState.compareAndSet(ProgressTaskState.RUNNING, ProgressTaskState.CANCELLED)) {
                for (ProgressTaskListener listener : fListeners) {
                    listener.taskCancelled(this);
                }
                fCancellable.cancel();
            }
        }

        @Override
        public void close() {
            // Finishes from RUNNING or CANCELLED, so a cancelled task must still be closed to
            // leave the list; a second close does nothing.
            if (fState.compareAndSet(ProgressTaskState.RUNNING, ProgressTaskState.FINISHED) ||
                    fState.compareAndSet(ProgressTaskState.CANCELLED, ProgressTaskState.FINISHED)
                    ) {
                fTasks.remove(this);
                for (final ProgressTaskListener listener : fListeners) {
                    try {
                        // A listener that throws is printed and skipped, so the others still hear
                        // taskFinished.
                        listener.taskFinished(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void setMessage(String message) {
            fMessage = message;
            for (final ProgressTaskListener listener : fListeners) {
                listener.stateChanged(this);
            }
        }

        @Override
        public void setProgress(double progress) {
            // Stored as given, then each listener gets stateChanged, as in setMessage.
            fProgress = progress;
            for (final ProgressTaskListener listener : fListeners) {
                listener.stateChanged(this);
            }
        }
    }
}
