package com.mathworks.toolbox.distcomp.pmode;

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
 * Utilities for dealing with removing any debug state remaining on the client arising from
 * direct client-side function calls.
 *
 */
class DebugUtils 
{
    /**
     * Time, in nanoseconds, to wait between attempts to 
     * interrupt again.
     */    
    public static long sINTERRUPT_RETRY_INTERVAL_NANOS = 2 * 1000 * 1000 * 1000;
    
    /**
     * Interrupt matlab and clean up it's debug state.
     */
    static void interruptMatlabClearDebugState() {
        // A null observer means nothing extra is queued once the first interrupt lands.
        interruptMatlabClearDebugState(null);
    }
    /**
     * Interrupt matlab and clean up it's debug state.
     */
    static void interruptMatlabClearDebugState(final CompletionObserver obs) {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Sending an interrupt to matlab.");
        final MatlabMCR MCR = MatlabRefStore.getMatlabRef();
        
        
        // start() returns only after the first interrupt has been sent and both no-op evals have
        // been queued, so the dbclear and dbquit below are always queued after them. The outer
        // observer is reached through one more eval, queued from the completion callback behind
        // whatever was queued by then.
        MatlabInterrupter.start(new CompletionObserver() {
            @Override
            public void completed(int fEvalID, Object var) {
                if (obs != null) {                    
                    MCR.evalNoOutput("disp('')", obs);
                }
            }
        });
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupter has now started.");
        
        MCR.evalNoOutput("dbclear all;", getLoggingCompletionObserver("sDBCLEAR_COMMAND"));
        // dbquit is issued only when MATLAB reports it is in debug mode.
        MCR.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;",
                getLoggingCompletionObserver("sDBQUIT_COMMAND"));
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                               "sDBCLEAR_COMMAND and sDBQUIT_COMMAND put on IQM");
    }
    
    /**
     * Interrupt matlab, clean up debug state, clear the staging interrupt mechanism
     * in Matlab, putting the completion observer onto the IQM then evaluating the
     * command to check that interrupt.
     */
    static void interruptMatlabClearDebugStateUseMwmpi(final CompletionObserver observer) {
        final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
        // The observer is tied to the interrupt path, not to the remoteParallelFunction eval
        // queued next.
        interruptMatlabClearDebugState(observer);
        matlabRef.evalNoOutput("remoteParallelFunction([], [], true)",
                getLoggingCompletionObserver("sUSE_MWMPI_COMMAND"));
        PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                               "sUSE_MWMPI_COMMAND put on IQM");
    }
    
    /**
     * Clean up debug state, clear the staging interrupt mechanism
     * in Matlab, putting the completion observer onto the IQM then evaluating the
     * command to check that interrupt.
     */
    static void clearDebugStateUseMwmpi(final CompletionObserver observer) {
        final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
        matlabRef.evalNoOutput("dbclear all;", getLoggingCompletionObserver("sDBCLEAR_COMMAND"));
        matlabRef.evalNoOutput("if system_dependent('IsDebugMode'), dbquit all; end;",
                getLoggingCompletionObserver("sDBQUIT_COMMAND"));
        // Unlike interruptMatlabClearDebugStateUseMwmpi, no interrupt is sent here. The observer
        // fires when the last of the three queued evals completes.
        matlabRef.evalNoOutput("remoteParallelFunction([], [], true)", observer);
    }
    
    /**
     * Returns an observer that only logs the tag and the eval's execution status. It calls nothing
     * further.
     */
    private static CompletionObserver getLoggingCompletionObserver(final String logMessage) {
        return new CompletionObserver() {
            @Override
            public void completed(int fEvalID, Object var) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                                       "Completion observer with logMessage : " + logMessage + " with status " +
                                       Matlab.getExecutionStatus(fEvalID));
            }
        };
    }
    
    
    /** 
     * Repeatedly interrupts MATLAB until a completion observer is invoked,
     * after which it logs some diagnostic information and calls the given observer.
     *
     */
    static class MatlabInterrupter 
    extends Thread
    implements CompletionObserver {
        
        MatlabMCR fMCR = MatlabRefStore.getMatlabRef();
        CompletionObserver fObs;

        ReentrantLock fLock;
        Condition fCond;
        AtomicBoolean fInterruptHasOccurred;
        Semaphore fIndicateEvalHasOccurred;
        volatile RuntimeException fFailure;
        /** Factory method. Only returns when the interrupter has interrupted matlab once. */
        static MatlabInterrupter start(CompletionObserver observer) {
            // Checked only when assertions are enabled.
            assert !NativeMatlab.nativeIsMatlabThread() : 
                "Do not attempt to interrupt MATLAB from MATLAB!";
            MatlabInterrupter interrupter = new MatlabInterrupter(observer);
            interrupter.start();
            // Waits, ignoring thread interrupts, until run() has sent the first interrupt and
            // queued both no-op evals.
            interrupter.fIndicateEvalHasOccurred.acquireUninterruptibly();
            if (interrupter.fFailure != null) {
                throw interrupter.fFailure;
            }
            return interrupter;
        }

        MatlabInterrupter(CompletionObserver observer) {
            fObs = observer;
            fLock = new ReentrantLock();
            fCond = fLock.newCondition();
            fInterruptHasOccurred = new AtomicBoolean(false);
            // Starts with no permits, so start() blocks until run() releases one.
            fIndicateEvalHasOccurred = new Semaphore(0);
        }

        public void run() {
            int attemptNum = 0;
            boolean interruptedForFirstTime = true;
            // The lock is held for the whole loop. awaitNanos gives it up while waiting, and that
            // is when completed() can take it to signal.
            fLock.lock();
            try {
                // completed() sets this flag before taking the lock, and run() only lets the lock
                // go inside awaitNanos. A signal therefore cannot be missed between this check and
                // the wait.
                while(!fInterruptHasOccurred.get()) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                            "About to call fMCR.interrupt " + ++attemptNum + ", " + getId());
                    // Resent every retry interval until the first no-op eval completes. At the
                    // default of 2,000,000,000 ns, that is every 2 s.
                    fMCR.interrupt();
                    if(interruptedForFirstTime) {
                        // After the first interrupt, push two no-op evals onto the IQM. The
                        // completion of the first one stops this loop. Then release the
                        // semaphore so that start() can return.

                        fMCR.evalNoOutput("disp('')", this);
                        // The second no-op only logs its status. Its completion does not stop the
                        // loop.
                        fMCR.evalNoOutput("disp('')", 
                                          new CompletionObserver () {
                                          public void completed(final int fEvalID, final Object var) {
                                              checkAndLogNullCommandStatus(2, fEvalID);
                                          }
                                          });
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                                "Pushed 2 sNULL_MATLAB_COMMAND onto IQM " + getId());
                        interruptedForFirstTime = false;
                        // Released exactly once, and only after both evals are queued.
                        fIndicateEvalHasOccurred.release();
                    }
                    try {
                        // Wakes on a signal, a timeout or a spurious wakeup. The return value is
                        // ignored because the loop re-checks the flag.
                        fCond.awaitNanos(sINTERRUPT_RETRY_INTERVAL_NANOS);                        
                    } catch (InterruptedException e) {
                        // The loop continues. awaitNanos has cleared the thread's interrupted
                        // status, and it is not restored.
                        PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                                               "InterruptedException caught whilst awaiting, ", 
                                               this.getId());
                    }
                }
            } catch (RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread failed.", e);
                fFailure = e;
            } finally {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt thread ending");
                if (interruptedForFirstTime) {
                    fIndicateEvalHasOccurred.release();
                }
                fLock.unlock();
            }
        }

        /** Completion observer which stops the interrupting. */
        public void completed(final int fEvalID, final Object var) {

            // Flag that we don't need to fire the interrupt again.
            fInterruptHasOccurred.set(true);

            // Check if we are running on matlab's main thread and log the execution status.
            checkAndLogNullCommandStatus(1, fEvalID);
            
            // Notify the interrupter (which is sitting in a loop waiting for a completion
            // observer to be called) that it can die.
            fLock.lock();
            // Condition.signalAll requires holding fLock. The lock is released before fObs is
            // called. fObs is called unconditionally, so the observer given to start() must be
            // non-null.
            try {
                fCond.signalAll();
            } finally {                
                fLock.unlock();                
            }
            
            // Finally call the observer we've been asked to call.
            this.fObs.completed(fEvalID, var);
        }


        private void checkAndLogNullCommandStatus(int observerNum, final int fEvalID) {
            boolean isMatlabThread = NativeMatlab.nativeIsMatlabThread();
            if(!isMatlabThread) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                        "Completion observer (" + observerNum + ") not invoked on MATLAB main thread.");
                // With assertions disabled, a call off the MATLAB thread is only logged at level
                // ZERO.
                assert false : "Completion observer (" + observerNum + ") must run on the MATLAB main thread.";
            }
            // Status 4 is logged as CTRL_C, and any other status as COMPLETE.
            String execution = 
                (Matlab.getExecutionStatus(fEvalID) == 4) ? "CTRL_C" : "COMPLETE";
            PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR, 
                    "sNULL_MATLAB_COMMAND (" + observerNum + ") complete, execution: " +
                    execution + ", about to set flag, " + getId());
            
        }
    }
}
