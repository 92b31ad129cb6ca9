package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.util.RWLock;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * work unit that all tasks and jobs have.
 */
public abstract class WorkUnitImpl extends DistcompListenableImpl implements WorkUnit {
    /**
     * Sentinel for "no timeout"; Long.MAX_VALUE is also the default of fTimeout, so an unset
     * timeout and an explicit NO_TIMEOUT look the same.
     */
    public static final long NO_TIMEOUT = Long.MAX_VALUE;

    /**
     * Inner interface for method invocations that require a lock.
     * Used by {@link #invokeWithReadLock(LockedInvocationNoException)} and
     * {@link #invokeWithWriteLock(LockedInvocationNoException)}.
     *
     * @param <T> the return type of the method to be called.
     */
    protected interface LockedInvocationNoException<T> {
        /**
         * Perform the method call.
         * @return the return value of the call.
         */
        T invoke();
    }

    /**
     * Inner interface for method invocations in which errors are thrown back to the caller.
     * @param <T> the return type of the underlying method.
     */
    protected interface LockedInvocation<T> {
        /**
         * Invokes the underlying method,
         * @return the return value of the underlying method.
         * @throws MJSException if the underlying method fails.
         */
        T invoke() throws MJSException;
    }

    /**
     * Inner interface for method invocations that neither update the storage nor notify the
     * pending listener, and do not throw exceptions. The lock use is still managed.
     *
     * @param <T> the return type of the underlying method.
     */
    protected interface LockedInvocationNoStorageUpdateNoException<T> extends LockedInvocationNoException<T> {
    }

    /**
     * Inner interface for method invocations that neither update the storage nor notify the
     * pending listener. The lock use is still managed.
     *
     * @param <T> the return type of the underlying method.
     */
    protected interface LockedInvocationNoStorageUpdate<T> extends LockedInvocation<T> {
    }

    /**
     * Inner interface for use by methods that require a locked operation where the storage is
     * updated afterwards, but the pending modification listener is not notified.
     *
     * @param <T> the return type of the underlying method.
     */
    protected interface LockedInvocationNoNotification<T> extends LockedInvocation<T> {
    }

    /**
     * Time when this work unit was created; -1 if unset.
     */
    protected long fCreateTime = -1;

    /**
     * Time when this work unit started running; -1 if not started.
     */
    protected long fStartTime = -1;

    /**
     * Time when this work unit finished; -1 if not finished.
     */
    protected long fFinishTime = -1;

    /**
     * The ID of the WorkUnit this Impl represents.
     */
    private final Uuid fWorkUnitId = UuidFactory.generate();

    /**
     * User-assigned name of work unit.
     */
    protected String fName;

    /**
     * The timeout that the user sets. Set to no timeout by default.
     */
    protected long fTimeout = NO_TIMEOUT;

    /**
     * Transient ordering information for the work unit.
     *
     * UNSET_SEQUENCE means the number has not been set yet.
     */
    private static final long UNSET_SEQUENCE = Long.MIN_VALUE;
    /**
     * Transient, so it reads UNSET_SEQUENCE again after deserialization until reassigned. getNum
     * asserts against Long.MIN_VALUE, which is this same value.
     */
    protected transient long fNum = UNSET_SEQUENCE;

    /**
     * Current state of work unit (0 pending, 2 running, 3 finished).
     */
    protected transient int fState = 0;

    /**
     * The users authorised to access this work unit, without duplicates.
     */
    private String[] fAuthorisedUsers = new String[0];

    /**
     * The name of the user to which this work unit belongs.
     */
    private String fUserName;

    /**
     * Source of the current time.
     */
    private TimeProvider fTimeProvider;

    /**
     * The lock. Created by resetLock().
     */
    private transient RWLock fLock;

    /**
     * Listener notified of modifications while the work unit is pending.
     */
    private transient StateChangeListener fPendingModificationListener;

    /**
     * Transient like fLock and fStorage, so these stay null after deserialization until
     * WorkUnitInitializer sets them again.
     */
    private transient WorkerPool fWorkerPool;

    /*
     * The storage that changes to this work unit are persisted to.
     */
    private transient WorkUnitStorage fStorage;

