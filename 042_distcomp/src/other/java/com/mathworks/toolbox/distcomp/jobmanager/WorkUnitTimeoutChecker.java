package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.jini.id.Uuid;

/**
 * WorkUnitTimeoutChecker cancels WorkUnits when their timeout period
 * has elapsed.
 *
 * WorkUnits are added to a map of WorkUnitTimeout objects, which a
 * checker thread tests for expiry whenever it wakes up.
 */
public final class WorkUnitTimeoutChecker {

    /** Hashmap of watched Workunits hashed by their uuids */
    private final HashMap<Uuid, WorkUnitTimeout> fWorkUnitTimeouts =
        new HashMap<Uuid, WorkUnitTimeout>();

    /** The storage cache */
    private final StorageCache fStorage;

    /** The util.TimeProvider to retrieve the current time */
    private final TimeProvider fTimeProvider;

    /** The thread */
    private static Thread sCheckerThread;

    /** The singleton WorkUnitTimeoutChecker object */
    private static WorkUnitTimeoutChecker sWorkUnitTimeoutChecker = null;

    /** Flag used for terminating the checking thread */
    private boolean fTerminated = false;

    /**
     * Retrieves the singleton instance of WorkUnitTimeoutCheckers
     * Ensure that the method init has been called at least once before calling this.
     * @return WorkUnitTimeoutChecker The single instance
     */
    public static synchronized WorkUnitTimeoutChecker instance() {
        // Returns null until init has run, and again after clear.
        return sWorkUnitTimeoutChecker;
    }

    /**
     * Constructor - Create a WorkUnitTimeoutChecker
     */
    public WorkUnitTimeoutChecker(StorageCache storage) {
        this.fStorage = storage;
        this.fTimeProvider = new SystemTimeProvider();
    }

    /**
     * Creates a WorkUnitTimeoutChecker with a TimeProvider object
     * @param storage The storage cache from which timed out WorkUnits
     *              are read
     * @param timeProvider The time provider to use.
     */
    public WorkUnitTimeoutChecker(StorageCache storage, TimeProvider timeProvider) {
        this.fStorage = storage;
        this.fTimeProvider = timeProvider;
    }

    /**
     * Initialize the object if it hasn't already been initialized
     * @param storage The storage of the JobManager
     */
    static synchronized void init(StorageCache storage) {
        if (sWorkUnitTimeoutChecker == null) {
            // The single instance
            sWorkUnitTimeoutChecker = new WorkUnitTimeoutChecker(storage);
            Runnable checker = new Runnable() {
                @Override
                public void run() {
                    // Reads the static field rather than a captured reference. clear nulls it only
                    // after this thread has been joined.
                    sWorkUnitTimeoutChecker.check();
                }
            };
            sCheckerThread = new Thread(checker, "WorkUnitTimeoutChecker");
            sCheckerThread.start();
        }
    }

    /**
     * Clear the reference to the single instance of this object
     */
    static synchronized void clear() {
        // Make sure it terminates
        sWorkUnitTimeoutChecker.terminate();

        try {
            // Blocks until the checker has seen fTerminated and left check().
            sCheckerThread.join();
        } catch (InterruptedException ie) {
            // intentionally ignored
        }
        // Clear the static references.
        sWorkUnitTimeoutChecker = null;
    }

    /**
     * Add a registration
     * @param workUnitID The uuid of the work unit
     * @param timeout The work unit timeout
     */
    public synchronized void addWorkUnit(Uuid workUnitID, long timeout) {
        // Only finite timeouts are watched.
        if (timeout != Long.MAX_VALUE) fWorkUnitTimeouts.put(workUnitID, new WorkUnitTimeout(workUnitID, timeout));
        // Notifies even when nothing was added; the checker then only rescans.
        notify();
    }

    /**
     * Remove a registration
     * @param workUnitID The uuid of the work unit
     */
    public synchronized void removeWorkUnit(Uuid workUnitID) {
        // No notify is needed; a removed unit is simply absent when the checker next wakes.
        fWorkUnitTimeouts.remove(workUnitID);
    }

    /**
     * Check that workunits are completing properly.
     * Loop indefinitely waiting for wakeup
     * When we wake up we do 2 things
     * 1. loop through all the work units registered searching for the one which expires first,
     * 2. cancel any that have expired.
     */
    private void check() {
        while(true) {
            synchronized(this) {
                // Read under the lock so the flag set by terminate is seen.
                if(fTerminated) {
                    return;
                }
            }
            // When units expired, this returns without waiting and the map is scanned again at
            // once.
            removeExpiredRegistrationsAndThenWaitOrCancel();
        }
    }

