package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/*
 * When we shutdown the lab, we call this class's run method in another thread.
 * It will first try to finishSession nicely.  If that fails, it will use native
 * code to send the signal SIGTERM, then SIGKILL, to ensure that the lab is
 * definitely terminated.
 */
class LabFinishSessionWithMonitoring implements Runnable {
    
    /**
     * Set from the MATLAB completion callback and read by the watchdog thread after its sleep.
     */
    private SyncBoolean fHasOrderlyShutdownCompleted = new SyncBoolean(false);
    private Thread fWatchdog;
    
    /**
     * @return a started instance of the class.
     */
    public static LabFinishSessionWithMonitoring create() {
        // The thread is started only after construction has finished, never from inside the
        // constructor.
        final LabFinishSessionWithMonitoring object = new LabFinishSessionWithMonitoring();
        object.init();
        return object;
    }
    
    private LabFinishSessionWithMonitoring() {
        fWatchdog = new Thread(this);
    }
    
    private void init() {
        fWatchdog.start();
    }
    
    private void onFinishSessionCompleted(int rawCommandStatus, Object output) {
        // Only execution status 0 counts as an orderly finish. Any other status leaves the flag
        // false, so the watchdog goes on to kill the process.
        if (Matlab.getExecutionStatus(rawCommandStatus) == 0) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "FinishSession was successful.");
            fHasOrderlyShutdownCompleted.setValueGetOldValue(true);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "FinishSession was not successful.  It finished with execution status " +
                Matlab.getExecutionStatus(rawCommandStatus) + ".");
        }
        
        // Interrupt the watchdog since we have finished
        fWatchdog.interrupt();
    }
    
    @Override
    public void run() {
        /*
         * If the lab does not finish the session in time, we send the signal
         * SIGTERM, and then SIGKILL, to kill the lab.
         */
        
        // First, clear any debug state.
        DebugUtils.interruptMatlabClearDebugState();
        
        // Second, try to finishSession nicely.
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
            "Finishing interactive session by running the command " +
            "parallel.internal.pool.stopInteractiveWorker;");
        MatlabRefStore.getMatlabRef().eval("parallel.internal.pool.stopInteractiveWorker;",
            new CompletionObserver() {
                @Override
                public void completed(int rawCommandStatus, Object output)
                {
                    onFinishSessionCompleted(rawCommandStatus, output);
                }
            });
        
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "ShutdownMonitor waiting for 120000 milliseconds.");
        
        // The completion callback interrupts this sleep to end the wait early. If that interrupt
        // lands before the sleep begins, the interrupt status makes sleep throw at once, so the
        // wake-up is not lost.
        try {Thread.sleep(120000L);}
        catch (InterruptedException e) {/* Do nothing, we'll check fHasOrderlyShutdownCompleted */}
        
        if (fHasOrderlyShutdownCompleted.getValue()) {
            return;
        }
        
        // Third, log that we are going to kill the lab
        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                "Shutdown timeout has expired.  Killing the lab.");
        
        try {
            // In order to kill the lab, we call a library to send signal 15 to
            // our own PID.
            final ProcessManipulation pm = new ProcessManipulation();
            pm.sendSIGTERM();
            
            // SIGTERM gets 5 seconds to take effect before SIGKILL is sent.
            try {Thread.sleep(5000L);}
            catch (InterruptedException e) {/* Do nothing, always send SIGKILL */}
            
            // If I'm still alive (!), then send SIGKILL
            pm.sendSIGKILL();
        
            try {Thread.sleep(5000L);}
            catch (InterruptedException e) {/* Do nothing, always call exit */}
        } finally {
            // Runs even if the native signal calls throw, so the process always ends here with
            // status 1.
            System.exit(1);
        }
    }
}