    /**
     * Stamps the creation time from the system clock at construction, so fCreateTime is never -1
     * for units built here.
     */
    protected WorkUnitImpl( final String userName) {
        fTimeProvider = new SystemTimeProvider();
        fCreateTime = fTimeProvider.currentTimeMillis();

        fUserName = userName;
    }

    /**
     * Lets tests supply a clock. The same provider is used for create, start and finish times and
     * for running durations.
     */
    protected WorkUnitImpl(final String userName, final TimeProvider timeProvider) {
        fTimeProvider = timeProvider;
        fCreateTime = fTimeProvider.currentTimeMillis();

        fUserName = userName;
    }

    /**
     * Keeps fCreateTime, the ID and the name. Only state and the start and finish times go back to
     * their unset values.
     */
    protected void resetWorkUnitInfoForRerun() {
        setWorkUnitToPending();
        fStartTime = -1;
        fFinishTime = -1;

    }

    /**
     * Sets work unit state back to Pending.
     */
    protected void setWorkUnitToPending() {
        fState = 0;
    }

    /**
     * Creates a new lock for this work unit.
     */
    void resetLock() {
        // fLock is transient and starts out null, so every locked accessor throws until this has
        // run. Each call replaces the lock, and a thread still holding the old one releases only
        // the old one.
        fLock = new RWLock();
    }

    /**
     * Set the pending modification listener during setup.
     */
    void setPendingModificationListener(StateChangeListener pendingModificationListener) {
        fPendingModificationListener = pendingModificationListener;
    }

    StateChangeListener getPendingModificationListener() {
        return fPendingModificationListener;
    }

    /**
     * Required for TaskImpl and JobImpl.
     */
    protected void setWorkUnitStorage(WorkUnitStorage storage) {
        fStorage = storage;
    }

    void setWorkerPool(WorkerPool workerPool) {
        fWorkerPool = workerPool;
    }

    /**
     * Returns the worker pool, without taking the lock.
     */
    WorkerPool getWorkerPool() {
        return fWorkerPool;
    }

    @Override
    public Uuid getID() {
        return fWorkUnitId;
    }

    @Override
    public String[] getAuthorisedUsers() {
        return invokeWithReadLock(
            new LockedInvocationNoException<String[]>() {
                @Override
                public String[] invoke() {
                    // Returns a copy, so callers cannot reorder or overwrite the stored array.
                    return fAuthorisedUsers.clone();
                }
            });
    }

