package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenableImpl;
import com.mathworks.toolbox.distcomp.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.util.RWLock;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Abstract implementation of the WorkUnit interface.
 */
public abstract class WorkUnitImpl extends DistcompListenableImpl implements WorkUnit {
    /**
     * Default timeout for a new work unit. The largest long value stands for "no timeout", so a
     * caller comparing a timeout against elapsed time never reaches it.
     */
    public static final long NO_TIMEOUT = Long.MAX_VALUE;

    // A unique identifier that is generated at creation time - this must never be changed after that point
    private final Uuid fWorkUnitId = UuidFactory.generate();
    // The name of this work unit
    protected String fName;
    // The timeout value associated with the work unit
    protected long fTimeout = NO_TIMEOUT;
    // A unique number assigned at creation time
    protected long fNum;
    // An integer value that reflects the particular state of the work unit - this directly corresponds to the
    // values returned from WorkUnit.getState() (0 pending, 2 running, 3 finished)
    protected int fState = 0;
    // Values for timings tracked for every work unit
    protected long fCreateTime = -1L;
    /**
     * -1 means "not yet started" or "not yet finished". The Date getters turn -1 into null, and
     * getRunningDuration uses it to choose between zero, a live duration and a fixed one.
     */
    protected long fStartTime = -1L;
    protected long fFinishTime = -1L;

    // A list of authorised MJS users who can access this work unit
    private String[] fAuthorisedUsers = new String[0];
    // The name of the user who originally created this work unit
    private String fUserName;

    // Time Provider, might be mocked out by unit tests
    private TimeProvider fTimeProvider;

    /**
     * Transient fields are null after deserialization, and every invokeWith* call dereferences
     * fLock. resetLock and the storage setter must be called before the unit is used again.
     */
    private transient WorkUnitStorage fStorage;
    // The Read/Write lock associated with this work unit
    private transient RWLock fLock;
    // A StateChangeListener that is notified when this work unit is modified while it is in the pending state.
    private transient StateChangeListener fPendingModificationListener;

    /**
     * The creation time is read from the system clock at construction, so it is never -1 for a
     * freshly built unit.
     */
    protected WorkUnitImpl(long jobNum, String username) {
        fTimeProvider = new SystemTimeProvider();
        fCreateTime = fTimeProvider.currentTimeMillis();
        fNum = jobNum;
        fUserName = username;
    }
    /**
     * The provider is used immediately for the create time, so it must be non-null. It is used
     * again for start, finish and live running duration.
     */
    protected WorkUnitImpl(long jobNum, String username, TimeProvider timeProvider) {
        fTimeProvider = timeProvider;
        fCreateTime = fTimeProvider.currentTimeMillis();
        fNum = jobNum;
        fUserName = username;
    }

    /**
     * Can be overridden as necessary. Reset the state to PENDING and any state associated with this state.
     */
    protected void resetWorkUnitInfoForRerun() {
        // Delegates to the overridable pending reset so that subclass state is cleared too. Only
        // the start and finish times are cleared; the create time is kept.
        setWorkUnitToPending();
        fStartTime = -1L;
        fFinishTime = -1L;
    }

    /**
     * Can be overridden as necessary. Reset to a PENDING state.
     */
    protected void setWorkUnitToPending() {
        fState = 0;
    }

    /**
     * Reset the lock by creating a new one.
     */
    void resetLock() {
        // Installs a fresh lock object. Threads still holding or waiting on the old lock are not
        // excluded by the new one, so this must run before the unit is shared.
        fLock = new RWLock();
    }

    void setPendingModificationListener(StateChangeListener modificationListener) {
        fPendingModificationListener = modificationListener;
    }

    StateChangeListener getPendingModificationListener() {
        return fPendingModificationListener;
    }

    protected void setWorkUnitStorage(WorkUnitStorage workUnitStorage) {
        fStorage = workUnitStorage;
    }

    @Override
    public Uuid getID() {
        return fWorkUnitId;
    }

