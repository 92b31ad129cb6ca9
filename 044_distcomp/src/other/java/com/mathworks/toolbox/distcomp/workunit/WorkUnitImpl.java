package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenableImpl;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.storage.AppendableLargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.util.RWLock;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Implementation of {@link WorkUnit}. Used by {@link JobImpl} and
 * {@link TaskImpl}.
 */
abstract public class WorkUnitImpl extends DistcompListenableImpl implements WorkUnit {

    public static final long NO_TIMEOUT = Long.MAX_VALUE;

    protected long fTimeout = NO_TIMEOUT;

    protected long fNum;

    /**
     * 0 is pending, 2 running and 3 finished, as set by the state methods below.
     */
    protected int fState = 0;

    /**
     * Times are milliseconds from fTimeProvider. -1 means unset, and the getters return null for
     * it.
     */
    protected long fCreateTime = -1L;

    protected long fStartTime = -1L;

    protected long fFinishTime = -1L;

    /**
     * Never null: it starts empty, and setWorkUnitAuthorisedUsers maps null to an empty array.
     */
    private String[] fAuthorisedUsers = new String[0];

    private String fUserName; // owner

    private TimeProvider fTimeProvider;

    /**
     * A reference to the storage layer for the persistent storage of this work
     * unit.
     */
    transient protected WorkUnitStorage fStorage;

    /**
     * The lock used for thread-safe access to this object.
     */
    private transient RWLock fLock;

    // /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////

    protected WorkUnitImpl(final long num, final String userName) {
        // The create time is taken here and is kept across reruns.
        this.fTimeProvider = new SystemTimeProvider();
        this.fCreateTime = fTimeProvider.currentTimeMillis();
        this.fNum = num;
        this.fUserName = userName;
    }

    protected WorkUnitImpl(final long num, final String userName,
            final TimeProvider timeProvider) {
        // The clock must be assigned first because the next line reads it.
        this.fTimeProvider = timeProvider;
        this.fCreateTime = fTimeProvider.currentTimeMillis();
        this.fNum = num;
        this.fUserName = userName;
    }

    // /////////////////////////////////////////////////////////////////////////
    // INTERNAL METHODS
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Put this <code>WorkUnitImpl</code> back into the pending state and clear
     * its start and finish times so that it can be rerun. May be overridden
     * by subclasses.
     */
    protected void resetWorkUnitInfoForRerun() {
        // Start and finish go back to -1, so their getters return null and getRunningDuration
        // returns 0 until the next start.
        setWorkUnitToPending();
        fStartTime = -1L;
        fFinishTime = -1L;
        // leave fCreateTime and fTimeout alone.
    }

    /**
     * Turn this <code>WorkUnit</code> into the pending state. May be
     * overridden by subclasses that need to apply additional changes.
     */
    protected void setWorkUnitToPending() {
        fState = 0;
    }

    /**
     * fLock is transient and no constructor sets it, so every getter and setter throws
     * NullPointerException until this has run. It is also not restored by deserialisation.
     * WorkUnitInitializer calls it.
     */
    void resetLock() {
        fLock = new RWLock();
    }

    // /////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS
    // /////////////////////////////////////////////////////////////////////////

