package com.mathworks.toolbox.distcomp.mjs.core.task.remote;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.task.TaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.util.Expirable;
import com.mathworks.toolbox.distcomp.mjs.core.util.RemoteUtil;
import com.mathworks.toolbox.distcomp.mjs.core.util.TimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.CoreWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerListener;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * <p>
 * A task executor that executes tasks remotely on a remote worker.
 * </p>
 *
 * <p>
 * All communication with the remote worker is delegated to a remote worker proxy.
 * </p>
 *
 * <p>
 * All calls to event callback methods (e.g. {@code taskExecutorReady}) on the listener must be done
 * outside locks in order to prevent deadlock situations.
 * </p>
 */
public final class RemoteTaskExecutor implements TaskExecutor, Expirable, RemoteWorkerListener {

	/**
	 * Guards fIsShutdown, fTask and fIsInterrupting. Owner and listener callbacks must be made
	 * after it is released.
	 */
	private final Object fLock = new Object();

	private final RemoteWorker fRemoteWorker;
	private final long fHeartbeatPeriodMillis;
	private final TimeoutChecker fTimeoutChecker;

	private volatile CoreWorker fWorker;
	private boolean fIsShutdown;
	private SerializableTask fTask;
	private boolean fIsInterrupting;

	/**
	 * Creates an instance of this and registers it with the timeout checker.
	 *
	 * @param remoteWorker The remote proxy to the remote worker running the tasks.
	 * @param heartbeatPeriodMillis The heartbeat period used to poll for timeouts in milliseconds.
	 * @param healthChecker The health checker to use for monitoring time outs.
	 */
	public static RemoteTaskExecutor createAndMonitor(final RemoteWorker remoteWorker,
			final long heartbeatPeriodMillis, final TimeoutChecker healthChecker) {

		final RemoteTaskExecutor remoteTaskExecutor = new RemoteTaskExecutor(remoteWorker,
				heartbeatPeriodMillis, healthChecker);
		// Registration happens after construction, so the timeout checker never sees a partly
		// built instance.
		remoteTaskExecutor.init();

		return remoteTaskExecutor;
	}

	private RemoteTaskExecutor(final RemoteWorker remoteWorker, final long heartbeatPeriodMillis,
			final TimeoutChecker healthChecker) {

		fRemoteWorker = remoteWorker;
		fHeartbeatPeriodMillis = heartbeatPeriodMillis;
		fTimeoutChecker = healthChecker;
	}

	private void init() {
		fTimeoutChecker.register(this);
	}

	/** {@inheritDoc} */
	@Override
	public void setOwner(final CoreWorker worker) {
		assert fWorker == null : "Owner can only be set once!";
		final boolean wasShutdown;
		synchronized (fLock) {
			fWorker = worker;
			wasShutdown = fIsShutdown;
		}

		// If shutdown came before the owner was set, the owner is told of termination here
		// instead.
		if (wasShutdown) {
			// Notify worker of termination
			fWorker.taskExecutorTerminated();
		}
	}

