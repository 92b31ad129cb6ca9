package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * When a lab needs to shut down, it runs two commands:
 *
 * <p>
 * <code>parallel.internal.pool.stopInteractiveWorker</code>: stops the
 * interactive worker.
 *
 * <p>
 * <code>dctFinishInteractiveSession</code>: finishes the interactive
 * session.
 *
 * <p>
 * Since these methods are all invoked asynchronously, this class monitors for
 * their completion and sends SIGTERM, then SIGKILL, and finally exits the JVM
 * if termination takes longer than expected.
 */
class LabFinishSessionWithMonitoring implements Runnable {

    /**
     * Set only when the stop-worker command reports success. The watchdog reads it after its wait
     * to decide whether to kill the process.
     */
    private final SyncBoolean fHasOrderlyShutdownCompleted = new SyncBoolean(false);

    private final Thread fWatchdog;


    /**
     * The watchdog starts only after the constructor returns, so run() never sees a partly built
     * object.
     */
    public static LabFinishSessionWithMonitoring create() {
        final LabFinishSessionWithMonitoring monitoring = new LabFinishSessionWithMonitoring();
        monitoring.init();

        return monitoring;
    }


    private LabFinishSessionWithMonitoring() {
        fWatchdog = new Thread(this);
        // Daemon, so this thread alone does not keep the JVM alive if the orderly shutdown lets it
        // exit.
        fWatchdog.setDaemon(true);
    }


    private void init() {
        fWatchdog.start();
    }


    /**
     * Invoked with the result of the command that stops the worker.  Marks the
     * orderly shutdown as complete if the command succeeded, and wakes up the
     * watchdog in either case.
     *
     * @param status A value that can be decoded into status using static methods
     * from the {@code Matlab} class.
     * @param result The output of the command
     */
    private void onStopWorkerCompleted(int status, Object result) {
        if (Matlab.getExecutionStatus(status) == 0) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Stopping the worker was successful.");
            fHasOrderlyShutdownCompleted.setValueGetOldValue(true);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                   "Stopping the worker was not successful.  It finished with" + 
                                   " execution status " + Matlab.getExecutionStatus(status) + 
                                   ".");
        }
        // This wakes the watchdog early on success and on failure. On failure the flag stays
        // false, so the kill sequence starts now rather than after the full two minutes.
        fWatchdog.interrupt();
    }


    public void run() {
        DebugUtils.interruptMatlabClearDebugState(); // clears the input semaphore and interrupts

        // Stop the worker
        PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                               "Stopping the worker by running the command " + 
                               "parallel.internal.pool.stopInteractiveWorker;");

        final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
        // eval is asynchronous, so both commands are queued back to back without waiting for the
        // first to finish.
        matlabRef.eval("parallel.internal.pool.stopInteractiveWorker;", 
            new CompletionObserver() {
                public void completed(int status, Object result) {
                    onStopWorkerCompleted(status, result);
                }
            }
        );

        // Finish the session
        PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                               "Finishing the session with command: " + 
                               "dctFinishInteractiveSession;");

        matlabRef.eval("dctFinishInteractiveSession;", 
            new CompletionObserver() {
                public void completed(int status, Object result) {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, 
                                           "Finished dctFinishInteractiveSession;" + 
                                           " with status: " + Matlab.getExecutionStatus(status) + 
                                           " and results: " + result);
                }
            }
        );

        // Wait up to two minutes for the orderly shutdown to complete.
        int waitTimeMillis = 120000;
        PackageInfo.LOGGER.log(DistcompLevel.THREE, 
                               "ShutdownMonitor waiting for " + waitTimeMillis + " milliseconds.");
        try {
            // 120000 ms is 2 minutes. This sleep normally ends early through the interrupt from
            // onStopWorkerCompleted.
            Thread.sleep(waitTimeMillis);

        } catch (InterruptedException e) {
            // Interrupted when stopping the worker has finished; log this and
            // restore the interrupt flag.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                   "ShutdownMonitor interrupted while waiting to quit");
            Thread.currentThread().interrupt();
        }

        // If the orderly shutdown of the session completed normally, don't signal.
        if (fHasOrderlyShutdownCompleted.getValue()) {
            return;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                               "Shutdown timeout has expired.  Killing the lab.");
        // Clear any wake-up interrupt so the grace periods below run in full.
        Thread.interrupted();
        // Whatever happens here, even an exception from ProcessManipulation, the finally block
        // still exits the JVM.
        try {
            ProcessManipulation manipulation = new ProcessManipulation();
            manipulation.sendSIGTERM();
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                       "ShutdownMonitor interrupted while waiting to terminate");
            }
            manipulation.sendSIGKILL();
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                       "ShutdownMonitor interrupted while waiting to kill");
            }
        } finally {
            // We don't really expect to get to here... the process should no longer be there.
            // if it doesn't die at least make sure we exit the jvm so we don't hang around.
            System.exit(1);
        }
    }
}
