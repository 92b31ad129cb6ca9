package com.mathworks.toolbox.distcomp.pmode;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;

/**
 * General purpose debugging utilities.
 */
class DebugUtils {
	/**
	 * 200 * 1,000,000 ns = 200 ms between repeated interrupts. The product still fits in an int
	 * before widening.
	 */
	public static long sINTERRUPT_RETRY_INTERVAL_NANOS = 200 * 1000000;
	
	/**
	 * Repeatedly interrupts MATLAB until the fInterruptHasOccurred flag
	 * has been set.  Because an interrupt can be sent before MATLAB is ready to receive it
	 * we re-interrupt MATLAB after some time period.  After the first interrupt we also push
	 * disp('') commands onto the IQM.
	 */
	static void interruptMatlabClearDebugState() {
		interruptMatlabClearDebugState(null);
	}

	/**
	 * Interrupts MATLAB and clears its debug state.  Once the interrupt has occurred a null
	 * command is evaluated which notifies the given observer.
	 * 
	 * @param observer object to notify that the interrupt is complete, may be null
	 */
	static void interruptMatlabClearDebugState(final CompletionObserver observer) {
		LOGGER.log(DistcompLevel.TWO, "Sending an interrupt to matlab.");
		final MatlabMCR matlabMCR = MatlabRefStore.getMatlabRef();
		// start returns only after the first interrupt is sent and the null commands are queued.
		// The debug-clearing commands below are therefore queued after them.
		MatlabInterrupter.start(new CompletionObserver() {
			public void completed(final int id, final Object command) {
				// With a null observer, no further command is queued. The interrupter still gets a
				// non-null wrapper, because MatlabInterrupter.completed calls its observer
				// unconditionally.
				if (observer != null) {
					// Queued only once the first null command has completed, so the caller is
					// notified after MATLAB has processed the interrupt.
					matlabMCR.evalNoOutput("disp('')", observer);
				}
			}
		});
		LOGGER.log(DistcompLevel.TWO, "Interrupter has now started.");

		//
		// Ensure that any pending debugger state machine events
		// get cleared - note that this clears all breakpoints !
		matlabMCR.evalNoOutput("dbclear all;",
								getLoggingCompletionObserver("sDBCLEAR_COMMAND"));
		matlabMCR.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;",
								getLoggingCompletionObserver("sDBQUIT_COMMAND"));	
		LOGGER.log(DistcompLevel.TWO, "sDBCLEAR_COMMAND and sDBQUIT_COMMAND put on IQM");
	}
	
	/**
	 * Interrupts MATLAB, clears its debug state and then evaluates
	 * remoteParallelFunction([], [], true).
	 */
	static void interruptMatlabClearDebugStateUseMwmpi(final CompletionObserver observer) {
		final MatlabMCR matlabMCR = MatlabRefStore.getMatlabRef();
		
		// always call the interrupt first
		interruptMatlabClearDebugState(observer);
		matlabMCR.evalNoOutput("remoteParallelFunction([], [], true)",
								getLoggingCompletionObserver("sUSE_MWMPI_COMMAND"));
		LOGGER.log(DistcompLevel.TWO, "sUSE_MWMPI_COMMAND put on IQM");
	}
    
    /**
     * Creates a completion observer for debugging purposes that outputs through
     * the distcomp logger a completion status string together with the
     * passed in log message.
     * 
     * @param logMessage label to include in the log output
     * @return completion observer with debugging information to log
     */
    private static CompletionObserver getLoggingCompletionObserver(final String logMessage) {
        return new CompletionObserver() {
            public void completed(final int varID, final Object argout) {
                LOGGER.log(DistcompLevel.FOUR, "Completion observer with logMessage : "
                                               + logMessage + " with status "
                                               + Matlab.getExecutionStatus(varID));
            }
        };
    }
	
	/**
	 * Repeatedly sends interrupts to Matlab until the flag fInterruptHasOccurred
	 * is set true.  After the first interrupt a null command is pushed onto
	 * the IQM.  When the completion observer for that command is called we know
	 * that the interrupt and the message have been processed.
	 */
	static class MatlabInterrupter extends Thread implements CompletionObserver {
		MatlabMCR fMCR;
		CompletionObserver fObs;
		
		ReentrantLock fLock;
		Condition fCond;
		
		AtomicBoolean fInterruptHasOccurred;
		// Released once the null commands have been pushed onto the IQM
		Semaphore fIndicateEvalHasOccurred;
		
		/**
		 * Kick off a Matlab interrupter and ensure that as soon as it returns Matlab
		 * has been interrupted or is actively being interrupted.
		 * 
		 * @param observer to notify after Matlab is interrupted
		 * @return The instance of the MatlabInterrupter
		 */
		static MatlabInterrupter start(final CompletionObserver observer) {
			// The MatlabInterrupter's completion observer is expected to run on the MATLAB thread,
			// which checkAndLogNullCommandStatus asserts.
			assert !NativeMatlab.nativeIsMatlabThread() : "Do not attempt to interrupt MATLAB from MATLAB!";
			
			final MatlabInterrupter interrupter = new MatlabInterrupter(observer);
			interrupter.start();
			// Released once, after the first interrupt and both null commands, so the caller never
			// returns before MATLAB has been interrupted.
			interrupter.fIndicateEvalHasOccurred.acquireUninterruptibly();
			return interrupter;
		}
		
		MatlabInterrupter(final CompletionObserver observer) {
			fMCR = MatlabRefStore.getMatlabRef();
			fObs = observer;
			fLock = new ReentrantLock();
			fCond = fLock.newCondition();
			fInterruptHasOccurred = new AtomicBoolean(false);
			fIndicateEvalHasOccurred = new Semaphore(0);
		}
		
		public void run() {
			boolean shouldPushNullCommandWithCompletionObserver = true;
			int numInterrupts = 0;
			fLock.lock();
			try {
				// Loops until completed() reports that the first null command ran. An interrupt
				// sent before MATLAB can receive it is retried every
				// sINTERRUPT_RETRY_INTERVAL_NANOS.
				while ( !fInterruptHasOccurred.get() ) {
					LOGGER.log(DistcompLevel.FOUR, "About to call fMCR.interrupt "
								+ (++numInterrupts) + ", " + Thread.currentThread().getId());
					
					fMCR.interrupt();
					
					// Null commands are pushed only on the first pass. Later passes only
					// re-interrupt.
					if (shouldPushNullCommandWithCompletionObserver) {
						fMCR.evalNoOutput("disp('')", this);
						
                        // Push a second null command whose completion observer only logs its status.
                        fMCR.evalNoOutput("disp('')", new CompletionObserver() {
                            public void completed(final int arg0, final Object arg1) {
                                checkAndLogNullCommandStatus(2, arg0);
                            }
                        });
                        LOGGER.log(DistcompLevel.FOUR, "Pushed 2 sNULL_MATLAB_COMMAND onto IQM "
                                                       + Thread.currentThread().getId());
                        shouldPushNullCommandWithCompletionObserver = false;
                        fIndicateEvalHasOccurred.release();
					}
					
					try {
						// awaitNanos releases fLock while waiting, which lets completed() take the
						// lock and signal an early wake-up.
						fCond.awaitNanos(sINTERRUPT_RETRY_INTERVAL_NANOS);
					} catch (InterruptedException e) {
						// We will wake up every so often to send a new interrupt.  Since
						// we can't tell if the interrupt succeeded or not we send it repeatedly.
						LOGGER.log(DistcompLevel.TWO, "InterruptedException caught whilst awaiting, ",
								Thread.currentThread().getId());
						// Swallow
					}
				}
			} finally {
				LOGGER.log(DistcompLevel.FOUR, "Interrupt thread ending");
				fLock.unlock();
			}
		}

		public void completed(final int executionStatus, final Object iqmVariableID) {
		    // Logs and asserts if the completion observer is not on the MATLAB thread.
		    checkAndLogNullCommandStatus(1, executionStatus);
			
			// Set before signalling, so the woken loop sees it and exits instead of interrupting
			// again.
			fInterruptHasOccurred.set(true);
			
			// Release and notify any thread waiting on a long interruption period
			fLock.lock();
			try {
				fCond.signalAll();
			} finally {
				fLock.unlock();
			}
			fObs.completed(executionStatus, iqmVariableID);
		}
		
		/**
		 * Ensure the completion observer is being called on the MATLAB thread
		 * and log the execution status of the null command.
		 *
		 * @param command id of the command that executed
		 * @param status status code from the NULL command executing on MATLAB
		 */
		private void checkAndLogNullCommandStatus(final int command, final int status) {
		    if ( !NativeMatlab.nativeIsMatlabThread() ) {
		        LOGGER.log(DistcompLevel.ZERO, "Completion observer (" + command
		                                       + ") not invoked on MATLAB main thread.");
                final String msg = "Completion observer ("
                                   + command
                                   + ") must run on the MATLAB main thread.";
                assert false : msg;
            }

            // Only the status value 4 is labelled CTRL_C; every other value is logged as COMPLETE.
            final String executionStatus = (Matlab.getExecutionStatus(status) == 4) ?
                                                "CTRL_C" : "COMPLETE";
			LOGGER.log(DistcompLevel.FOUR, "sNULL_MATLAB_COMMAND (" + command + ") complete, execution: "
			                               + executionStatus + ", about to set flag"
			                               + ", " + getId());
		}
	}
}
