package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.jini.id.Uuid;

/**
 * Background thread that cancels work units whose registered timeout has passed; one shared
 * instance is created by init and obtained from instance().
 */
public class WorkUnitTimeoutChecker extends Thread {

    private class WorkUnitTimeout {
        
        private Uuid iWorkUnitID;            // workunit id
        private long iTimeoutMillis;            // timeout for this task
        private long iStartTimeMillis;            // time when the timeout started
        
        /**
         * Constructor
         * @param workUnitID    workunit id
         * @param timeout        timeout in milliseconds
         */
        WorkUnitTimeout(Uuid workUnitID, long timeout) {
            iWorkUnitID    = workUnitID;
            iTimeoutMillis = timeout;
            iStartTimeMillis = fTimeProvider.currentTimeMillis();
        }

        /**
         * Check if the timeout is expired
         * @param currentTimeMillis current time in milliseconds
         * @return true if it is expired, otherwise false.
         */
        public boolean isExpired(long currentTimeMillis) {
            // Strictly greater, so a unit with start 1000 and timeout 500 is still live at 1500
            // and expires at 1501; that is why the wait time adds 1.
            return (currentTimeMillis - iStartTimeMillis) > iTimeoutMillis;
        }
        
        public Uuid getWorkUnitID() {
            return iWorkUnitID;
        }
    }
    
    private static WorkUnitTimeoutChecker sWorkUnitTimeoutChecker;
    
    private HashMap<Uuid, WorkUnitTimeout> fWorkUnitTimeouts;
    private StorageCache fStorage;
    private boolean fTerminated;
    private TimeProvider fTimeProvider;
    

    private WorkUnitTimeoutChecker(StorageCache storage) {
        fWorkUnitTimeouts = new HashMap<Uuid, WorkUnitTimeout>();
        fTerminated = false;
        fTimeProvider = new SystemTimeProvider();
        fStorage = storage;
    }
    
    static void init(StorageCache storage) {
        // Later calls are ignored while an instance exists, including their storage argument.
        if (sWorkUnitTimeoutChecker == null) {
            sWorkUnitTimeoutChecker = new WorkUnitTimeoutChecker(storage);
            sWorkUnitTimeoutChecker.start();
        }
    }
    
    /**
     * Precondition: init has been called since the last clear. After it returns, init may start a
     * fresh thread.
     */
    static void clear() {
        // stop the timeout checker and wait for it to terminate
        sWorkUnitTimeoutChecker.terminate();
        try {
            sWorkUnitTimeoutChecker.join();
        } catch (InterruptedException e) {
            /* ignore */
        }
        sWorkUnitTimeoutChecker = null;
    }
    
    public static WorkUnitTimeoutChecker instance() {
        return sWorkUnitTimeoutChecker;
    }
    
    public void setTimeProvider(TimeProvider timeProvider) {
        fTimeProvider = timeProvider;
    }
        
    @Override
    public void run() {
        
        while (true) {
            
            // outside the monitor, for if the wait() throws
            // an InterruptedException
            long waitTime  = Long.MAX_VALUE;

            List<Uuid> workUnitsToCancel = new ArrayList<Uuid>();
            
            synchronized (this) {
                if (fTerminated) {
                    return;
                }
                
                long currentTimeMillis = fTimeProvider.currentTimeMillis();

                long expiry = removeExpiredRegistrations(currentTimeMillis,
                        workUnitsToCancel);
                if (expiry < waitTime) {
                    waitTime = expiry;
                }

                // if we have no work to do ...
                if (workUnitsToCancel.size() == 0) {
                        
                    // Only wait when nothing was collected, so collected units are cancelled at
                    // once and the map is scanned again.
                    try {
                        // Never 0, which would mean wait until notified: unexpired entries give at
                        // least 1 and an empty map gives Long.MAX_VALUE.
                        wait(waitTime);
                    } catch (InterruptedException e) { 
                        /* ignore */
                    }
                } 
            }

            // now cancel the timed out work units, outside a monitor
            
            for (Uuid uid : workUnitsToCancel) {                
                // The monitor is not held here, so addWorkUnit and removeWorkUnit are not blocked
                // while storage is read.
                cancelWorkUnit(uid);
            }     
            
        }
        
    }
        
