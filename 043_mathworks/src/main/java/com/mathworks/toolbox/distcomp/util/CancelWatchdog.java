package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessProxy;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * A CancelWatchdog is used to determine if a job/task has completed
 * executing within some period of time. After a specific amount of
 * time, a user-defined exit action is performed unless the ok()
 * method is called first.
 * 
 * This mechanism is intended to be used to terminate/cancel a job or
 * task if it fails to complete in a certain amount of time.
 */
public class CancelWatchdog implements Runnable {
    private long fTimeoutMillis;
    private Thread fThread;
    
    private static class JobCancelExitMode implements ExitMode {
        private WorkUnitAccessProxy fWUAccessProxy;
        private Uuid[] fWorkIds;
        private String fMsg;
        
        private JobCancelExitMode(final WorkUnitAccessProxy wuAccessProxy,
                                  final Uuid[] workIds,
                                  final String msg)
        {            
            fWUAccessProxy = wuAccessProxy;
            fWorkIds = workIds;
            fMsg = msg;
        }
        
        public void exit() {
            // Ask the WorkUnitAccessProxy to rerun or cancel the work units,
            // giving the same reason for each of them. If that fails,
            // terminate MATLAB.
            final String[] cancelReasons = new String[fWorkIds.length];
            
            for (int k = 0; k < fWorkIds.length; k++) {
                cancelReasons[k] = fMsg;
            }
            
            try {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                                       "JobCancelExitMode about to call rerunOrCancel");
                fWUAccessProxy.rerunOrCancel(fWorkIds, cancelReasons);
            } catch (final RemoteException e) {
                NativeMethods.terminateMATLAB("Failed to cancel job. " + 
                                              "Cancellation because: " + fMsg, 
                                              1000L);
            }
        }
    }
    
    private static class HardExitExitMode implements ExitMode {
        private int fExitCode = 1;
        
        private HardExitExitMode(final int exitCode) {
            fExitCode = exitCode;
        }
        
        public void exit() {
            // Just exit with the given exit code.
            System.exit(fExitCode);
        }
    }
    
    private boolean fShouldActuallyCancel = true;
    private ExitMode fExitMode;
    
    private interface ExitMode {
        public void exit();
    }
    
    private CancelWatchdog(final int timeoutSec) {
        fTimeoutMillis = timeoutSec * 1000L;
        fThread = new Thread(this);
    }
    
    /**
     * Constructs a CancelWatchdog which causes the JVM to exit with
     * exitCode in timeoutSec seconds.
     * 
     * @param exitCode The exit code with which to exit the client JVM
     * if it doesn't complete within {@code timeoutSec} seconds.
     * @param timeoutSec The number of seconds after which this
     * function will forcefully terminate the process.
     */
    public CancelWatchdog(final int exitCode, final int timeoutSec) {
        this(timeoutSec);
        fExitMode = new HardExitExitMode(exitCode);
        fThread.start();
    }
    
    /**
     * Constructs a CancelWatchdog which causes the specified job/task
     * to be cancelled in {@code timeoutSec} seconds.
     * 
     * @param wuAccessProxy The unit access proxy which allows
     * canceling of the specified job/task.
     * @param workIds The job/tasks to cancel if this CancelWatchdog
     * doesn't get an ok() call in timeoutSec seconds.
     * @param cancelReason The reason this watchdog is cancelling the
     * job/tasks.
     * @param timeoutSec The number of seconds after which this
     * function will cancel the job/task.
     */
    public CancelWatchdog(final WorkUnitAccessProxy wuAccessProxy,
                          final Uuid[] workIds,
                          final String cancelReason,
                          final int timeoutSec) {
        this(timeoutSec);
        fExitMode = new JobCancelExitMode(wuAccessProxy, workIds, cancelReason);
        fThread.start();
    }
    
    public void run() {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "CancelWatchdog started");
        final long startTime = System.currentTimeMillis();
        
        while (System.currentTimeMillis() < (startTime + fTimeoutMillis)) {
            final long timeUntilCheck = 
                (startTime + fTimeoutMillis) - System.currentTimeMillis();
            
            synchronized (this) {
                try {
                    wait(Math.max(1L, timeUntilCheck));
                } catch (final InterruptedException ignore) {
                }
                
                if (!fShouldActuallyCancel) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                                           "CancelWatchdog received OK - no need to cancel");
                    return;
                }
            }
        }
        
        synchronized (this) {
            if (fShouldActuallyCancel) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                    "CancelWatchdog about to call fExitMode.exit()");
                    
                fExitMode.exit();
            }
        }
    }
    
    /**
     * Cancel the pending exit mode because the job/task completed
     * normally.
     */
    public synchronized void ok() {
        fShouldActuallyCancel = false;
        notifyAll();
    }
}
