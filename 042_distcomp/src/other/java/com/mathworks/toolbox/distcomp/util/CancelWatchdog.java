package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.ClientWorkUnitAccess;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
* For solvers that can be safely cancelled, if at any point the Task does not
* unregister the CancelWatchdog before the watcher thread spawned for it
* reaches the end of its timeout (ie it is not stopped immediately after
* being created) by default it will cancel its job
*/
public class CancelWatchdog implements Runnable
{
    /**
     * Fixed at construction. The deadline is measured from the moment run starts.
     */
    private long fTimeoutMillis;
    private Thread fThread;

    /**
    * Interface that defines how a CancelWatchdog needs to kill the task once it has timed out
    */
    private interface ExitMode
    {
        public void exit();
    }

    /**
    * ExitMode that encapsulates job cancellation
    */
    private static class JobCancelExitMode implements ExitMode
    {
        private ClientWorkUnitAccess fClientWorkUnitAccess;
        private Uuid[] fWorkIds;
        private String fMsg;

        /**
         * The same msg is used as the error for every work id.
         */
        private JobCancelExitMode(ClientWorkUnitAccess clientWorkUnitAccess, Uuid[] workIds, String msg)
        {
            fClientWorkUnitAccess = clientWorkUnitAccess;
            fWorkIds = workIds;
            fMsg = msg;
        }

        public void exit()
        {
            // ----- cancel the job -----
            String[] errorMessages = new String[fWorkIds.length];
            // One message per work id, so both arrays passed to rerunOrCancel have the same
            // length.
            for (int i = 0; i < fWorkIds.length; i++)
            {
                errorMessages[i] = fMsg;
            }
            try
            {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "JobCancelExitMode about to call rerunOrCancel");
                fClientWorkUnitAccess.rerunOrCancel(fWorkIds, errorMessages);
            }
            catch (RemoteException e)
            {
                // The cancellation failed for some reason, so just terminate MATLAB, trying to
                // record some details before we go.
                ProcessManipulation.terminateMATLAB("Failed to cancel job. Cancellation because: " + fMsg,
                                                    1000L);
            }
            catch (MJSException e)
            {
                // The cancellation failed for some reason, so just terminate MATLAB, trying to
                // record some details before we go.
                ProcessManipulation.terminateMATLAB("Failed to cancel job. Cancellation because: " + fMsg,
                                                    1000L);
            }
        }
    }

    /**
    * ExitMode that just calls System.exit
    */
    private static class HardExitExitMode implements ExitMode
    {
        /**
         * The constructor always overwrites this default.
         */
        private int fExitCode = 1;

        private HardExitExitMode(int exitCode)
        {
            fExitCode = exitCode;
        }

        public void exit()
        {
            System.exit(fExitCode);
        }
    }

    // For synchronizing the worker and watchdog - prevents watchdog kicking MATLAB in if OK has been received and NOT
    //                                              making unnecessary work by pinging jobmanager if we JUST timed out
    private boolean fShouldActuallyCancel = true;

    // How this watchdog terminates the task once the timeout has elapsed.
    private ExitMode fExitMode;


    // Initialize the fTimeoutMillis field and create (but don't start) the thread.
    private CancelWatchdog(int initialTimeoutSeconds)
    {
        // Converts seconds to milliseconds in long arithmetic. For example, 30 gives 30000.
        fTimeoutMillis = initialTimeoutSeconds * 1000L;
        // The thread is only created here. run reads fExitMode, so each public constructor assigns
        // it before calling start.
        fThread = new Thread(this);

    }

    /**
    * Constructor with a specified exit code for hard / forced MATLAB exit
    * @param exitCode the code that should be given to System.exit    
    * @param initialTimeoutSeconds timeout for watchdog to sleep for after being started before terminating
    */
    public CancelWatchdog(int exitCode, int initialTimeoutSeconds)
    {
        this(initialTimeoutSeconds);
        fExitMode = new HardExitExitMode(exitCode);
        // Started last so that the watchdog thread sees fExitMode set.
        fThread.start();
    }

    /**
    * Constructor with information necessary to do job cancellation via ClientWorkUnitAccess
    * @param clientWorkUnitAccess required for job cancellation
    * @param workIds the work units that should be cancelled in the event that initialTimeoutSeconds
    *        elapses after creation of this object without ok() being called
    * @param msg the error message used for all the work units being cancelled
    * @param initialTimeoutSeconds time to wait before cancelling the work units
    */
    public CancelWatchdog(ClientWorkUnitAccess clientWorkUnitAccess, Uuid[] workIds, String msg, int initialTimeoutSeconds)
    {
        this(initialTimeoutSeconds);
        fExitMode = new JobCancelExitMode(clientWorkUnitAccess, workIds, msg);
        fThread.start();
    }

    public void run()
    {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "CancelWatchdog started");
        // Captured once, so the deadline stays start + fTimeoutMillis however many times the wait
        // wakes up.
        long start = System.currentTimeMillis();

        // The Thread.sleep method is documented as having
        // unspecified behavior when systems clocks are
        // changed.  Here we wait repeatedly so that we
        // cancel the work even if the system clock is
        // changed while this thread is waiting.
        while( System.currentTimeMillis() < (start +
                fTimeoutMillis) ) {

            // Recomputed on every pass so that interrupts and spurious wakeups only wait for the
            // time still left.
            final long remainingWait =
                start + fTimeoutMillis - System.currentTimeMillis();
            
            synchronized (this)
            {
                try
                {
                    // wait releases the monitor, which lets ok() take it and notify.
                    wait(Math.max(1L, remainingWait));
                }
                // Since this line is just inside a synchronized block we are guaranteed that no one
                // will wake up this thread after this line and the check etc succeeds (as calling ok()
                // is the only thing that can wake us up early)
                catch (InterruptedException e)
                {
                }
                // Still armed, so go back to the loop and check the deadline again.
                if(fShouldActuallyCancel)
                {
                    continue;
                }
                else
                {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "CancelWatchdog received OK - no need to cancel");
                    return;
                }
            }
        }

        // Checked again under the lock, because ok() may have run between the loop exit and here.
        synchronized (this)
        {
            if (fShouldActuallyCancel)
            {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "CancelWatchdog about to call fExitMode.exit()");
                // exit runs while holding the lock, so a concurrent ok() blocks until exit
                // returns.
                fExitMode.exit();
            }
        }
    }

    // Tells the CancelWatchdog everything is OK
    public synchronized void ok()
    {
        // The flag is only ever cleared. Once ok() runs, this watchdog never cancels.
        fShouldActuallyCancel = false;
        // Wake the watchdog thread from wait() so it sees the OK immediately
        // rather than waiting out the whole timeout.
        notifyAll();
    }
}