    public String[] getAuthorisedUsers() {
        // A copy is returned so callers cannot alter the stored array outside the write lock.
        return (String[]) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return fAuthorisedUsers.clone();
            }
        });
    }

    public long getTimeout() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return new Long(fTimeout);
            }
        })).longValue();
    }

    public String getUserName() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return fUserName;
            }
        });
    }

    public long getNum() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return new Long(fNum);
            }
        })).longValue();
    }

    public int getState() {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return new Integer(fState);
            }
        })).intValue();
    }

    public Date getCreateTime() {
        return (Date) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                // The -1 marker becomes null rather than a Date one millisecond before the epoch.
                return fCreateTime == -1L ? null : new Date(fCreateTime);
            }
        });
    }

    public Date getStartTime() {
        return (Date) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return fStartTime == -1L ? null : new Date(fStartTime);
            }
        });
    }

    public Date getFinishTime() {
        return (Date) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return fFinishTime == -1L ? null : new Date(fFinishTime);
            }
        });
    }

    /**
     * Not started gives 0. Running gives elapsed time from the clock, e.g. start 1000 and now 4500
     * give 3500. Finished gives finish minus start.
     */
    public long getRunningDuration() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                final long result;
                if (fStartTime == -1L) {
                    result = 0L;
                } else if (fFinishTime == -1L) {
                    final long now = fTimeProvider.currentTimeMillis();
                    result = now - fStartTime;
                } else {
                    result = fFinishTime - fStartTime;
                }
                return new Long(result);
            }
        })).longValue();
    }

    /**
     * Throws WorkUnitStateException once running or finished. Otherwise the work unit is written
     * to storage after the change.
     */
    public void setTimeout(final long timeout) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws WorkUnitStateException {
                // The check runs inside the write lock, so the state cannot change between the
                // check and the assignment.
                checkStateBeforeSet("Timeout");
                fTimeout = timeout;
                return null;
            }
        });
    }

    /**
     * Listener changes take the storage-updating write lock, so storage is updated after each one.
     */
    public void addEventListener(final RemoteEventListener listener, final long eventID,
            final long interval, final MarshalledObject handback) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                WorkUnitImpl.super.addEventListener(listener, eventID, interval, handback);
                return null;
            }
        });
    }

    public void removeEventListener(final RemoteEventListener listener, final long eventID,
            final long interval) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                WorkUnitImpl.super.removeEventListener(listener, eventID, interval);
                return null;
            }
        });
    }

    public void removeEventListener(final RemoteEventListener listener) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                WorkUnitImpl.super.removeEventListener(listener);
                return null;
            }
        });
    }

    // /////////////////////////////////////////////////////////////////////////
    // PROTECTED METHODS
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Return the instance name to distinguish job and task in some error
     * messages.
     * 
     * @return the typename for use in messages.
     */
    abstract public String workUnitTypeForPrinting();

    // Note: These methods must ONLY be called from within one of the invoke
    // methods that take a LockedInvocation argument

    /**
     * Gets the user of the work unit.
     * 
     * @return The user name.
     */
    protected String getWorkUnitUserName() {
        return fUserName;
    }

    /**
     * Sets the users who may take ownership of the work unit.
     * 
     * @param authorisedUsers
     *            The user names.
     */
    protected void setWorkUnitAuthorisedUsers(final String[] authorisedUsers) {
        // Null is treated as no authorised users.
        if (authorisedUsers == null) {
            fAuthorisedUsers = new String[0];
        } else {
            // ensure no duplicates and preserve order
            Set uniqueUsers = new LinkedHashSet(Arrays.asList(authorisedUsers));
            // The first occurrences are kept in input order, e.g. {"a", "b", "a"} becomes {"a",
            // "b"}.
            fAuthorisedUsers = (String[]) uniqueUsers.toArray(new String[uniqueUsers
                    .size()]);
        }
    }

    /**
     * Sets the user of the work unit.
     * 
     * @param userName
     *            The user name.
     */
    protected void setWorkUnitUserName(final String userName) {
        this.fUserName = userName;
    }

    /**
     * Verifies that it is possible to change one of the properties that must
     * not be changed while running or finished.
     * 
     * @param property
     *            The name of property.
     */
    protected void checkStateBeforeSet(final String property)
            throws WorkUnitStateException {
        // Only states 2 and 3 block changes. Pending, and any other value, allows them.
        if (fState == 2
                || fState == 3) {
            throw new WorkUnitStateException(property + " property of a "
                    + workUnitTypeForPrinting()
                    + " cannot be set in the running or finished state");
        }
    }

    protected void switchToFinishedState() {
        fState = 3;
        // The start time is left as is, so getRunningDuration afterwards gives finish minus start.
        fFinishTime = fTimeProvider.currentTimeMillis();
        // The event id recorded is the new state value.
        recordEvent(3L);
    }

    protected void switchToRunningState() {
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
        // The event id recorded is the new state value.
        recordEvent(2L);
    }

    /**
     * Read and return a large piece of data from storage linked to by a
     * particular uuid.
     *
     * @param dataID the uuid of the data. The uuid carries a unique id to
     * locate the data.
     *
     */
    protected byte[] readLargeData(final Uuid dataID) {
        // fStorage must have been attached before any data access.
        return fStorage.readData(dataID);
    }

    /**
     * Write a large piece of data to storage and return a reference to it
     * (as a LargeStorageItem), or an empty LargeStorageItem for any other
     * kind of data item.
     *
     */
    protected LargeDataItem writeLargeData(final LargeDataItem oldDataItem,
            final LargeDataItem dataItem) {

        // Old data is never null
        assert oldDataItem != null : "A work unit's dataItem must never be null";

        // Get ID and original size of old data
        final Uuid dataID = oldDataItem.getDataID();
        // oldNumBytes decides between update, first insert and removal. 0 means nothing is held
        // under dataID yet.
        final int oldNumBytes = oldDataItem.getNumBytes();

        // The bytes are stored under the old ID, and the returned item points at that ID with the
        // new byte count.
        if (dataItem instanceof ByteArrayItem) {
            // Store the bytes and refer to them by the old data ID
            int numBytesWritten = writeLargeData(dataID, (ByteArrayItem) dataItem, oldNumBytes);
            LargeStorageItem returnItem = new LargeStorageItem(dataID, numBytesWritten);
            return returnItem;
        } else if (dataItem instanceof LargeStorageItem) {
            // Data is already held in storage; assign it to this work unit
            writeLargeData(dataID, (LargeStorageItem) dataItem, oldNumBytes);
            // The incoming item is returned as given, not rebuilt under the old ID.
            return dataItem;
        }
        // Must be empty
        return new LargeStorageItem(0);
    }

    private int writeLargeData(final Uuid dataID, final ByteArrayItem dataItem,
            final int oldNumBytes) {

        // Null or empty input clears the data. Stored bytes are removed only if some existed, and
        // 0 is reported.
        if (dataItem == null || dataItem.getNumBytes() == 0) {
            // Remove old data in storage
            if (oldNumBytes != 0) {
                fStorage.removeData(dataID);
            }
            return 0;
        }

        final byte[] bytes = dataItem.getData();
        if (oldNumBytes != 0) {
            // Update if there was data there before
            fStorage.updateData(dataID, bytes);
        } else {
            // otherwise store new data
            putDataInStorage(dataID, bytes);
        }
        // This count becomes the size held by the returned LargeStorageItem.
        return bytes.length;
    }

    /**
     * Assign data already held in storage to this work unit.
     */
    private int writeLargeData(final Uuid dataID,
            final LargeStorageItem dataItem, final int oldNumBytes) {
        // If there was data there before, remove it from storage
        if (oldNumBytes != 0) {
            // The old bytes under this work unit's ID are dropped before the item's own storage is
            // assigned through the subclass.
            fStorage.removeData(dataID);
        }
        assignDataToWorkUnit(dataItem);
        // The reported size is the incoming item's size, not the old one.
        return dataItem.getNumBytes();
    }

    /**
     * Append given data to an AppendableLargeStorageItem.
     */
    protected void appendToLargeStorageItem(AppendableLargeStorageItem dataItem, byte[] newData) {
        // dataItem should never be null
        assert dataItem != null : "A work unit's dataItem must never be null";

        // Get ID and original size of data
        final Uuid dataID = dataItem.getDataID();
        // The current size decides between appending and a first insert.
        final int oldNumBytes = dataItem.getNumBytes();

        int numBytesAppended = appendToLargeData(dataID, newData, oldNumBytes);
        // The size grows only by the appended length. For example, 100 bytes held plus 20 appended
        // gives 120.
        dataItem.appendNumBytes(numBytesAppended);
    }

    /**
     * Append given data to LargeDataItem
     */
    private int appendToLargeData(Uuid dataID, byte[] newData, int oldNumBytes) {
        // We do not care for null data (so no increase in numBytes)
        if (newData == null || newData.length == 0) {
            return 0;
        }

        // With nothing stored yet there is no entry to append to, so the first chunk is put as new
        // data.
        if (oldNumBytes != 0) {
            fStorage.appendToData(dataID, newData);
        } else {
            putDataInStorage(dataID, newData);
        }
        return newData.length;
    }

    // /////////////////////////////////////////////////////////////////////////
    // ABSTRACT PROTECTED METHODS
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Put the given <code>byte[]</code> data into storage using the given
     * data ID.
     */
    abstract protected void putDataInStorage(Uuid dataID, byte[] data);

    /**
     * Assign the given <code>LargeDataItem</code> to this work unit.
     */
    abstract protected void assignDataToWorkUnit(LargeDataItem dataItem);

    // /////////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    // /////////////////////////////////////////////////////////////////////////

    /** This is a wrapper round invoking layer of code. */
    protected interface LockedInvocation {

        /**
         * Perform the invocation.
         * 
         * @return An Object.
         */
        Object invoke() throws WorkUnitStateException;
    }
    
    /**
     * Marker type. Passing one of these selects the write-lock overload that skips
     * fStorage.updateWorkUnit.
     */
    protected interface LockedInvocationNoStorageUpdate extends LockedInvocation {
    }
    
    /**
     * For invocations that throw no checked exception, so callers need no throws clause.
     */
    protected interface LockedInvocationNoException {

        /**
         * Perform the invocation.
         * 
         * @return An Object.
         */
        Object invoke();
    }

    /**
     * Marker combining both: no checked exception and no storage update afterwards.
     */
    protected interface LockedInvocationNoStorageUpdateNoException extends LockedInvocationNoException {
    }

    /**
     * Errors and runtime exceptions are logged at level ONE and rethrown unchanged. A checked
     * WorkUnitStateException passes through without being logged.
     */
    private Object invokeAndLogError(final LockedInvocation invocation,
            final String methodDescString) throws WorkUnitStateException {
        try {
            return invocation.invoke();
        } catch (final Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in "
                    + methodDescString, e);
            throw e;
        } catch (final RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Unexpected RuntimeException in " + methodDescString, e);
            throw e;
        }
    }

    /**
     * Same logging and rethrow as the overload above, for invocations without checked exceptions.
     */
    private Object invokeAndLogError(final LockedInvocationNoException invocation,
            final String methodDescString) {
        try {
            return invocation.invoke();
        } catch (final Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in "
                    + methodDescString, e);
            throw e;
        } catch (final RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Unexpected RuntimeException in " + methodDescString, e);
            throw e;
        }
    }

    /**
     * Perform a read with a read lock.
     */
    protected Object invokeWithReadLock(final LockedInvocation invocation) throws WorkUnitStateException {
        // The lock is taken before the try, so the finally only releases a lock that is held.
        fLock.getReadLock();
        try {
            return invokeAndLogError(invocation,
                "invokeWithReadLock(LockedInvocation invocation)");
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Perform a write with a write lock.
     */
    protected Object invokeWithWriteLock(final LockedInvocation invocation) throws WorkUnitStateException {
        fLock.getWriteLock();
        try {
            return invokeAndLogError(invocation,
                "invokeWithWriteLock(LockedInvocation invocation)");
        } finally {
            // The storage update runs even when the invocation threw, so whatever state the
            // invocation left is written. The nested finally still releases the lock if the update
            // itself throws.
            try {
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * Perform a write with a write lock but no corresponding storage update.
     */
    protected Object invokeWithWriteLock(final LockedInvocationNoStorageUpdate invocation) throws WorkUnitStateException {
        fLock.getWriteLock();
        try {
            return invokeAndLogError(invocation, "invokeWithWriteLock(LockedInvocationNoStorageUpdate invocation)");
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * Perform a read with a read lock.
     */
    protected Object invokeWithReadLock(final LockedInvocationNoException invocation) {
        fLock.getReadLock();
        try {
            return invokeAndLogError(invocation,
                "invokeWithReadLock(LockedInvocationNoException invocation)");
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Perform a write with a write lock.
     */
    protected Object invokeWithWriteLock(final LockedInvocationNoException invocation) {
        fLock.getWriteLock();
        try {
            return invokeAndLogError(invocation,
                "invokeWithWriteLock(LockedInvocationNoException invocation)");
        } finally {
            // The storage update runs even when the invocation threw. The nested finally still
            // releases the lock if the update itself throws.
            try {
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * Perform a write with a write lock but no corresponding storage update.
     */
    protected Object invokeWithWriteLock(final LockedInvocationNoStorageUpdateNoException invocation) {
        fLock.getWriteLock();
        try {
            return invokeAndLogError(invocation, "invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException invocation)");
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * Delegates to the lock's check for a held write lock.
     */
    protected boolean haveWriteLock() {
        return fLock.haveWriteLock();
    }

    /**
     * Sets the same state and start time as switchToRunningState but records no event.
     */
    public void switchToRunningStateForUnitTests() {
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
    }
}
