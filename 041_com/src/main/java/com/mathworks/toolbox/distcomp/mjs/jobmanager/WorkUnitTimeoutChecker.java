package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadOnlyWorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * <p>
 * A thread-safe mechanism for tracking and cancelling timed-out WorkUnits.
 * </p>
 */
public final class WorkUnitTimeoutChecker
{

    //  Singleton
    private static WorkUnitTimeoutChecker sWorkUnitTimeoutChecker = null;
    private static Thread sCheckerThread = null;

    /**
     * Used only to reread WorkUnits when their timeouts expire.
     */
    private final WorkUnitStorage fStorage;
    private final TimeProvider fTimeProvider;

    private final ReentrantLock fLock = new ReentrantLock();
    private final Condition fWorkUnitAddedOrTerminated = fLock.newCondition();
    private boolean fTerminated = false;

    private final HashMap<Uuid, WorkUnitTimeout> fWorkUnitTimeouts = new HashMap<Uuid, WorkUnitTimeout>();

    /**
     * Ctor
     *
     * @param aStorage a readable handle to the WorkUnitStorage
     */
    public WorkUnitTimeoutChecker(final WorkUnitStorage aStorage)
    {
        fStorage = aStorage;
        fTimeProvider = new SystemTimeProvider();
    }

    /**
     * Ctor
     *
     * @param aStorage a readable handle to the WorkUnitStorage
     * @param aTimeProvider source of the current time
     */
    public WorkUnitTimeoutChecker(final WorkUnitStorage aStorage,
                                  final TimeProvider aTimeProvider)
    {
        fStorage = aStorage;
        fTimeProvider = aTimeProvider;
    }

    /**
     * Create the singleton instance of the {@link WorkUnitTimeoutChecker}.
     * Must be called before {@link #instance()}.
     * 
     * @param aWorkUnitStorage -
     *            WorkUnitStorage to be used in instance
     */
    static synchronized void init(final WorkUnitStorage aWorkUnitStorage)
    {
        // A second call is a no-op, and its storage argument is ignored.
        if (sWorkUnitTimeoutChecker == null) {
            sWorkUnitTimeoutChecker = new WorkUnitTimeoutChecker(aWorkUnitStorage);
            Runnable r = new Runnable() {

                @Override
                public void run()
                {
                    sWorkUnitTimeoutChecker.check();
                }
            };
            sCheckerThread = new Thread(r, "WorkUnitTimeoutChecker");
            // Daemon so the checker thread never keeps the JVM alive on its own.
            sCheckerThread.setDaemon(true);
            sCheckerThread.start();
        }
    }

    /**
     * Clear the singleton instance of the {@link WorkUnitTimeoutChecker}.
     * Should only be called after {@link #init(WorkUnitStorage)}.
     */
    static synchronized void clear()
    {
        if (sWorkUnitTimeoutChecker != null) {
            sWorkUnitTimeoutChecker.terminate();
            try {
                // Waits for check() to return after terminate(). If interrupted, the singleton is
                // still cleared.
                sCheckerThread.join();
            } catch (InterruptedException e) {
                // shouldn't be interrupted
            }
            sWorkUnitTimeoutChecker = null;
        }
    }

    /**
     * Returns the single instance of this class.
     * 
     * @return This class, or <code>null</code> if
     *         {@link #init(WorkUnitStorage)} has not been called
     */
    public static synchronized WorkUnitTimeoutChecker instance()
    {
        return sWorkUnitTimeoutChecker;
    }

