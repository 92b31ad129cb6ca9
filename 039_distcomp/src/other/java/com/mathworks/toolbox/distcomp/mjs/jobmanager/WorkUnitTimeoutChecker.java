package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Class in charge of canceling work units that go over their timeout value.
 * 
 * The timeout functionality is implemented as a singleton instance that starts up a thread in charge
 * of checking if work units are past their timeout. Work units are added to and removed from the
 * set of monitored work units through {@link #addWorkUnit} and {@link #removeWorkUnit}.
 * 
 * The checker thread sleeps until a work unit is added, the checker is terminated, or the
 * soonest remaining timeout is due.
 */
public final class WorkUnitTimeoutChecker {
    // Static fields
    private static WorkUnitTimeoutChecker sWorkUnitTimeoutChecker = null;
    /**
     * Set and read only inside the class-synchronized init and clear. The thread runs the
     * checker's check loop until terminate is called.
     */
    private static Thread sCheckerThread = null;
    
    // Instance fields
    private final WorkUnitStorage fStorage;
    /**
     * Every start and current time comes from this provider, so a test provider controls when
     * entries expire.
     */
    private final TimeProvider fTimeProvider;
    private final ReentrantLock fLock = new ReentrantLock();
    /**
     * Signalled on every add and on terminate. It is not signalled on remove, so the thread may
     * wake at a deadline that has been removed and just recompute.
     */
    private final Condition fWorkUnitAddedOrTerminated = fLock.newCondition();
    private boolean fTerminated = false;
    /**
     * Guarded by fLock. Keyed by work unit ID, so adding an ID again replaces its entry and
     * restarts its clock.
     */
    private final HashMap<Uuid, WorkUnitTimeout> fWorkUnitTimeouts = new HashMap<Uuid, WorkUnitTimeout>();
    
    /**
     * Creates a checker that uses the system time.
     * @param storage Work unit storage
     */
    public WorkUnitTimeoutChecker(WorkUnitStorage storage)
    {
        fStorage = storage;
        // These constructors start no thread. Only init creates the checker that runs.
        fTimeProvider = new SystemTimeProvider();
    }
    
    /**
     * Creates a checker that uses the given time provider.
     * @param storage Work unit storage
     * @param timeProvider Source of the current time
     */
    public WorkUnitTimeoutChecker(WorkUnitStorage storage, TimeProvider timeProvider)
    {
        fStorage = storage;
        fTimeProvider = timeProvider;
    }
    
    /**
     * Initialize WorkUnitTimeoutChecker, spawning a new thread to check work units.
     * @param storage Work unit storage
     */
    static synchronized void init(WorkUnitStorage storage)
    {
        // Only the first call takes effect. Later calls are ignored until clear runs, even if they
        // pass a different storage.
        if (sWorkUnitTimeoutChecker == null) {
            sWorkUnitTimeoutChecker = new WorkUnitTimeoutChecker(storage);
            Runnable checkerThread = new Runnable() {
                public void run()
                {
                    sWorkUnitTimeoutChecker.check();
                }
            };
            sCheckerThread = new Thread(checkerThread, "WorkUnitTimeoutChecker");
            // A daemon thread, so the checker does not keep the JVM alive.
            sCheckerThread.setDaemon(true);
            sCheckerThread.start();
        }
    }
    
    /**
     * Clear any instances of WorkUnitTimeoutChecker.
     * Note that this only cleans up the singleton, no additional cleanup is done.
     */
    static synchronized void clear()
    {
        if (sWorkUnitTimeoutChecker != null) {
            sWorkUnitTimeoutChecker.terminate();
            try {
                // Join before nulling the field, because the thread's runnable reads that field.
                sCheckerThread.join();
            } catch (InterruptedException ex) {
                // Ignore; the thread has already been told to terminate.
            }
            sWorkUnitTimeoutChecker = null;
        }
    }
    
    /**
     * Obtain an instance of WorkUnitTimeoutChecker
     * @return An instance of WorkUnitTimeoutChecker, or null if not initialized.
     */
    public static synchronized WorkUnitTimeoutChecker instance()
    {
        return sWorkUnitTimeoutChecker;
    }
    
    /**
     * Add a work unit to the work units whose running time is enforced.
     * A timeout of Long.MAX_VALUE means no timeout, and the work unit is not added.
     * @param workUnitID The ID of the work unit.
     * @param timeoutMillis Time that the work unit is allowed to run for, before being automatically canceled.
     */
    public void addWorkUnit(Uuid workUnitID, long timeoutMillis)
    {
        fLock.lock();
        try {
            // Long.MAX_VALUE means no timeout. Such a unit is not stored, but the signal below is
            // still sent.
            if (timeoutMillis != Long.MAX_VALUE) {
                fWorkUnitTimeouts.put(workUnitID, new WorkUnitTimeout(workUnitID, timeoutMillis));
            }
            // Wakes the checker so it recomputes its wait, since a new entry may be due sooner
            // than the current one.
            fWorkUnitAddedOrTerminated.signalAll();
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Remove a work unit from the work units that are being monitored by WorkUnitTimeoutChecker.
     * @param workUnitID The ID of the work unit to remove.
     */
    public void removeWorkUnit(Uuid workUnitID)
    {
        fLock.lock();
        try {
           fWorkUnitTimeouts.remove(workUnitID);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Checks if any of the work units have gone over their timeout period, and will cancel them if necessary.
     * Runs until the checker is terminated.
     */
    private void check()
    {
        boolean terminated = false;
        while (!terminated) {
            terminated = removeExpiredRegistrationsAndThenWaitOrCancel();
        }
    }

    /* One pass of {@link #check}; returns true once the checker has been terminated. */
    private boolean removeExpiredRegistrationsAndThenWaitOrCancel() {
        boolean terminated = false;
        
        List<Uuid> expiredIDs = new ArrayList<Uuid>();
        
        fLock.lock();
        try {
            if (fTerminated) {
                terminated = true;
            } else {
                // Default wait when there is nothing to wait for
                long minWait = Long.MAX_VALUE;
                
                // The time is read once, so every entry in this pass is compared against the same
                // instant.
                long waitTime = removeExpiredRegistrations(fTimeProvider.currentTimeMillis(), expiredIDs);
                if (waitTime < minWait) {
                    minWait = waitTime;
                }
                
                // When something has expired, the thread skips the wait and recomputes as soon as
                // the cancels are done. With no entries, minWait stays Long.MAX_VALUE and the wait
                // lasts until a signal.
                if (expiredIDs.isEmpty()) {
                    // Wait until a work unit is added, the checker is
                    // terminated, or the soonest timeout is due.
                    fWorkUnitAddedOrTerminated.await(minWait, TimeUnit.MILLISECONDS);
                }
            }
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "WorkUnitTimeoutChecker thread interrupted.", e);
            
            // Restore the interrupt flag.
            Thread.currentThread().interrupt();
        } finally {
            fLock.unlock();
        }
        
        // Cancels run after the lock is released, so storage calls do not block addWorkUnit or
        // removeWorkUnit. A failed cancel is logged and not retried, because its entry has already
        // been removed.
        for (Uuid workUnitID : expiredIDs) {
            try {
                cancelWorkUnit(workUnitID);
            } catch (MJSException mjsEx) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to cancel work unit", mjsEx);
            }
        }
        return terminated;
    }
    
    private void terminate()
    {
        fLock.lock();
        try {
            fTerminated = true;
            fWorkUnitAddedOrTerminated.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Populate 'expiredList' with work units who have out-lived their
     * timeout. Delete those work units from the pending timeouts.
     * 
     * @return the time until the soonest remaining timeout expires, or Long.MAX_VALUE if none remain.
     */
    private long removeExpiredRegistrations(
        long currentTime,
        List<Uuid> expiredList)
    {
        long minWait = Long.MAX_VALUE;
        for (Iterator<WorkUnitTimeout> it = fWorkUnitTimeouts.values().iterator(); it.hasNext();) {
            WorkUnitTimeout workUnitTimeout = it.next();
            if (workUnitTimeout.isExpired(currentTime)) {
                expiredList.add(workUnitTimeout.iWorkUnitID);
                it.remove();
            } else {
                // The +1 is needed because isExpired uses a strict >. For example, start 1000,
                // timeout 500 and now 1200 give a wait of 301. The thread wakes at 1501, where the
                // elapsed 501 > 500. A zero timeout gives a wait of 1 at registration.
                final long waitTime = (workUnitTimeout.iStartTimeMillis + workUnitTimeout.iTimeoutMillis)
                    - currentTime + 1;
                if (waitTime < minWait) {
                    minWait = waitTime;
                }
            }
        }
        return minWait;
    }
    
    /**
     * Cancels the work unit; tasks are rerun or cancelled instead.
     * @param workUnitID ID of the work unit to cancel.
     */
    private void cancelWorkUnit(Uuid workUnitID) throws MJSException
    {
        try {
            WorkUnitImpl workUnitImpl = fStorage.readWorkUnit(workUnitID);
            // Integer division truncates, so 1500 ms is reported as 1 second.
            long timeout = workUnitImpl.getTimeout()/1000;
            final String workUnitType = workUnitImpl.workUnitTypeForPrinting();
            // Tasks go through rerunOrCancel. Every other work unit type is cancelled outright.
            if (workUnitImpl instanceof TaskImpl) {
                workUnitImpl.rerunOrCancel(new WorkUnitTimeoutMessage(workUnitType, timeout));
            } else {
                workUnitImpl.cancel(new WorkUnitTimeoutMessage(workUnitType, timeout));
            }
        } catch (WorkUnitNotFoundException wunfe) {
            // The work unit no longer exists, so there is nothing to cancel.
        }
    }
    
    private static class WorkUnitTimeoutMessage extends SimpleCancelMessage
    {
        WorkUnitTimeoutMessage(final String workUnitType, final long timeoutSeconds)
        {
            // The timeout is passed as a decimal string of whole seconds.
            super(new mjs.WorkUnitTimeout(workUnitType, workUnitType, Long.toString(timeoutSeconds)));
        }
    }
    
    /**
     * Timeout entry for a single work unit.
     */
    private class WorkUnitTimeout
    {
        private Uuid iWorkUnitID;
        private long iTimeoutMillis; // Timeout in milliseconds
        private long iStartTimeMillis;
        
        WorkUnitTimeout(Uuid workUnitID, long timeOutMillis)
        {
            iWorkUnitID = workUnitID;
            iTimeoutMillis = timeOutMillis;
            // The clock starts when the work unit is registered, not when it was created in
            // storage.
            iStartTimeMillis = fTimeProvider.currentTimeMillis();
        }
        
        /**
         * Returns true if the object has timed-out
         * @param currentTimeMillis The current time in milliseconds, from the checker's time provider.
         * @return True if the object timed-out
         */
        public boolean isExpired(long currentTimeMillis)
        {
            // Expiry means strictly more than the timeout has elapsed. At exactly the timeout, the
            // entry is not yet expired.
            return ((currentTimeMillis - iStartTimeMillis) > iTimeoutMillis);
        }
    } // End class WorkUnitTimeout
}