    public synchronized void addWorkUnit(Uuid workUnitID, long timeout) {
        // Long.MAX_VALUE means no timeout and is not registered. Re-adding an ID replaces its
        // entry and restarts its timeout. The notify makes the thread recompute its wait.
        if (timeout != Long.MAX_VALUE) {
            fWorkUnitTimeouts.put(workUnitID, new WorkUnitTimeout(workUnitID, timeout));
        }
        notify();
    }
    
    public synchronized void removeWorkUnit(Uuid workUnitID) {
        fWorkUnitTimeouts.remove(workUnitID);
    }

    private synchronized void terminate() {
        fTerminated = true;
        // Wakes the waiting thread so it sees the flag; units already collected are cancelled
        // before the next check.
        notify();
    }
    
    /**
     * Remove expired timeout registrations, collecting their work unit IDs, and return the
     * time to wait until the next one expires.
     */
    private long removeExpiredRegistrations(long currentTime, List<Uuid> workUnitsToCancel) {
        
        // if there's nothing in the list of timeouts, wake up in an arbitrarily long time,
        // otherwise wake up when the earliest remaining timeout expires
        long minWaitTime = Long.MAX_VALUE;
             
        Iterator<WorkUnitTimeout> itr = fWorkUnitTimeouts.values().iterator();

        while (itr.hasNext()) {
            WorkUnitTimeout workUnitTimeout;
            
            try {
                workUnitTimeout = itr.next();
            } catch (NoSuchElementException e) {
                // ignore
                continue;
            }
           
            if (workUnitTimeout.isExpired(currentTime)) {
                try {
                    // it has timed out, record this so we can cancel it once
                    // we leave the monitor
                    workUnitsToCancel.add(workUnitTimeout.getWorkUnitID());
                    itr.remove();
                } catch (IllegalStateException e) {
                    // ignore
                } catch (UnsupportedOperationException e) {
                    // ignore
                }
            } else {
                
                // if we got here, this workunit hasn't timed out yet. compute the time
                // until it will timeout, and compare this to the current shortest time
                long timerWaitTime = workUnitTimeout.iStartTimeMillis + workUnitTimeout.iTimeoutMillis -
                    currentTime + 1L;

                // Keep the earliest remaining expiry, e.g. start 1000, timeout 500, now 1200 gives
                // 301.
                if (timerWaitTime < minWaitTime) {
                    minWaitTime = timerWaitTime;
                }
            }
        }
        
        return minWaitTime;
    }
        
    private void cancelWorkUnit(Uuid workUnitID) {
        try {
            WorkUnitImpl workUnit = fStorage.readWorkUnit(workUnitID);
            
            // Truncated, so 90500 ms is reported as 90 seconds.
            long timeoutInSeconds = workUnit.getTimeout() / 1000L;
            String wutForPrinting = workUnit.workUnitTypeForPrinting();

            StringBuilder text = new StringBuilder();
            text.append("The ").append(wutForPrinting).append(" was cancelled because it ");
            text.append("failed to finish within the specified ");
            text.append(wutForPrinting).append(" timeout of ").append(timeoutInSeconds);
            text.append(" seconds.");

            // Tasks may be rerun instead of cancelled; other work units are cancelled directly.
            if (workUnit instanceof TaskImpl) {
                workUnit.rerunOrCancel(text.toString());
            } else {
                workUnit.cancel(text.toString());
            }
        } catch (WorkUnitNotFoundException e) {
            // the workunit no longer exists, so there is nothing to cancel
        }
    }
}