    /**
     * <p>
     * Adds a WorkUnit to active WorkUnit timeouts which will automatically
     * cancel the WorkUnit if it remains active after as specified
     * timeoutMillis duration.
     * </p>
     *
     * <p>
     * When the timeout has been exceeded, this method attempts to cancel the
     * WorkUnit if it hasn't completed already.
     * </p>
     *
     * @param aWorkUnitID to monitor
     * @param aTimeoutMillis duration after which to cancel the workunit.
     */
    public void addWorkUnit(final Uuid aWorkUnitID,
                            final ReadOnlyWorkUnitStorage.ReadFcn aReadWorkUnitFcn,
                            final long aTimeoutMillis)
    {
        fLock.lock();

        try {
            // Long.MAX_VALUE means "no timeout", so such a WorkUnit is never registered. The
            // checker thread is still signalled, and put() replaces any earlier entry for the same
            // ID, restarting its clock.
            if (aTimeoutMillis != Long.MAX_VALUE) {
                WorkUnitTimeout w = new WorkUnitTimeout(aWorkUnitID,
                                                        aReadWorkUnitFcn,
                                                        aTimeoutMillis);
                fWorkUnitTimeouts.put(aWorkUnitID, w);
            }
            fWorkUnitAddedOrTerminated.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * <p>
     * Removes the timeout registered for the given WorkUnit.
     * </p>
     * <p>
     * Useful when WorkUnit completes to prune logged entries.
     * </p>
     *
     * @param aWorkUnitID
     */
    public void removeWorkUnit(final Uuid aWorkUnitID)
    {
        fLock.lock();
        try {
            // Removing an ID that was never registered, or already expired, does nothing.
            fWorkUnitTimeouts.remove(aWorkUnitID);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Runs the checker until it is asked to terminate.
     */
    private void check()
    {
        boolean shouldTerminate = false;
        while (!shouldTerminate) {
            shouldTerminate = removeExpiredRegistrationsAndThenWaitOrCancel();
        }
    }

    /**
     * <p>
     * If any timeouts have expired then remove them and attempt to cancel them.
     * </p>
     *
     * <p>
     * If no timeouts have expired then wait for a new timeout or forever if
     * none remain.
     * </p>
     *
     * @return <code>true</code> iff this checker thread should terminate.
     */
    private boolean removeExpiredRegistrationsAndThenWaitOrCancel()
    {
        final List<WorkUnitTimeout> expiredWorkUnits = new ArrayList<WorkUnitTimeout>();

        fLock.lock();
        try {
            // Always check that we should still be running.
            if (fTerminated) {
                return true;
            }

            // Record all removed expired workers
            long waitTime = Long.MAX_VALUE;
            long oldestUnexpiredAge = removeExpiredRegistrations(fTimeProvider.currentTimeMillis(), expiredWorkUnits);
            if (oldestUnexpiredAge < waitTime) {
                waitTime = oldestUnexpiredAge;
            }

            // only wait if there are no WorkUnits to cancel
            if (expiredWorkUnits.isEmpty()) {
                fWorkUnitAddedOrTerminated.await(waitTime,
                                                 TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(Level.WARNING,
                                   "WorkUnitTimeoutChecker thread interrupted.",
                                   e);
            //  Restore the interrupt status.
            Thread.currentThread().interrupt();
        } finally {
            fLock.unlock();
        }

        // Cancel outside the lock so work units can be added concurrently
        for (WorkUnitTimeout wuTimeout: expiredWorkUnits) {
            //  If the Job has already terminated, then nothing should change.
            try {
                cancelWorkUnit(wuTimeout);
            } catch (MJSException e) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE,
                                       "Failed to cancel work unit",
                                       e);
            }
        }

        // Only the fTerminated check ends the loop. Interrupts and cancel failures do not.
        return false; // should not terminate
    }

    /**
     * <p>
     * Ask this monitor to terminate
     * </p>
     */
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
     * @return how long to wait to next check for removal.
     */
    private long removeExpiredRegistrations(final long aCheckTimeMillis,
                                            final List<WorkUnitTimeout> aExpiredWorkUnits)
    {
        // Caller must hold fLock. Expired entries are moved into aExpiredWorkUnits. The return is
        // Long.MAX_VALUE when no unexpired entries remain.
        long waitTime = Long.MAX_VALUE;

        Collection<WorkUnitTimeout> workUnits = fWorkUnitTimeouts.values();
        for (Iterator<WorkUnitTimeout> i=workUnits.iterator(); i.hasNext(); ) {
            WorkUnitTimeout wu = i.next();
            if (wu.isExpired(aCheckTimeMillis)) {
                aExpiredWorkUnits.add(wu);
                // Removing through the iterator is the only way to delete from the map while
                // walking its values.
                i.remove();
            } else {
                // Work unit hasn't expired yet so
                // see if this is the minimum from which we should base the next wake
                final long timeToExpire = wu.iStartTimeMillis +
                    wu.iTimeoutMillis - aCheckTimeMillis + 1;
                if (timeToExpire < waitTime) {
                    waitTime = timeToExpire;
                }
            }
        }
        return waitTime;
    }

    /**
     *
     * @param aWorkUnitTimeout
     * @throws MJSException
     */
    private void cancelWorkUnit(final WorkUnitTimeout aWorkUnitTimeout)
        throws MJSException
    {
        try {
            final WorkUnitImpl workUnit = aWorkUnitTimeout.readWorkUnit(fStorage);
            // Milliseconds are truncated to whole seconds for the message, for example 90500
            // becomes 90.
            final long timeoutSecs = workUnit.getTimeout() / 1000;
            final String workUnitType = workUnit.workUnitTypeForPrinting();
            // Tasks go through rerunOrCancel, so a timed-out task may be rerun rather than
            // cancelled. Other WorkUnits are cancelled outright.
            if (workUnit instanceof TaskImpl) {
                workUnit.rerunOrCancel(new WorkUnitTimeoutMessage(workUnitType, timeoutSecs),
                                       FinishedState.CANCELLED);
            } else {
                workUnit.cancel(new WorkUnitTimeoutMessage(workUnitType, timeoutSecs),
                                FinishedState.CANCELLED);
            }
        } catch (final WorkUnitNotFoundException e) {
            //  Ignore since cancel would have done nothing
        }
    }

    /**
     * A cancel message which indicates that the work unit has timed out.
     */
    private static class WorkUnitTimeoutMessage extends SimpleCancelMessage {
        WorkUnitTimeoutMessage(final String aWorkUnitType, final long aTimeoutSecs) {
            super(new mjs.WorkUnitTimeout(aWorkUnitType, aWorkUnitType, Long.toString(aTimeoutSecs)));
        }
    }

    private class WorkUnitTimeout
    {
        private Uuid iWorkUnitID;
        private ReadOnlyWorkUnitStorage.ReadFcn iReadWorkUnitFcn;
        private long iTimeoutMillis;
        private long iStartTimeMillis;

        WorkUnitTimeout(final Uuid aWorkUnitID,
                        final ReadOnlyWorkUnitStorage.ReadFcn aReadWorkUnitFcn,
                        final long aTimeoutMillis)
        {
            iWorkUnitID = aWorkUnitID;
            iReadWorkUnitFcn = aReadWorkUnitFcn;
            iTimeoutMillis = aTimeoutMillis;

            // Record the start time of construction.
            iStartTimeMillis = fTimeProvider.currentTimeMillis();
        }

        public WorkUnitImpl readWorkUnit(final WorkUnitStorage aStorage)
            throws StorageException
        {
            return iReadWorkUnitFcn.apply(aStorage, iWorkUnitID);
        }

        public boolean isExpired(final long aCheckTimeMillis)
        {
            // Strict comparison: an entry whose elapsed time equals its timeout has not yet
            // expired.
            return (aCheckTimeMillis - iStartTimeMillis) > iTimeoutMillis;
        }
    }
}
