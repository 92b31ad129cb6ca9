/*
 * Interrupts the MATLAB engine and then resets its debugger state. MatlabInterrupter runs on its
 * own thread and calls interrupt every sINTERRUPT_RETRY_INTERVAL ms until the first queued ';'
 * reports completion. That completion sets a flag under fLock, wakes the loop and forwards to the
 * observer it was given. The observer built in interruptMatlabClearDebugState then clears
 * breakpoints and quits debug mode, and the Mwmpi variant chains one more call after that.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.concurrent.Semaphore;

// Utilities to handle debugger/breakpoint/interrupt-related commands
class DebugUtils {

    static void interruptMatlabClearDebugState() {
        // Asserts the caller is not the MATLAB thread; passing null means no ';' is queued after
        // the cleanup.
        assert (!NativeMatlab.nativeIsMatlabThread()) : "Do not attempt to interrupt MATLAB from MATLAB!";
        interruptMatlabClearDebugState(null);
    }

    static void interruptMatlabClearDebugState(final CompletionObserver obs) {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Sending an interrupt to matlab.");
        // start returns only after the interrupter thread has queued its ';' evals, so the caller
        // is not released before the interrupt sequence is in place.
        MatlabInterrupter.start(new CompletionObserver() {
            public void completed(int status, Object result) {
                MatlabMCR fMCR = MatlabRefStore.getMatlabRef();
                // Runs in the completion callback of the first queued ';', that is, after the
                // interrupt has taken effect: clear all breakpoints, then leave debug mode if
                // MATLAB reports being in it.
                fMCR.evalNoOutput(";");
                fMCR.evalNoOutput("dbclear all;");
                fMCR.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;");
                // With an observer, a trailing ';' is queued so the observer is told only after
                // the cleanup commands.
                if (obs != null) {
                    fMCR.eval(";", obs);
                }
            }
        });
    }

    static void interruptMatlabClearDebugStateUseMwmpi(final CompletionObserver obs) {
        interruptMatlabClearDebugState(new CompletionObserver() {
            public void completed(int status, Object result) {
                MatlabMCR fMCR = MatlabRefStore.getMatlabRef();
                // Placed in the follow-up observer, so it runs after the debug cleanup of
                // interruptMatlabClearDebugState.
                fMCR.evalNoOutput("" + "remoteParallelFunction([], [], true)");
                if (obs != null) {
                    fMCR.eval(";", obs);
                }
            }
        });
    }

    // Repeatedly interrupts MATLAB until the queued ';' has completed.
    static class MatlabInterrupter
        extends Thread implements CompletionObserver
    {
        MatlabMCR fMCR;
        Object    fLock;
        /**
         * Guarded by fLock; completed sets it once, and that ends the retry loop in run.
         */
        boolean   fInterruptHasOccured;
        CompletionObserver fObs;
        /**
         * Starts with zero permits; run releases one after queuing the ';' evals, and that
         * unblocks start.
         */
        Semaphore fIndicateEvalHasOccured;

        static MatlabInterrupter start(final CompletionObserver obs) {
            MatlabInterrupter i = new MatlabInterrupter(obs);
            i.start();
            // Wait until the ';' evals have been queued by the interrupter thread.
            i.fIndicateEvalHasOccured.acquireUninterruptibly();
            return i;
        }

        public MatlabInterrupter(CompletionObserver obs) {
            super();
            fMCR = MatlabRefStore.getMatlabRef();
            fObs = obs;
            fLock = new Object();
            fInterruptHasOccured = false;
            fIndicateEvalHasOccured = new Semaphore(0);
        }

        public void run() {
            boolean firstTime = true;
            int attempts = 0;
            synchronized(fLock) {
                // The loop holds fLock, but wait releases it, so completed can take the lock and
                // set the flag.
                while (!fInterruptHasOccured) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to call fMCR.interrupt " + ++attempts + ", " + this.getId());
                    fMCR.interrupt();

                    // The ';' evals are queued only on the first pass; later passes only repeat
                    // interrupt.
                    if (firstTime) {
                        fMCR.eval(";", this);
                        // The second ';' only logs its completion.
                        fMCR.eval(";", new CompletionObserver() {
                            public void completed(int status, Object result) {
                                String s = (
                                        Matlab.getExecutionStatus(status) == 4
                                        ) ? "CTRL_C"
                                        : "COMPLETE";
                                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "interrupt ';' (2) complete, execution: " + s + ", " + MatlabInterrupter.this.getId());
                            }
                        });
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Pushed ';' onto IQM " + this.getId());
                        firstTime = false;
                        fIndicateEvalHasOccured.release();
                    }

                    try {
                        // Times out after sINTERRUPT_RETRY_INTERVAL ms (200 by default) so
                        // interrupt is retried; notifyAll from completed ends the wait early, and
                        // a swallowed InterruptedException just rechecks the flag.
                        fLock.wait(sINTERRUPT_RETRY_INTERVAL);
                    } catch (InterruptedException e) {
                        /* IGNORE */
                    }
                }
            }
        }


        // "Completion" is *supposed* to happen for the ";" _after_ interruption has actually taken effect
        public void completed(int status, Object result) {
            // Execution status 4 is logged as CTRLC, and any other value as COMPLETE.
            String s = (Matlab.getExecutionStatus(status) == 4) ? "CTRLC": "COMPLETE";
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "interrupt ';' (1) complete, execution: " + s + ", " + this.getId());
            synchronized (fLock) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "interrupt ';' complete - about to set flag, " + this.getId());
                // Set and notified under fLock so the waiting run loop sees it; the forwarded
                // observer is called afterwards, outside the lock.
                fInterruptHasOccured = true;
                fLock.notifyAll();
            }
            // Forward completion
            fObs.completed(status, result);
        }
    }

    /**
     * Public and mutable, and read on each wait, so changing it also affects interrupters that are
     * already running.
     */
    public static int sINTERRUPT_RETRY_INTERVAL = 200;
}