    @Override
    public long getTimeout() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Long>() {
                @Override
                public Long invoke() {
                    return fTimeout;
                }
            }).longValue();
    }

    @Override
    public String getUserName() {
        return invokeWithReadLock(
            new LockedInvocationNoException<String>() {
                @Override
                public String invoke() {
                    return fUserName;
                }
            });
    }

    /**
     * Asserts that the sequence number has been set before it is read.
     * @return The sequence number for the work unit.
     */
    @Override
    public long getNum() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Long>() {
                @Override
                public Long invoke() {
                    // Only checked when assertions are enabled. Without them an unset number comes
                    // back as Long.MIN_VALUE.
                    assert(fNum != Long.MIN_VALUE): "Cannot access the sequence number before it has been set.";
                    return fNum;
                }
            }).longValue();
    }

    @Override
    public int getState() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Integer>() {
                @Override
                public Integer invoke() {
                    return fState;
                }
            }).intValue();
    }

    @Override
    public Date getCreateTime() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Date>() {
                @Override
                public Date invoke() {
                    return (fCreateTime == -1) ? null : new Date(fCreateTime);
                }
            });
    }

    @Override
    public Date getStartTime() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Date>() {
                @Override
                public Date invoke() {
                    return (fStartTime == -1) ? null : new Date(fStartTime);
                }
            });
    }

    @Override
    public Date getFinishTime() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Date>() {
                @Override
                public Date invoke() {
                    return (fFinishTime == -1) ? null : new Date(fFinishTime);
                }
            });
    }

    @Override
    public long getRunningDuration() {
        return invokeWithReadLock(
            new LockedInvocationNoException<Long>() {
                @Override
                public Long invoke() {
                    long duration;

                    // Not started gives 0. Started at 1000 and still running at 4000 gives 3000.
                    // Finished at 2500 gives 1500.
                    if (fStartTime == -1) {
                        duration = 0;
                    } else if (fFinishTime == -1) {
                        duration = fTimeProvider.currentTimeMillis() - fStartTime;
                    } else {
                        duration = fFinishTime - fStartTime;
                    }

                    return duration;
                }
            }).longValue();
    }

    /**
     * @throws MJSException if already running or finished
     */
    @Override
    public void setTimeout(final long timeout) throws MJSException {
        invokeWithWriteLock(
            new LockedInvocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    // Throws before the assignment, so a running or finished unit keeps its old
                    // timeout. The surrounding write lock still persists the unit.
                    checkStateBeforeSet("Timeout");
                    fTimeout = timeout;
                    return null;
                }
            });
    }

    /** {@inheritDoc} */
    @Override
    public void addEventListener(final RemoteEventListener listener,
                                 final long eventId, final long leaseTimeToLive,
                                 final MarshalledObject handback) {

        invokeWithWriteLock(
            new LockedInvocationNoException<Void>() {
                @Override
                public Void invoke() {
                    WorkUnitImpl.super.addEventListener(listener, eventId, leaseTimeToLive, handback);
                    return null;
                }
            });
    }

    /** {@inheritDoc} */
    @Override
    public void removeEventListener(final RemoteEventListener listener,
                                    final long eventId,
                                    final long seqNum) {
        invokeWithWriteLock(
            new LockedInvocationNoException<Void>() {
                @Override
                public Void invoke() {
                    WorkUnitImpl.super.removeEventListener(listener, eventId, seqNum);
                    return null;
                }
            });
    }

    /** {@inheritDoc} */
    @Override
    public void removeEventListener(final RemoteEventListener listener) {
        invokeWithWriteLock(
            new LockedInvocationNoException<Void>() {
                @Override
                public Void invoke() {
                    WorkUnitImpl.super.removeEventListener(listener);
                    return null;
                }
            });
    }

    /**
     * @return the type of work unit to print (Job or Task)
     */
    public abstract String workUnitTypeForPrinting();

    /**
     * Returns the work unit user name.
     *
     * @return the work unit user name.
     */
    protected String getWorkUnitUserName() {
        return fUserName;
    }

    /**
     * Sets the work unit authorised users field, dropping duplicates. Note that names are case sensitive.
     */
    protected void setWorkUnitAuthorisedUsers(final String[] authorisedUsers) {
        // A null array is stored as an empty one, so getAuthorisedUsers never returns null.
        if (authorisedUsers == null) {
            fAuthorisedUsers = new String[0];
        } else {
            // LinkedHashSet drops repeats and keeps the first occurrence order, so {"a", "b", "a"}
            // becomes {"a", "b"}.
            Set<String> userSet = new LinkedHashSet<String>(Arrays.asList(authorisedUsers));
            fAuthorisedUsers = userSet.toArray(new String[userSet.size()]);
        }
    }

    /**
     * Sets the work unit user name.
     *
     * @param userName the user name
     */
    protected void setWorkUnitUserName(final String userName) {
        fUserName = userName;
    }

    /**
     * Throws if the state has already been set to Running or Finished.
     *
     * @throws WorkUnitStateException if the state is running or finished.
     */
    protected void checkStateBeforeSet(final String attribute) throws WorkUnitStateException {
        // Only the codes 2 and 3 are rejected; 0 or any other code passes. fState is read without
        // locking here; the callers shown run it inside invokeWithWriteLock.
        if (fState == 2 || fState == 3) {
            throw new IncorrectStateToSetPropertyException(attribute, workUnitTypeForPrinting());
        }
    }

    private static class IncorrectStateToSetPropertyException extends WorkUnitStateException {
        private final BaseMsgID fMessageId;

        /**
         * The same message ID serves as both the plain and the localized message.
         */
        IncorrectStateToSetPropertyException(String attribute, String type) {
            fMessageId = new mjs.IncorrectStateToSetProperty(attribute, type);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageId;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageId;
        }
    }

    /**
     * Sets work unit state to finished.
     */
    protected void switchToFinishedState() {
        // The state changes before the timestamp and event, so the event code 3L matches fState.
        // No lock is taken here.
        fState = 3;
        fFinishTime = fTimeProvider.currentTimeMillis();
        recordEvent(3L);
    }

    /**
     * Sets work unit state to running.
     */
    protected void switchToRunningState() {
        // No lock is taken here. Event code 2L matches the new fState.
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
        recordEvent(2L);
    }

    /**
     * Invokes the specified method, logging any {@link RuntimeException} or {@link Error}
     * before rethrowing it.
     */
    private <T> T invokeAndLogError(final LockedInvocation<T> invoker, final String methodName) throws MJSException {
        // Only Error and RuntimeException are logged. MJSException passes through unlogged, and
        // every caught throwable is rethrown unchanged.
        try {
            return invoker.invoke();
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in " + methodName, e);
            throw e;
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in " + methodName, e);
            throw e;
        }
    }

    /**
     * Invokes the specified method, logging any {@link RuntimeException} or {@link Error} occurring
     * to the package logger.
     * @param <T> the return type of {@code methodToInvoke}.
     * @param methodToInvoke the method to invoke.
     * @param methodName the name of the method to include in the log message.
     * @return the return value of the invocation.
     */
    private <T> T
        invokeAndLogError(
            final LockedInvocationNoException<T> methodToInvoke,
            final String methodName) {
        try {
            return methodToInvoke.invoke();
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in " + methodName, e);
            throw e;
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in " + methodName, e);
            throw e;
        }
    }

    /**
     * Acquires the appropiate read lock, invokes the specified method, and releases the read lock.
     * @param <T> the return type of {@code invoking}.
     * @param invoking the method to invoke.
     * @return the original call's return type.
     * @throws MJSException Invoking method failed.
     */
    protected <T> T invokeWithReadLock(LockedInvocation<T> invoking)
        throws MJSException {
        // The lock is taken outside the try, so a failed acquire never reaches the release in
        // finally.
        fLock.getReadLock();
        try {
            return invokeAndLogError(invoking, "invokeWithReadLock(LockedInvocation invocation)");
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Acquires the write lock, invokes the method, updates the pending listener where appropriate,
     * persists the changes to the storage and releases the write lock.
     *
     * @param <T> the return type of {@code invoking}.
     * @param invoking the method to invoke.
     * @return the original call's return type.
     * @throws MJSException Invoking method or storage update failed.
     */
    protected <T> T
        invokeWithWriteLock(
            final LockedInvocation<T> invoking)
            throws MJSException {
        // Overloads are chosen by the static type of the argument at compile time. An anonymous
        // LockedInvocationNoStorageUpdate or LockedInvocationNoNotification therefore lands in its
        // own overload, not this one.
        fLock.getWriteLock();
        try {
            // The listener is notified before the invocation runs, so a call that moves the unit
            // out of state 0 still notifies it.
            updateListenerIfPending();
            return invokeAndLogError(invoking, "invokeWithWriteLock(LockedInvocation invocation)");
        } finally {
            try {
                // Runs even when the invocation throws, so partial changes are persisted. If the
                // update itself throws, that exception replaces the invocation's.
                fStorage.updateWorkUnit(this);
            } finally {
                // The nested finally releases the lock even when the storage update throws.
                fLock.releaseWriteLock();
            }
        }
    }

    protected <T> T
        invokeWithWriteLock(
            final LockedInvocationNoNotification<T> invoking)
            throws MJSException {
        // Same as the LockedInvocation overload, but the pending modification listener is never
        // called.
        fLock.getWriteLock();
        try {
            return invokeAndLogError(invoking, "invokeWithWriteLock(LockedInvocation invocation)");
        } finally {
            try {
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * Acquires the write lock, invokes the specified method, releases the write lock.
     * Neither the pending listener is notified nor the storage updated.
     *
     * @param <T> the return type of {@code invoking}.
     * @param invoking the method to invoke.
     * @return the original call's return type.
     * @throws MJSException Invoking method failed.
     */
    protected <T> T invokeWithWriteLock(LockedInvocationNoStorageUpdate<T> invoking)
        throws MJSException {
        fLock.getWriteLock();
        try {
            // Changes made here are not persisted until a later storing invocation writes the
            // unit.
            return invokeAndLogError(invoking, "invokeWithWriteLock(LockedInvocationNoStorageUpdate invocation)");
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * Acquires a read lock, invokes the method and then releases the read lock.
     * @param <T> the return type of {@code invoking}.
     * @param invoking the method to invoke.
     * @return the original call's return type.
     */
    protected <T> T
        invokeWithReadLock(
            LockedInvocationNoException<T> invoking) {
        fLock.getReadLock();
        try {
            return invokeAndLogError(invoking, "invokeWithReadLock(LockedInvocationNoException invocation)");
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Acquires the write lock, invokes the method, updates the pending listener where appropriate,
     * persists the changes to the storage and releases the write lock. Storage failures are logged.
     *
     * @param <T> the return type of {@code invoking}.
     * @param invoking the method to invoke.
     * @return the original call's return type.
     */
    protected <T> T invokeWithWriteLock(LockedInvocationNoException<T> invoking) {
        fLock.getWriteLock();
        try {
            // Notified before the invocation, as in the LockedInvocation overload.
            updateListenerIfPending();
            return invokeAndLogError(invoking, "invokeWithWriteLock(LockedInvocationNoException invocation)");
        } finally {
            try {
                fStorage.updateWorkUnit(this);
            } catch (StorageException e) {
                PackageInfo.LOGGER.log(Level.FINE, "Exception occurred in a LockedInvocationNoException.", e);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * Invokes the given method with the write lock, but unlike {@link #invokeWithWriteLock(LockedInvocation)}
     * the persist operation is not attempted and the pending listener is not activated.
     * @param <T> the return type of the method to be called.
     * @param invoking the method to be called.
     * @return the return value of the underlying call.
     */
    protected <T> T
        invokeWithWriteLock(
            LockedInvocationNoStorageUpdateNoException<T> invoking) {
        fLock.getWriteLock();
        try {
            return invokeAndLogError(invoking, "invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException invocation)");
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * True if current thread holds the write lock.
     */
    protected boolean haveWriteLock() {
        // Callers can use this to check that a lock-free helper is being called under the write
        // lock.
        return fLock.haveWriteLock();
    }

    /**
     * @return the work units name.
     */
    @Override
    public String getName() {
        return (String) invokeWithReadLock(
            new LockedInvocationNoException() {
                @Override
                public Object invoke() {
                    return fName;
                }
            });
    }

    /**
     * @param name the new work unit name
     *
     * @throws MJSException if already running or finished
     */
    @Override
    public void setName(final String name) throws MJSException {
        invokeWithWriteLock(
            new LockedInvocation <Void>() {
                @Override
                public Void invoke() throws MJSException {
                    checkStateBeforeSet("Name");
                    doSetName(name);

                    return null;
                }
            });
    }

    /**
     * Sets name without locking; a null or empty name selects the default name.
     * @param name the work unit name.
     */
    protected void doSetName(final String name) {
        // Both null and "" fall back to getDefaultName(), so fName is never left empty by this
        // method.
        if (name == null || name.length() <= 0) {
            fName = getDefaultName();
        } else {
            fName = name;
        }
    }

    /**
     * @return default name for work unit.
     */
    protected abstract String getDefaultName();

    /**
     * If the work unit is pending, alert the pending modification listener, if there is one.
     */
    protected void updateListenerIfPending() {
        // Only state 0 counts as pending. Running or finished units never trigger the listener.
        if ((fState == 0) && (fPendingModificationListener != null)) {
            fPendingModificationListener.update();
        }
    }

    /**
     * Sets the running state and start time without recording an event; for unit tests.
     */
    public void switchToRunningStateForUnitTests() {
        // Same as switchToRunningState, but without recordEvent.
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkUnitImpl)) {
            return false;
        }
        final WorkUnitImpl other = (WorkUnitImpl) obj;
        // Identity is the UUID generated at construction, so name, state and times play no part in
        // equality. hashCode uses the same field.
        if (!this.fWorkUnitId.equals(other.fWorkUnitId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return fWorkUnitId.hashCode();
    }

    @Override
    public String toString() {
        // Reads fName without the lock. An unnamed unit prints "null".
        return fName + " (" + getDefaultName() + "): " + getID();
    }
}
