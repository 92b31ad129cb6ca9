/*
 * Static helpers that break MATLAB out of whatever it is running and queue commands that clear
 * breakpoints and leave debug mode, optionally followed by remoteParallelFunction([], [], true).
 * MatlabInterrupter does the interrupting on its own thread: it calls interrupt every two seconds
 * until a queued disp('') has completed on the MATLAB thread. The calling thread blocks only until
 * that disp('') is queued, so the commands it queues afterwards land behind it. The caller's
 * CompletionObserver is reached through a further disp('') that is queued when the first one
 * completes.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;

class DebugUtils {
	
	private DebugUtils() {
		// Do not instantiate
	}

	/**
	 * Interrupt matlab and clear the debugger state.
	 */
	static void interruptMatlabClearDebugState() {
		// Null means nobody is notified once the interrupt has taken effect.
		interruptMatlabClearDebugState(null);
	}

	/**
	 * Interrupt matlab and clear the debugger state with a given completion observer,
	 * which may be null.
	 */
	static void interruptMatlabClearDebugState(final CompletionObserver outer) {

		PackageInfo.LOGGER.log(DistcompLevel.TWO, "Sending an interrupt to matlab.");

		final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
		MatlabInterrupter.build(new CompletionObserver() {
			public void completed(final int id, final Object argument) {
				// outer is told through one more queued disp('') rather than directly. It
				// therefore fires only after that eval, which sits behind the commands already
				// queued.
				if (outer != null) {
					matlabRef.evalNoOutput("disp('')", outer);
				}
			}
		});
		PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupter has now started.");

		// build has returned by this point, so these two evals are queued after the interrupter's
		// disp('') calls.
		matlabRef.evalNoOutput("if ~isdeployed, dbclear all; end;", getLoggingCompletionObserver("sDBCLEAR_COMMAND"));
		matlabRef.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;", getLoggingCompletionObserver("sDBQUIT_COMMAND"));
		PackageInfo.LOGGER.log(DistcompLevel.TWO, "sDBCLEAR_COMMAND and sDBQUIT_COMMAND put on IQM");
		
	}
	
	/**
	 * Interrupts matlab, clears debugger state and evaluates remoteParallelFunction([], [], true).
	 */
	static void interruptMatlabClearDebugStateUseMwmpi(final CompletionObserver outer) {
		final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
		interruptMatlabClearDebugState(outer);
		// This is queued after the debug-clearing commands. Its completion is only logged, since
		// outer is notified through the interrupter path.
		matlabRef.evalNoOutput("remoteParallelFunction([], [], true)", getLoggingCompletionObserver("sUSE_MWMPI_COMMAND"));
		PackageInfo.LOGGER.log(DistcompLevel.TWO, "sUSE_MWMPI_COMMAND put on IQM");
	}
	
	/**
	 * Clears debugger state and evaluates remoteParallelFunction([], [], true). Unlike
	 * interruptMatlabClearDebugStateUseMwmpi does not interrupt matlab.
	 */
	static void clearDebugStateUseMwmpi(final CompletionObserver outer) {
		final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
		matlabRef.evalNoOutput("if ~isdeployed, dbclear all; end;", getLoggingCompletionObserver("sDBCLEAR_COMMAND"));
		matlabRef.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;", getLoggingCompletionObserver("sDBQUIT_COMMAND"));
		// With no interrupt, outer is attached directly to this last eval and completes after the
		// two debug commands.
		matlabRef.evalNoOutput("remoteParallelFunction([], [], true)", outer);
	}
	
	private static CompletionObserver getLoggingCompletionObserver(final String logMessage) {
		return new CompletionObserver() {
			public void completed(final int id, final Object argument) {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Completion observer with logMessage : " +
						logMessage + " with status " + Matlab.getExecutionStatus(id));

			}
		};
	}

	/** Repeatedly interrupts matlab until a queued command has completed */
	private static final class MatlabInterrupter implements CompletionObserver, Runnable {

		private final CompletionObserver fObs;
		private final ReentrantLock fLock;
		private final Condition fCond;
		private final AtomicBoolean fInterruptHasOccurred;
		private final Semaphore fIndicateEvalHasOccurred;
		/**
		 * 2 * 1000 * 1000 * 1000 nanoseconds, which is 2 seconds between interrupt attempts. The
		 * trailing long literal makes the final product a long.
		 */
		private static final long INTERRUPT_RETRY_INTERVAL_NANOS = 2 * 1000 * 1000 * 1000l;

		static void build(final CompletionObserver obs) {
			final MatlabInterrupter interrupter = new MatlabInterrupter(obs);
			new Thread(interrupter).start();
			// Blocks the caller, ignoring thread interrupts, until run has queued its disp('')
			// evals and released the permit.
			interrupter.fIndicateEvalHasOccurred.acquireUninterruptibly();
		}

		MatlabInterrupter(final CompletionObserver obs) {
			fObs = obs;
			fLock = new ReentrantLock();
			fCond = fLock.newCondition();
			fInterruptHasOccurred = new AtomicBoolean(false);
			fIndicateEvalHasOccurred = new Semaphore(0);
		}

		public void run() {
			fLock.lock();
			boolean hasAlreadyEvaled = false; //Only eval the sNULL_MATLAB_COMMANDs on my first loop.
			int attemptNumber = 0;
			try {
				while (!fInterruptHasOccurred.get()) {
					PackageInfo.LOGGER.log(DistcompLevel.FOUR,
							"About to call fMCR.interrupt " + ++attemptNumber + ", " + Thread.currentThread().getId());

					final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
					// The interrupt is sent again on every pass until the first disp('')
					// completes, which is how the loop learns that an interrupt took effect.
					matlabRef.interrupt();
					if (!hasAlreadyEvaled) {
						// With this as observer, completed sets the flag, wakes this thread and
						// notifies the caller's observer. The second disp('') only logs its
						// status.
						matlabRef.evalNoOutput("disp('')", this);
						matlabRef.evalNoOutput("disp('')", new CompletionObserver() {
							public void completed(final int id, final Object argument) {
								checkAndLogNullCommandStatus(2, id);
							}
						});
						PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Pushed " + 2 + " sNULL_MATLAB_COMMAND onto IQM " + Thread.currentThread().getId());
						hasAlreadyEvaled = true;
						fIndicateEvalHasOccurred.release();
					}
					// Releases fLock while waiting, so completed can take it to signal. If no
					// signal comes within two seconds, the loop interrupts again.
					fCond.awaitNanos(INTERRUPT_RETRY_INTERVAL_NANOS);
				}
			}
			catch (final InterruptedException ex) {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread interrupted.", ex);
				// Restores the interrupt status; the finally block still releases the lock.
				Thread.currentThread().interrupt();
				return;
			} finally {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread ending");
				fLock.unlock();
			}
		}

		public void completed(final int id, final Object argument) {
			// The flag is set before the lock is taken, so the run loop sees it on its next check,
			// either after waking or after its timeout.
			fInterruptHasOccurred.set(true);
			checkAndLogNullCommandStatus(1, id);

			// wake the interrupting thread
			fLock.lock();
			try {
				fCond.signalAll();
			} finally {
				fLock.unlock();
			}
			// Called after the lock is released. fObs is never null, because build only receives
			// the observer created in interruptMatlabClearDebugState.
			fObs.completed(id, argument);
		}

		/**
		 * Check that the observer is running on the Matlab thread and log the execution status of null_matlab_command.
		 */
		private void checkAndLogNullCommandStatus(final int evalPushNum, final int id) {
			if (!NativeMatlab.nativeIsMatlabThread()) {
				PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Completion observer (" + evalPushNum + ") not invoked on MATLAB main thread.");
				assert (false) : "Completion observer (" + evalPushNum + ") must run on the MATLAB main thread.";
			}

			// Status 4 is logged as CTRL_C, and any other status as COMPLETE.
			final String executionStatusStr = (Matlab.getExecutionStatus(id) == 4 ? "CTRL_C" : "COMPLETE");

			PackageInfo.LOGGER.log(DistcompLevel.FOUR, "sNULL_MATLAB_COMMAND (" + evalPushNum + ") complete, execution: " + executionStatusStr
					+ ", about to set flag, " + Thread.currentThread().getId());
		}
	}

}
