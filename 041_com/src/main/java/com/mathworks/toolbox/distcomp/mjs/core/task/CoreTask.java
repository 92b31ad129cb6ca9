package com.mathworks.toolbox.distcomp.mjs.core.task;

import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * State moves from PENDING to RUNNING to a terminal state. The first call that reaches a terminal
 * state wins, and later calls are no-ops. Callbacks always run outside fLock.
 */
public final class CoreTask implements Task {
    
    public interface EventListener {

        /**
         * Called immediately before the task is executed.
         *
         * @param worker the worker on which the task will be executed
         */
        void taskStarted(Worker worker);

        /**
         * Called after the task has completed execution successfully.
         *
         * @param result the result of the task execution
         */
        void taskFinished(Result result);

        /**
         * Called when the task is cancelled by a call to {@link CoreTask#cancel}.
         */
        void taskCancelled();

        /**
         * Called if the task fails to get executed.
         *
         * @param errorMessage a message explaining why the task failed
         */
        void taskFailed(String errorMessage);
    }

    private final String fUser;
    private final EventListener fTaskEventListener;

    private final Object fLock = new Object();
    private State fState = State.PENDING;
    private final Collection<Runnable> fOnCancelListeners = new ArrayList<>(1);

    public CoreTask(String user, EventListener taskEventListener) {
        fUser = user;
        fTaskEventListener = taskEventListener;
    }

    @Override
    public void cancel() {
        final Collection<Runnable> listeners;
        synchronized (fLock) {
            if (fState.isTerminal()) {
                return; // cancelling is a no-op if you are in a terminal state
            }
            fState = State.CANCELLED;
            // Listeners are snapshotted under the lock and run after it is released, so a listener
            // that calls back into this task cannot deadlock.
            listeners = new ArrayList<>(fOnCancelListeners);
        }
        // The event listener may be null, in which case toString reports "Default task".
        if (fTaskEventListener != null) {
            fTaskEventListener.taskCancelled();
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    @Override
    public void addCancelListener(Runnable listener) {
        synchronized (fLock) {
            if (!fState.isTerminal()) {
                fOnCancelListeners.add(listener);
                return;
            }
            // If the task already finished or failed, the listener is dropped and never run.
            if (fState != State.CANCELLED) {
                return;
            }
        }
        // If the task is already cancelled, a late registrant runs immediately, outside the lock.
        listener.run();
    }

    @Override
    public String getUser() {
        return fUser;
    }

    @Override
    public State getState() {
        synchronized (fLock) {
            return fState;
        }
    }

    @Override
    public void executionStarted(Worker worker) {
        synchronized (fLock) {
            // A task that is cancelled before it starts stays cancelled, and no started event is
            // sent.
            if (fState.isTerminal()) {
                return;
            }
            // Execution may start only once, and only from PENDING.
            assert fState == State.PENDING : "Execution already started!";
            fState = State.RUNNING;
        }
        if (fTaskEventListener != null) {
            fTaskEventListener.taskStarted(worker);
        }
    }

    @Override
    public void executionFinished(Result result) {
        synchronized (fLock) {
            if (fState.isTerminal()) {
                return;
            }
            fState = State.FINISHED;
        }
        if (fTaskEventListener != null) {
            fTaskEventListener.taskFinished(result);
        }
    }

    @Override
    public void executionFailed(String errorMessage) {
        synchronized (fLock) {
            if (fState.isTerminal()) {
                return;
            }
            fState = State.FAILED;
        }
        if (fTaskEventListener != null) {
            fTaskEventListener.taskFailed(errorMessage);
        }
    }

    @Override
    public String toString() {
        return fTaskEventListener == null ? "Default task" : fTaskEventListener.toString();
    }
}