    /**
     * Remove expired registrations from the map before either waiting for the
     * next timeout or cancelling the work units.
     */
    private void removeExpiredRegistrationsAndThenWaitOrCancel() {
        ArrayList<Uuid> expiredWorkUnits = new ArrayList<Uuid>();

        synchronized (this) {
            long waitTime = Long.MAX_VALUE;

            // Remove expired registrations.
            waitTime = removeExpiredRegistrations(fTimeProvider.currentTimeMillis(), expiredWorkUnits);

            // If there are no expired work units then wait.
            if (expiredWorkUnits.size() == 0) {
                try {
                    // Waits for Long.MAX_VALUE when nothing is registered. addWorkUnit and
                    // terminate notify to cut the wait short so the earliest deadline is
                    // recomputed.
                    wait(waitTime);
                } catch (InterruptedException e) {}
            }
        }
        // Cancel all expired work units.
        for (Uuid workUnitId : expiredWorkUnits) {
            try {
                cancelWorkUnit(workUnitId);
            } catch (MJSException e) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to cancel work unit",  e);
            }
        }
   }

    /**
     * Terminate the thread
     */
    private synchronized void terminate() {
        fTerminated = true;
        notify();
    }

    /**
     * Remove expired registrations from the map.
     * @param currentTime The current time
     * @param expiredWorkUnits A list from within which to put uuids of any expired work units
     * @return Time in milliseconds before the next timeout is elapsed.
     */
    private long removeExpiredRegistrations(long currentTime, ArrayList<Uuid> expiredWorkUnits) {
        long waitTime = Long.MAX_VALUE;
        Iterator<WorkUnitTimeout> it = fWorkUnitTimeouts.values().iterator();
        while (it.hasNext()) {
            WorkUnitTimeout registration = it.next();

            if (registration.isExpired(currentTime)) {
                // Add the expired registation to the list
                expiredWorkUnits.add(registration.iWorkUnitID);
                // This work unit has expired so remove it from the list
                it.remove();
            } else {
                // determine if this work unit is the earliest timeout so far
                long proposedWaitTime = registration.iStartTimeMillis + registration.iTimeoutMillis - currentTime + 1;
                if (proposedWaitTime < waitTime) waitTime = proposedWaitTime;
            }
        }
        return waitTime;
    }

    /**
     * Cancel the work unit with this uuid
     * @param workUnitID The uuid of the work unit to cancel
     */
    private void cancelWorkUnit(Uuid workUnitID) throws MJSException {
        try {
            WorkUnitImpl  workUnit = fStorage.readWorkUnit(workUnitID);
            // Integer division truncates, so a 1500 ms timeout is reported as 1 second.
            long timeoutInSeconds = workUnit.getTimeout()/1000;
            String type = workUnit.workUnitTypeForPrinting();
            StringBuilder statusString = new StringBuilder();
            statusString.append("The ");
            statusString.append(type);
            statusString.append(" was cancelled because it failed to finish within the specified ");
            statusString.append(type);
            statusString.append(" timeout of ");
            statusString.append(timeoutInSeconds);
            statusString.append(" seconds.");
            String statusMessage = statusString.toString();

            if (workUnit instanceof TaskImpl) {
                // Tasks may be rerun instead of cancelled.
                workUnit.rerunOrCancel(statusMessage);
            } else {
                workUnit.cancel(statusMessage);
            }
        } catch (WorkUnitNotFoundException e) {
            // The work unit is no longer stored, so there is nothing to cancel.
        }
    }

    /**
     *  Nested class to remember timeouts
     */
    private class WorkUnitTimeout {
        private Uuid iWorkUnitID;
        private long iTimeoutMillis;
        private long iStartTimeMillis;


        WorkUnitTimeout(Uuid iWorkUnitID, long iTimeoutMillis) {
            this.iWorkUnitID = iWorkUnitID;
            this.iTimeoutMillis = iTimeoutMillis;
            // The clock starts at registration. Adding the same uuid again replaces the entry and
            // restarts it.
            this.iStartTimeMillis = fTimeProvider.currentTimeMillis();
        }

        public boolean isExpired(long checkTime) {
            // Strict comparison, so a unit is still live when the elapsed time equals its timeout
            // exactly.
            return (checkTime - this.iStartTimeMillis ) > iTimeoutMillis;
        }
    }
}