    @Override
    public String[] getAuthorisedUsers() {
        return (String[]) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Returns a copy of the array, so callers cannot change the stored user list by
                // writing into the result.
                return fAuthorisedUsers.clone();
            }
        });
    }

    @Override
    public long getTimeout() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fTimeout;
            }
        })).longValue();
    }

    @Override
    public String getUserName() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fUserName;
            }
        });
    }

    @Override
    public long getNum() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fNum;
            }
        })).longValue();
    }

    @Override
    public int getState() {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fState;
            }
        })).intValue();
    }

    @Override
    public Date getCreateTime() {
        return (Date) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return (fCreateTime == -1) ? null : new Date(fCreateTime);
            }
        });
    }

    @Override
    public Date getStartTime() {
        return (Date) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return (fStartTime == -1) ? null : new Date(fStartTime);
            }
        });
    }

    @Override
    public Date getFinishTime() {
        return (Date) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return (fFinishTime == -1) ? null : new Date(fFinishTime);
            }
        });
    }

    @Override
    public long getRunningDuration() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // A unit that never started reports 0. A running unit is measured against the
                // clock, for example start 1000 and now 2500 gives 1500. A finished unit gives
                // finish minus start, for example 1000 and 4500 gives 3500.
                long runningDuration;
                if (fStartTime == -1L) {
                    runningDuration = 0L;
                } else if (fFinishTime == -1L) {
                    // It has started, but not ended, so measure duration from current time
                    runningDuration = fTimeProvider.currentTimeMillis() - fStartTime;
                } else {
                    // It has started and ended, so measure duration from the given times
                    runningDuration = fFinishTime - fStartTime;
                }
                return runningDuration;
            }
        })).longValue();
    }

    @Override
    public void setTimeout(final long timeout) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // The check and the assignment both run under the same write lock, so the state
                // cannot change to running between them. The storage update in invokeWithWriteLock
                // still runs when the check throws.
                checkStateBeforeSet("Timeout"); //$NON-NLS-1$
                fTimeout = timeout;
                return null;
            }
        });
    }

    @Override
    public void addEventListener(final RemoteEventListener workUnitEventListener, final long workUnitEventID, final long sequenceNumber,
            final MarshalledObject handback) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Listener changes go through the write lock, so they also fire the pending
                // notification and a storage update. Any WorkUnitStorageException from that update
                // is dropped.
                WorkUnitImpl.super.addEventListener(workUnitEventListener, workUnitEventID, sequenceNumber, handback);
                return null;
            }
        });
    }

    @Override
    public void removeEventListener(final RemoteEventListener workUnitEventListener, final long workUnitEventID, final long sequenceNumber) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                WorkUnitImpl.super.removeEventListener(workUnitEventListener, workUnitEventID, sequenceNumber);
                return null;
            }
        });
    }

    @Override
    public void removeEventListener(final RemoteEventListener workUnitEventListener) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                WorkUnitImpl.super.removeEventListener(workUnitEventListener);
                return null;
            }
        });
    }

    /**
     * @return the name of the type of work unit being implemented
     */
    abstract public String workUnitTypeForPrinting();

    /**
     * Return the name of the user that created this work unit.
     * 
     * @return The user name of the creator
     */
    protected String getWorkUnitUserName() {
        return fUserName;
    }

    protected void setWorkUnitAuthorisedUsers(String[] users) {
        // A null list is stored as an empty array, so getAuthorisedUsers never returns null.
        if (users == null) {
            fAuthorisedUsers = new String[0];
        } else {
            // Duplicates are removed and first-occurrence order is kept: {"a", "b", "a"} becomes
            // {"a", "b"}.
            Set<String> authorisedUsers = new LinkedHashSet<String>(Arrays.asList(users));
            fAuthorisedUsers = authorisedUsers.toArray(new String[authorisedUsers.size()]);
        }
    }

    protected void setWorkUnitUserName(String userName) {
        fUserName = userName;
    }

    /**
     * Check that the current state allows the setting of the property with the given name. Subclasses may override this.
     * 
     * @param propertyName
     *            - The name of the property to be set
     * @exception WorkUnitStateException
     *                if the property cannot be set at this time
     */
    protected void checkStateBeforeSet(String propertyName) throws WorkUnitStateException {
        // Properties cannot be set in the running (2) or finished (3) state
        if (fState == 2 || fState == 3) {
            // Only states 2 and 3 are rejected. Pending (0) and any other state value let the
            // property be set.
            throw new IncorrectStateToSetPropertyException(propertyName, workUnitTypeForPrinting());
        }
    }

    /**
     * Interface defining a method that can be invoked. Used in conjunction with <code>invokeWithReadLock</code> or
     * <code>invokeWithWriteLock</code> as in:
     * 
     * <pre>
     * new LockedInvocation() {
     *     public Object invoke() throws MJSException {
     *         return myBusinessMethod();
     *     }
     * }
     * </pre>
     */
    protected interface LockedInvocation {
        /**
         * Which invokeWith* overload runs is chosen at compile time from the static type of the
         * argument. A sub-interface instance held in a variable typed as this interface goes to
         * the base overload, with storage update and notification.
         */
        Object invoke() throws MJSException;
    }

    /**
     * Interface defining a method that can be invoked. Used in conjunction with <code>invokeWithWriteLock</code> which when invoked will
     * not trigger a storage update for invoking thread.
     */
    protected interface LockedInvocationNoStorageUpdate extends LockedInvocation {
    }

    /**
     * Interface defining a method that can be invoked. Used in conjunction with <code>invokeWithWriteLock</code> which when invoked will
     * not notify the pending modification listener.
     */
    protected interface LockedInvocationNoNotification extends LockedInvocation {
    }

    /**
     * Interface defining a method that can be invoked without throwing checked exceptions. Used in conjunction with
     * <code>invokeWithReadLock</code> or <code>invokeWithWriteLock</code> as in:
     * 
     * <pre>
     *   new LockedInvocationNoException() {
     *       public Object invoke(){
     *           return myBusinessMethod();
     *       }
     *   }
     * </pre>
     */
    protected interface LockedInvocationNoException {
        /**
         * The same compile-time overload rule applies here. Only the static type
         * LockedInvocationNoStorageUpdateNoException selects the variant without storage.
         */
        Object invoke();
    }

    /**
     * <code>LockedInvocationNoStorageUpdateNoException</code> is used in conjunction with <code>invokeWithWriteLock</code> which when
     * invoked will not trigger a storage update for invoking thread.
     * 
     * It will not throw any checked exceptions. Used as in
     * 
     * <pre>
     *   new LockedInvocationNoStorageUpdateNoException() {
     *       public Object invoke(){
     *           return myBusinessMethod();
     *       }
     *   }
     * </pre>
     */
    protected interface LockedInvocationNoStorageUpdateNoException extends LockedInvocationNoException {
    }

    /**
     * The exception to be thrown when setting a property when it is illegal to do so. In particular, when the work unit is in the
     * running or finished state.
     */
    private static class IncorrectStateToSetPropertyException extends WorkUnitStateException {
        // The message to be used
        private final BaseMsgID fMessageId;

        // Constructing a IncorrectStateToSetPropertyException requires passing in the name of the property
        // and the kind of work unit that the exception occurred
        IncorrectStateToSetPropertyException(String propertyName, String typeOfWorkUnit) {
            fMessageId = new mjs.IncorrectStateToSetProperty(propertyName, typeOfWorkUnit);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageId;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            // Currently, input message IDs and locale messages are the same
            return fMessageId;
        }
    }

    /**
     * Switch to a finish state and track the finish time and generate an event.
     */
    protected void switchToFinishedState() {
        // Neither this method nor switchToRunningState takes the lock. The state is set before the
        // time and the event, and the event id passed equals the new state value.
        fState = 3;
        fFinishTime = fTimeProvider.currentTimeMillis();
        recordEvent(3L);
    }

    /**
     * Switch to a running state and track the start time and generate an event.
     */
    protected void switchToRunningState() {
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
        recordEvent(2L);
    }

    /**
     * Errors and unchecked exceptions are logged with the caller's name and then rethrown
     * unchanged. A checked MJSException passes through without being logged.
     */
    private Object invokeAndLogError(LockedInvocation invocation, String caller) throws MJSException {
        try {
            return invocation.invoke();
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in " + caller, e); //$NON-NLS-1$
            throw e;
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in " + caller, e); //$NON-NLS-1$
            throw e;
        }
    }

    private Object invokeAndLogError(LockedInvocationNoException invocation, String caller) {
        try {
            return invocation.invoke();
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in " + caller, e); //$NON-NLS-1$
            throw e;
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in " + caller, e); //$NON-NLS-1$
            throw e;
        }
    }

    /**
     * <code>invokeWithReadLock</code> is used to perform some method inside a read lock associated with this work unit. The class that
     * encapsulates the method is <code>LockedInvocation</code>.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     * @exception MJSException
     *                if an error occurs from <code>invocation.invoke()</code>.
     */
    protected Object invokeWithReadLock(LockedInvocation invocation) throws MJSException {
        // The lock is taken outside the try, so a failed acquire never reaches a release of a lock
        // that was not held.
        fLock.getReadLock();
        try {
            Object result = invokeAndLogError(invocation, "invokeWithReadLock(LockedInvocation invocation)"); //$NON-NLS-1$
            return result;
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * <code>invokeWithWriteLock</code> is used to perform some method inside a write lock associated with this work unit. The work unit
     * will be stored at the end of <code>invokeWithWriteLock</code>. The class that encapsulates the method is
     * <code>LockedInvocation</code>.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     * @exception MJSException
     *                if an error occurs from <code>invocation.invoke()</code>.
     */
    protected Object invokeWithWriteLock(LockedInvocation invocation) throws MJSException {
        fLock.getWriteLock();
        try {
            // The listener is notified before the invocation, based on the state before the
            // change. A change that leaves pending still notifies, while one that enters pending
            // does not. If update throws, the invocation is skipped but storage is still updated.
            updateListenerIfPending();
            final Object result = invokeAndLogError(invocation, "invokeWithWriteLock(LockedInvocation invocation)"); //$NON-NLS-1$

            return result;
        } finally {
            // The storage update runs even when the invocation throws. If the update itself
            // throws, that exception replaces the invocation's, and the nested finally still
            // releases the lock.
            try {
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * <code>invokeWithWriteLock</code> is used to perform some method inside a write lock associated with this work unit. The work unit
     * will be stored at the end of <code>invokeWithWriteLock</code>, but the pending modification listener is not notified. The class
     * that encapsulates the method is <code>LockedInvocationNoNotification</code>.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     * @exception MJSException
     *                if an error occurs from <code>invocation.invoke()</code>.
     */
    protected Object invokeWithWriteLock(LockedInvocationNoNotification invocation) throws MJSException {
        // Same as the LockedInvocation overload except that updateListenerIfPending is never
        // called.
        fLock.getWriteLock();
        try {
            final Object result = invokeAndLogError(invocation, "invokeWithWriteLock(LockedInvocation invocation)"); //$NON-NLS-1$

            return result;
        } finally {
            try {
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * <code>invokeWithWriteLock</code> is used to perform some method inside a write lock on this work unit. However, this does not
     * trigger the storage update. This is to only be used internal to the classes.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     * @exception MJSException
     *                if an error occurs from <code>invocation.invoke()</code>.
     */
    protected Object invokeWithWriteLock(LockedInvocationNoStorageUpdate invocation) throws MJSException {
        // Nothing is written to storage here, so any change made under this lock is only persisted
        // by a later storing call.
        fLock.getWriteLock();
        try {
            final Object result = invokeAndLogError(invocation, "invokeWithWriteLock(LockedInvocationNoStorageUpdate invocation)"); //$NON-NLS-1$

            return result;
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * <code>invokeWithReadLock</code> is used to perform some method inside a read lock associated with this work unit. The class that
     * encapsulates the method is <code>LockedInvocationNoException</code>.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     */
    protected Object invokeWithReadLock(LockedInvocationNoException invocation) {
        fLock.getReadLock();
        try {
            final Object result = invokeAndLogError(invocation, "invokeWithReadLock(LockedInvocationNoException invocation)"); //$NON-NLS-1$

            return result;
        } finally {
            fLock.releaseReadLock();
        } 
    }

    /**
     * <code>invokeWithWriteLock</code> is used to perform some method inside a write lock associated with this work unit. The work unit
     * will be stored at the end of <code>invokeWithWriteLock</code>. The class that encapsulates the method is
     * <code>LockedInvocationNoException</code>.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     */
    protected Object invokeWithWriteLock(LockedInvocationNoException invocation) {
        fLock.getWriteLock();
        try {
            // The inner finally makes the storage attempt run on both normal return and exception.
            // The outer finally then releases the lock even if storage throws an unchecked
            // exception.
            try {
                updateListenerIfPending();
                final Object result = invokeAndLogError(invocation, "invokeWithWriteLock(LockedInvocationNoException invocation)"); //$NON-NLS-1$

                return result;
            } finally {
                try {
                    fStorage.updateWorkUnit(this);
                } catch (WorkUnitStorageException e) {
                    // This method cannot throw checked exceptions, so a storage failure is ignored here.
                }
            }
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * <code>invokeWithWriteLock</code> is used to perform some method inside a write lock on this work unit. However, this does not
     * trigger the storage update. This is to only be used internal to the classes.
     * 
     * @param invocation
     *            the method to be invoked inside a lock.
     */
    protected Object invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException invocation) {
        fLock.getWriteLock();
        try {
            final Object result = invokeAndLogError(invocation,
                    "invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException invocation)"); //$NON-NLS-1$

            return result;
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * Helper method to allow subclasses to determine if the current thread holds the work write lock.
     * 
     * @return true if the current thread holds the work unit write lock, false otherwise
     */
    protected boolean haveWriteLock() {
        return fLock.haveWriteLock();
    }

    @Override
    public String getName() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fName;
            }
        });
    }

    @Override
    public void setName(final String name) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("Name"); //$NON-NLS-1$
                doSetName(name);
                return null;
            }
        });
    }

    /**
     * Sets the name of the task / job, falling back to the default name when the given name is null or empty.
     */
    protected void doSetName(String name) {
        // Null and "" fall back to the default name. A whitespace-only name is kept as given.
        if (name != null && name.length() > 0) {
            fName = name;
        } else {
            fName = getDefaultName();
        }
    }

    /**
     * Provide the default name (will be different for job and task).
     * 
     * @return the default name
     */
    protected abstract String getDefaultName();

    /**
     * Notify the state change listener if necessary
     */
    protected void updateListenerIfPending() {
        // We only notify the pending modification listener while the work unit is in the pending state.
        if ((fState == 0) && (fPendingModificationListener != null)) {
            fPendingModificationListener.update();
        }
    }

    /**
     * WARNING THIS METHOD SHOULD ONLY BE USED FOR USE IN UNIT TESTING! CALLING THIS METHOD FROM ANYWHERE ELSE IN ANY WAY WILL PROBABLY
     * CAUSE BAD THINGS TO HAPPEN!
     * 
     * Set the running state of this work unit without actually going through the proper channels
     */
    public void switchToRunningStateForUnitTests() {
        // Unlike switchToRunningState, this records no event.
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkUnitImpl)) {
            return false;
        }
        WorkUnitImpl that = (WorkUnitImpl) o;
        // Identity rests only on the id generated per instance. Two units with the same id are
        // equal even if their subclasses differ, and hashCode uses the same id to stay consistent.
        if (!fWorkUnitId.equals(that.fWorkUnitId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return fWorkUnitId.hashCode();
    }
}