	private boolean isShutdown() {
		synchronized (fLock) {
			return fIsShutdown;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void execute(final Task task) throws RejectedExecutionException {
		assert task instanceof SerializableTask
				: "A remote task executor can only execute a serializable task!";

		doExecute((SerializableTask) task);
	}

	private void doExecute(final SerializableTask task) throws RejectedExecutionException {
		assert fWorker != null : "Task executor listener must be set before execution!";

		synchronized (fLock) {
			if (fIsShutdown) {
				throw new RejectedExecutionException("Task executor is shut down!");
			}

			assert fTask == null : "Already executing a task!";
			assert !fIsInterrupting : "Already interrupting a task!";
			// fTask is set before the send, so remote results and readiness arriving at any point
			// after the send are matched to this task.
			fTask = task;
		}

		final TaskExecutionInfo taskExecutionInfo;
		try {
			taskExecutionInfo = task.getExecutionInfo();
		} catch (IOException ioe) {
			Logger.log(DistcompLevel.FOUR, fWorker, "Failed to get execution info for " + task, ioe);

			// Fail the task and make the executor ready for the next one
			remoteExecutionFailed(ioe.getLocalizedMessage());
			remoteWorkerReady();
			return;
		}

		Logger.log(DistcompLevel.FOUR, fWorker, "Sending " + task + " to remote worker for execution");

		// Send execution info to remote worker for execution
		if (!RemoteUtil.executeOnce(this, () -> fRemoteWorker.execute(taskExecutionInfo))) {
			// Remote worker seems to be unavailable
			throw new RejectedExecutionException("Failed to send " + task + " to remote worker");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void interrupt() {
		synchronized (fLock) {
			// Only one interrupt may run at a time. With no task assigned it does nothing.
			if (fIsInterrupting || fIsShutdown || fTask == null) {
				return;
			}

			// Cancel the task. Wait for remote side to acknowledge the cancel as well until of
			// which we cannot accept a task, e.g. because it could be the wrong one.
			fIsInterrupting = true;
		}

		// Try to cancel the task until successful
		final boolean cancelSuccessful = RemoteUtil.executeWithRetry(this, fHeartbeatPeriodMillis,
				() -> {
					// Once shut down, the remote call is skipped and the attempt counts as
					// successful.
					if (!isShutdown()) {
						fRemoteWorker.cancelTask();
					}
		});

		if (!cancelSuccessful) {
			// Give up
			shutdown();
			return;
		}

		synchronized (fLock) {
			if (fIsShutdown) {
				return;
			}

			fIsInterrupting = false;

			// A set fTask means the remote worker has not yet reported ready, and
			// remoteWorkerReady will notify the owner later. Otherwise that notice was held back
			// during the interrupt and is sent here.
			if (fTask != null) {
				return;
			}
		}

		// Notify owner we are ready for executing more tasks
		fWorker.taskExecutorReady();
	}

	/** {@inheritDoc} */
	@Override
	public void shutdown() {
		shutdown(true);
	}

	private void shutdown(final boolean stopRemoteWorker) {
		assert !Thread.holdsLock(fLock)
				: "This method must not be called while holding a lock because it invokes alien methods";

		final CoreWorker worker;
		synchronized (fLock) {
			// Shutdown happens only once. Only the first caller unregisters, notifies the owner
			// and stops the remote side.
			if (fIsShutdown) {
				return;
			}

			fIsShutdown = true;
			worker = fWorker;
		}

		// Outside the lock
		fTimeoutChecker.unregister(this);

		// Notify owner of termination; if no owner is set yet, setOwner does it
		if (worker != null) {
			worker.taskExecutorTerminated();
		}

		// This is false when the remote worker itself reported that it stopped, so there is
		// nothing to stop.
		if (stopRemoteWorker) {
			// Should try to stop the remote worker, its execution service, or at least log the
			// caught exception for analysis
			Logger.log(DistcompLevel.TWO, this, "Attempting to stop remote worker");
			RemoteUtil.executeOnce(this, fRemoteWorker::stop);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void timedOut() {
		// Detected a time out while executing the task. Shut down the task executor.
		shutdown();
	}

	/** {@inheritDoc} */
	@Override
	public void remoteWorkerReady() {
		assert !Thread.holdsLock(fLock)
				: "This method must not be called while holding a lock because it invokes alien methods";

		synchronized (fLock) {
			if (fIsShutdown) {
				return;
			}

			// The task is cleared even during an interrupt, so results arriving later for it are
			// dropped.
			fTask = null;

			if (fIsInterrupting) {
				// Need to wait for the cancel to complete before we can accept the next task.
				// In doing so we can be guaranteed that there is only ever one task assigned to this
				// remote worker. Once the cancel has returned we will issue taskExecutorReady.
				return;
			}
		}

		// Notify worker that we can accept more tasks
		fWorker.taskExecutorReady();
	}

	/** {@inheritDoc} */
	@Override
	public void remoteExecutionFinished(final SerializableResult result) {
		assert !Thread.holdsLock(fLock)
				: "This method must not be called while holding a lock because it invokes alien methods";

		final Task task;
		synchronized (fLock) {
			// Results arriving after shutdown or after the task was cleared are ignored.
			if (fIsShutdown || fTask == null) {
				// We are not currently executing a task
				return;
			} else {
				task = fTask;
			}
		}

		// Notify task
		task.executionFinished(result);
	}

	/** {@inheritDoc} */
	@Override
	public void remoteExecutionFailed(final String error) {
		assert !Thread.holdsLock(fLock)
				: "This method must not be called while holding a lock because it invokes alien methods";

		final Task task;
		synchronized (fLock) {
			if (fIsShutdown || fTask == null) {
				// We are not currently executing a task
				return;
			} else {
				task = fTask;
			}
		}

		// Notify task
		task.executionFailed(error);
	}

	/** {@inheritDoc} */
	@Override
	public void remoteWorkerStopped() {
		shutdown(false);
	}

	/** {@inheritDoc} */
	@Override
	public long remoteWorkerHeartbeat() {
		if (!isShutdown()) {
			fTimeoutChecker.heartbeat(this);
			return fHeartbeatPeriodMillis;
		} else {
			// -1 is returned after shutdown instead of a heartbeat period, and no heartbeat is
			// recorded.
			return -1;
		}
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "Remote Task Executor for " + fWorker;
	}
}
