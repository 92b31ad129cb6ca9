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

/**
 * Common utilities around the debug logic.
 */
class DebugUtils {

    /**
     * Interrupt MATLAB and clear the associated debug state.
     * We will guarantee that no new commands are added to the MATLAB IQM after interrupting and before
     * executing DBCLEAR and DBQUIT to clear the debug state.
     */
    static void interruptMatlabClearDebugState() {
        // Passing null means nothing extra is queued once the interrupt lands; only the logging
        // observers for DBCLEAR and DBQUIT run.
        interruptMatlabClearDebugState(null);
    }

    /**
     * Interrupt MATLAB and clear the associated debug state.
     * We will guarantee that no new commands are added to the MATLAB IQM after interrupting and before
     * executing DBCLEAR and DBQUIT to clear the debug state.
     *
     * @param onComplete Completion observer that will be invoked after we interrupt and finish clearing
     *                   the debug state. This completion observer will be evaluated on the MATLAB thread,
     *                   which therefore should be short-running.
     */
    static void interruptMatlabClearDebugState(final CompletionObserver onComplete) {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Sending an interrupt to matlab.");

        // This can still fail if we attempt to reject evals after local MATLAB has been destroyed.
        // We capture and log/ignore these exceptions at a higher level.
        final MatlabMCR matlab = MatlabRefStore.getMatlabRef();

        // We need to recurringly interrupt MATLAB until we are sure that Ctrl+C has been received.
        // MATLAB can pretend it has been interrupted and throw away the Ctrl+C without telling us so.
        MatlabInterrupter.build(new CompletionObserver() {
            // Runs when the interrupter's first NULL command completes. The interrupter's retry
            // loop has been released before this observer is called.
            @Override
            public void completed(int i, Object o) {
                // This completion observer will only be evaluated when the MATLAB thread is idle, so if
                // we've been asked to run something on the MATLAB thread now (on completion of the NULL
                // command from the interrupter), now is safe.
                if (null != onComplete) {
                    // build() only returns after the interrupter has queued its NULL commands, and
                    // DBCLEAR and DBQUIT are queued right after that. This eval therefore sits
                    // behind both of them, so onComplete fires only after the debug state has been
                    // cleared.
                    matlab.evalNoOutput("disp('')", onComplete);
                }
            }
        });
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupter has now started.");
        
        // Pre-empt remaining messages in IQM... this is running on the MCR main-thread.
        // If we aren't in debug, this will be a false operation, and we will still have pushed something
        // onto the MCR main-thread.... therefore we can be more certain that when we receive
        // completion of this command, the interrupter thread must have finished.
        matlab.evalNoOutput("if ~isdeployed, dbclear all; end;", getLoggingCompletionObserver("sDBCLEAR_COMMAND"));
        // DBCLEAR must be queued before DBQUIT. DBQUIT is guarded so it runs only when MATLAB is
        // actually in debug mode.
        matlab.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;", getLoggingCompletionObserver("sDBQUIT_COMMAND"));

        PackageInfo.LOGGER.log(DistcompLevel.TWO, "sDBCLEAR_COMMAND and sDBQUIT_COMMAND put on IQM");
    }

    private DebugUtils() {}

