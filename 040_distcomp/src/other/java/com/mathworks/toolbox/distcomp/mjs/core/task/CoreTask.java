/*
 * Tracks one task's lifecycle under a single lock, moving it from PENDING to RUNNING and then to a
 * terminal state. Each transition changes fState inside the lock and does nothing once
 * isTerminal() is true, so only the first terminal transition takes effect and notifies. The
 * optional event listener is called only after the lock is released. Cancel listeners added before
 * a cancel run when it happens, while those added after one run straight away.
 */
package com.mathworks.toolbox.distcomp.mjs.core.task;

import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A core task represents a single unit of work that can be executed.
 */
public final class CoreTask implements Task {

	/**
	 * Guards fState and fOnCancelListeners; no callback runs while it is held.
	 */
	private final Object fLock = new Object();
	/**
	 * Null when built with the no-arg constructor, so each notification checks it first.
	 */
	private final EventListener fTaskEventListener;

	private State fState = State.PENDING;
	private final Collection<Runnable> fOnCancelListeners = new ArrayList<>(1);

	public CoreTask() {
		this(null);
	}

	public CoreTask(final EventListener taskEventListener) {
		fTaskEventListener = taskEventListener;
	}

	/** {@inheritDoc} */
	@Override
	public void cancel() {
		final Collection<Runnable> onCancelListenersCopy;
		synchronized (fLock) {
			if (fState.isTerminal()) {
				return;
			} else {
				fState = State.CANCELLED;
				// Copying under the lock lets the listeners run without it, while a concurrent
				// addCancelListener already sees CANCELLED and runs its own listener, so each
				// listener runs once.
				onCancelListenersCopy = new ArrayList<>(fOnCancelListeners);
			}
		}

		if (fTaskEventListener != null) {
			// Outside any locks
			fTaskEventListener.taskCancelled();
		}

		for (final Runnable onCancelListener : onCancelListenersCopy) {
			onCancelListener.run();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void addCancelListener(final Runnable onCancelListener) {
		synchronized (fLock) {
			if (!fState.isTerminal()) {
				fOnCancelListeners.add(onCancelListener);
				return;
			} else if (fState != State.CANCELLED) {
				return;
			}
		}

		// The task is already cancelled, so the listener runs at once, outside the lock.
		onCancelListener.run();
	}

	/** {@inheritDoc} */
	@Override
	public State getState() {
		synchronized (fLock) {
			return fState;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void executionStarted(final Worker worker) {
		synchronized (fLock) {
			if (fState.isTerminal()) {
				return;
			} else {
				// With assertions off, a second call while RUNNING keeps the state and notifies
				// taskStarted again.
				assert fState == State.PENDING : "Execution already started!";
				fState = State.RUNNING;
			}
		}

		if (fTaskEventListener != null) {
			// Outside the lock
			fTaskEventListener.taskStarted(worker);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void executionFinished(final Result result) {
		synchronized (fLock) {
			if (fState.isTerminal()) {
				return;
			} else {
				fState = State.FINISHED;
			}
		}

		if (fTaskEventListener != null) {
			// Outside the lock
			fTaskEventListener.taskFinished(result);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void executionFailed(final String message) {
		synchronized (fLock) {
			if (fState.isTerminal()) {
				return;
			} else {
				fState = State.FAILED;
			}
		}

		if (fTaskEventListener != null) {
			// Outside the lock
			fTaskEventListener.taskFailed(message);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return fTaskEventListener == null ? "Default task" : fTaskEventListener.toString();
	}

	public interface EventListener {

		void taskStarted(Worker worker);

		void taskFinished(Result result);

		void taskFailed(String message);

		void taskCancelled();
	}

}