    /**
     * Used only to log each command's execution status. The command's result object is ignored.
     */
    private static CompletionObserver getLoggingCompletionObserver(final String logMessage) {
        return new CompletionObserver() {
            @Override
            public void completed(int i, Object o) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Completion observer with logMessage : " + logMessage + " with status "
                                     + Matlab.getExecutionStatus(i));
            }
        };
    }

    /**
     * A thread has to be set up around the interrupt, otherwise it may be possible for a pool to deadlock
     * in certain situations. This builds an interrupter and waits until one attempt has been made to evaluate;
     * this is an important pre-condition for the sDBCLEAR command to have been evaluated, and without this we
     * could potentially deadlock the session.
     *
     * Between attempts at the interrupt the loop waits for 2 seconds before retrying.
     */
    private static final class MatlabInterrupter implements CompletionObserver, Runnable {

        /**
         * 2,000,000,000 ns = 2 s between repeated interrupts while the first NULL command has not
         * yet completed.
         */
        private static final long INTERRUPT_RETRY_INTERVAL_NANOS = 2000000000; // 2 seconds

        /**
         * This static method will not return until at least one attempt has been made to interrupt
         * MATLAB - this is an important precondition, so that we can be sure that sDBCLEAR has been
         * evaluated (and so, if we are in DBCONT, the eval will get sent a signal and terminate);
         * if we do not wait, there is a risk of a race condition.
         */
        static void build(CompletionObserver obs) {
            final MatlabInterrupter interrupter = new MatlabInterrupter(obs);

            // Launch.
            final Thread t = new Thread(interrupter);
            // The semaphore starts at zero, so the acquire below blocks until run() releases it.
            // That happens only after both NULL commands are on the IQM, so anything the caller
            // queues next lands behind them.
            t.start();

            // Wait for at least one attempt on the interrupt before returning.
            interrupter.fIndicateEvalHasOccurred.acquireUninterruptibly();
            if (interrupter.fFailure != null) {
                throw interrupter.fFailure;
            }
        }

        private final CompletionObserver fObs;

        private final ReentrantLock fLock;
        private final Condition fCond;
        private final AtomicBoolean fInterruptHasOccurred;
        private final Semaphore fIndicateEvalHasOccurred;
        private volatile RuntimeException fFailure;

        MatlabInterrupter(final CompletionObserver obs) {
            fObs = obs;

            fLock = new ReentrantLock();
            fCond = fLock.newCondition();
            fInterruptHasOccurred = new AtomicBoolean(false);
            // Zero permits, so build() cannot return before the first release in run().
            fIndicateEvalHasOccurred = new Semaphore(0);
        }

        @Override
        public void run() {
            // The lock is held for the whole loop. awaitNanos releases it while waiting, which
            // lets completed() take it to signal.
            fLock.lock();
            int count = 0;
            boolean first = true;
            try {
                // Loops until completed() sets the flag, re-sending the interrupt every 2 s. A
                // timeout or spurious wakeup just re-checks the flag.
                while (fInterruptHasOccurred.get() != true) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to call fMCR.interrupt "
                                                                + (++count) + ", "
                                                                + Thread.currentThread().getId());

                    //MATLAB can pretend it has been interrupted, and throw away the Ctrl+C without telling us so.
                    MatlabMCR matlab = MatlabRefStore.getMatlabRef();
                    matlab.interrupt();

                    // Only the first pass queues commands; later passes only re-send the
                    // interrupt.
                    if (first) {
                        // Post a sNULL_MATLAB_COMMAND onto the MATLAB queue so that we know when MATLAB has
                        // finished processing what was on the queue when the interrupt was sent (i.e., the
                        // eval) - once this has completed, if we are in DBCONT, we know that sDBCLEAR and
                        // sDBQUIT will be processed and so will trigger the exception.
                        matlab.evalNoOutput("disp('')", this);

                        // Additionally, rather than actually pushing sDBCLEAR and sDBQUIT on here, I will
                        // simply push a null command with a different completion observer; once this has
                        // finished we know for sure that sDBCLEAR and sDBQUIT commands have already been
                        // processed by MATLAB, and so they can exit cleanly (maybe after a further evalNoOutput).
                        // This executes on MATLAB thread, so I will check in case something arrives out of order.
                        matlab.evalNoOutput("disp('')", new CompletionObserver() {
                            @Override
                            public void completed(int i, Object o) {
                                checkAndLogNullCommandStatus(2, i);
                            }
                        });

                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Pushed 2 sNULL_MATLAB_COMMAND onto IQM "
                                                                    + Thread.currentThread().getId());

                        // We have sent at least one sNULL_MATLAB_COMMAND onto the IQM; so we know at least
                        // my MATLAB interruption will work eventually (i.e., that it has been received and
                        // processed by MATLAB). Once we have signalled this, the calling thread may continue
                        // and is safe in the knowledge that the interrupt has been prioritized.
                        first = false;
                        // Released only after both NULL commands are queued. Releasing earlier
                        // would let the caller's DBCLEAR jump ahead of them.
                        fIndicateEvalHasOccurred.release();
                    }
                    fCond.awaitNanos(INTERRUPT_RETRY_INTERVAL_NANOS); // Sleep for a bit before retrying
                }
            } catch (InterruptedException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread interrupted.", e);
                // Restores the interrupt status that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread failed.", e);
                fFailure = e;
            } finally {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread ending");
                if (first) {
                    fIndicateEvalHasOccurred.release();
                }
                // Always unlocks, including when the loop exits by interruption.
                fLock.unlock();
            }
        }

        @Override
        public void completed(int i, Object o) {
            // The flag is set before the lock is taken. If this runs while run() is between the
            // flag check and awaitNanos, it blocks on the lock until the wait begins, then
            // signals, so the wakeup is not lost.
            fInterruptHasOccurred.set(true);
            checkAndLogNullCommandStatus(1, i);

            fLock.lock();
            try {
                fCond.signalAll();
            } finally {
                fLock.unlock();
            }
            // Called outside the lock, on the MATLAB thread, after the retry loop has been woken.
            fObs.completed(i, o);
        }

        private void checkAndLogNullCommandStatus(final int observerId, final int i) {
            // Both NULL-command observers must run on the MATLAB main thread. A violation is
            // logged at level ZERO and fails the assert only when assertions are enabled.
            if (!NativeMatlab.nativeIsMatlabThread()) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Completion observer (" + observerId
                                                            + ") not invoked on MATLAB main thread.");
                assert false : "Completion observer (" + observerId + ") must run on the MATLAB main "
                                                                      + "thread.";
            }

            String executionType;
            // Execution status 4 denotes a Ctrl+C interrupt.
            if (Matlab.getExecutionStatus(i) == 4) {
                executionType = "CTRL_C";
            } else {
                executionType = "COMPLETE";
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "sNULL_MATLAB_COMMAND (" + observerId
                                                       + ") complete, execution: " + executionType
                                                       + ", about to set flag, "
                                                       + Thread.currentThread().getId());
        }
    }

}
