package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitJobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.ClientSessionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.SessionNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadOnlyWorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ClientCallbackEventListener;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListener;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.Event;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ListenerInfoEventListener;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.RWDowngradeLock;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Root of a work unit class hierarchy.
 *
 */
public abstract class WorkUnitImpl implements WorkUnit, Serializable
{
    /**
     * Stored work units are read back by Java serialization. Changing this value makes previously
     * stored bytes fail to deserialize.
     */
    private static final long serialVersionUID = 6650324162286050616L;

    /**
     * Timeout being used to signify no timeout has been set
     */
    public static final long NO_TIMEOUT = Long.MAX_VALUE;

    /**
     * The ID is generated once at construction and is not transient, so it survives storage.
     * equals and hashCode depend on it alone.
     */
    private final Uuid fWorkUnitId = UuidFactory.generate();

    /**
     * The work unit name
     */
    protected String fName;

    /** Time-out for the work unit */
    protected long fTimeout = NO_TIMEOUT;

    /**
     * Long.MIN_VALUE serves as the marker for an unassigned sequence number. It is checked only by
     * the assertion in getNum.
     */
    private static final long UNSET_SEQUENCE = Long.MIN_VALUE;

    /** Sequential id. Unset unless work unit is registered in the job manager. */
    protected transient long fNum = UNSET_SEQUENCE;

    /**
     * The current state of the work unit. Can be set by switchToStateX or initial setState. Default
     * is 0 for pending.
     *
     * Use getState() when reading state. Pending and queued are NOT 'finished'.
     */
    protected transient int fState = 0;

    /**
     * If in finished state, what is the finished state?
     */
    protected FinishedState fFinishedState = null;

    /** Set on creation */
    protected final long fCreateTime;

    /** -1 when not started. */
    protected long fStartTime = -1L;

    /** -1 when not finished. */
    protected long fFinishTime = -1L;

    /** Usernames of authorised users */
    private String[] fAuthorisedUsers = new String[0];

    /** The user-name of the work unit-generating client (e.g. owner of a job). */
    private String fUserName;

    /**
     * TimeProvider used to get the timestamp for use in cases such as the
     * update the startTime of the job/task.
     */
    protected TimeProvider fTimeProvider;

    /**
     * Sub-class sets this to the appropriate storage (job/task storage).
     */
    private transient WorkUnitStorage fStorage;

    /**
     * fLock is transient and is not created by the constructor or by deserialize. resetLock must
     * run before any locked getter, setter or lock method, or they throw NullPointerException.
     */
    private transient RWDowngradeLock fLock;

    /** If non-null, informed of idle/busy state change. */
    private transient StateChangeListener fActivityListener;

    /** Should be non-null throughout execution. */
    protected transient WorkUnitJobManager fWorkUnitJobManager;

    /**
     * The listeners registered for event callbacks from this work unit.
     */
    private final Set<DistcompEventListener> fListeners = ConcurrentHashMap.newKeySet();

    /**
     * The size of the serialized form of this object (i.e. the entire object, including
     * any large data) as of last storage.
     */
    private transient volatile int fObjectStorageSize;

    /**
     * As fObjectStorageSize, but only tracks the 'small' data bytes (not large data).
     */
    private transient volatile int fSmallDataSizeAtStorageTime;

    protected WorkUnitImpl(final String userName) {
        // By default the system clock is used.
        this(userName, new SystemTimeProvider());
    }

    protected WorkUnitImpl(final String userName, final TimeProvider timeProvider)
    {
        fTimeProvider = timeProvider;
        // The creation time comes from the supplied provider, so tests can fix it.
        fCreateTime = fTimeProvider.currentTimeMillis();
        fUserName = userName;
        // Creation is recorded with the initial state, 0.
        JobManagerMetrics.recordWorkUnitCreated(fUserName, getClass(), fState);
    }

    protected void resetLock() {
        fLock = new RWDowngradeLock();
    }

    void setActivityListener(final StateChangeListener listener) {
        fActivityListener = listener;
    }

    /**
     * Return this reference to the StateChangeListener which is interested when
     * this work unit becomes active/inactive.
     *
     * @return the activity listener, or null if none is set
     */
    StateChangeListener getActivityListener() {
        return fActivityListener;
    }

    protected void setWorkUnitStorage(final WorkUnitStorage workUnitStorage) {
        fStorage = workUnitStorage;
    }

    void setWorkUnitJobManager(WorkUnitJobManager workUnitJobManager) {
        fWorkUnitJobManager = workUnitJobManager;
    }

    /**
     * Initialise any listeners contained within this work unit that require it.
     *
     * @param clientSessionStore The ClientSessionStore to use
     */
    void initializeListeners(final ClientSessionStore clientSessionStore) {
        // fListeners is a concurrent key set, so removing entries while iterating is allowed and
        // does not throw ConcurrentModificationException.
        for (DistcompEventListener l : fListeners) {
            // We currently only need to initialise the client callback listeners.
            if (l instanceof ClientCallbackEventListener) {
                ClientCallbackEventListener listener = (ClientCallbackEventListener) l;
                try {
                    // Client callback listeners survive serialization but must be re-attached to
                    // their live client session before use.
                    clientSessionStore.refreshClientListener(listener);
                } catch (SessionNotFoundException e) {
                    // For all intents and purposes this listener is no longer valid, so we remove it permanently.
                    fListeners.remove(listener);
                }
            }
        }
    }

    /* ------------------------ Methods implementing WorkUnit ------------------------- */

    @Override
    public Uuid getID() {
        return fWorkUnitId;
    }

    /**
     * {@inheritDoc}
     *
     * @return The user names of those authorised to execute the work unit.
     *         The array is empty if no users are authorised.
     */
    @Override
    public String[] getAuthorisedUsers() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            @Override
            public String[] invoke() {
                // A copy is returned so that callers cannot alter the stored array.
                return fAuthorisedUsers.clone();
            }
        });
    }

    @Override
    public long getTimeout()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Long>() {
            @Override
            public Long invoke() {
                return fTimeout;
            }
        }).longValue();
    }

    @Override
    public String getUserName()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String> () {
            @Override
            public String invoke() {
                return getUserNameNoLock();
            }
        });
    }

    String getUserNameNoLock() {
        return fUserName;
    }

    @Override
    public long getNum() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Long>() {
            @Override
            public Long invoke() {
                // Do an assert instead of throwing an exception as it shouldn't happen (except in a bug in this package)
                assert fNum != UNSET_SEQUENCE : "Cannot access the sequence number before it has been set.";
                return fNum;
            }
        }).longValue();
    }

    @Override
    public int getState() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fState;
            }
        }).intValue();
    }
    
    /**
     * Get a byte array representing this work unit instance.
     * 
     * @return The byte array.
     * @throws IOException If there is a problem creating the byte array.
     */
    public byte[] serialize() throws IOException {
        try (ByteArrayOutputStream bytesOut = new ByteArrayOutputStream()) {
            try (ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut)) {
                // Transient fields (sequence, state, lock, storage, activity listener, job manager
                // and sizes) are left out of the bytes.
                objectOut.writeObject(this);
                return bytesOut.toByteArray();
            }
        }
    }
    
    /**
     * Populate the work unit with the byte array, state and sequence number.
     * 
     * @param objectBytes The byte array to convert to a work unit.
     * @param newSequence The new sequence number for the work unit.
     * @param newState The new state for the work unit.
     * @throws IOException If there is a problem creating the work unit.
     * @throws ClassNotFoundException If there is a problem creating the work unit.
     */
    protected static WorkUnitImpl deserialize(final byte[] objectBytes, final long newSequence, final int newState) 
            throws IOException, ClassNotFoundException {
        try (ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(objectBytes))) {
            final WorkUnitImpl wu = (WorkUnitImpl) objectIn.readObject();
            // fNum and fState are transient, so they are not in the stream. They are taken from
            // the arguments here rather than from the bytes.
            wu.fNum = newSequence;
            wu.fState = newState;
            // The storage size is the length of the bytes just read, which is the form the object
            // was stored in.
            wu.fObjectStorageSize = objectBytes.length;

            // Small data is the stored size minus the large data held in memory, clamped at zero.
            // For example, 10,000 stored bytes with 12,000 large bytes gives 0 rather than -2,000.
            wu.fSmallDataSizeAtStorageTime = (int) Math.max(wu.fObjectStorageSize - wu.getInMemoryLargeDataBytesNoLock(), 0);
            return wu;
        }
    }
    
    protected void initMetrics() {
        // getUserName and getState take the read lock, so fLock must already be set.
        JobManagerMetrics.initWorkUnit(getUserName(), getClass(), getState(), fSmallDataSizeAtStorageTime);
    }

    protected int getObjectStorageSizeNoLock() {
        return fObjectStorageSize;
    }

    public void setObjectStorageSize(final int size) {
        final int oldSmallDataSize = fSmallDataSizeAtStorageTime;
        fObjectStorageSize = size;
        fSmallDataSizeAtStorageTime = (int) Math.max(fObjectStorageSize - getInMemoryLargeDataBytesNoLock(), 0);
        // Metrics receive only the change in small-data size. For example, an old size of 400 and
        // a new size of 700 records +300, and a shrink records a negative value.
        JobManagerMetrics.recordWorkUnitSizeChange(fUserName, JobManagerMetrics.WorkUnitData.OTHER, fSmallDataSizeAtStorageTime - oldSmallDataSize);
    }

    /**
     * The number of data bytes in this object that are 'Large data'.
     *
     * @return the number of large data bytes in this object that require large-data cache accounting.
     */
    protected abstract long getInMemoryLargeDataBytesNoLock();

    @Override
    public Date getCreateTime() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Date>() {
            @Override
            public Date invoke() {
                return getCreateTimeNoLock();
            }
        });
    }

    @Override
    public String getCreateTimeString() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                return fCreateTime == -1 ? "" : new Date(fCreateTime).toString();
            }
        });
    }

    Date getCreateTimeNoLock() {
        // -1 marks an unset time. The Date getters return null for it, and the String getters
        // return "".
        return fCreateTime == -1 ? null : new Date(fCreateTime);
    }

    @Override
    public Date getStartTime() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Date>() {
            @Override
            public Date invoke() {
                return getStartTimeNoLock();
            }
        });
    }

    @Override
    public String getStartTimeString() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                return fStartTime == -1 ? "" : new Date(fStartTime).toString();
            }
        });
    }

    Date getStartTimeNoLock() {
        return fStartTime == -1 ? null : new Date(fStartTime);
    }

    @Override
    public Date getFinishTime() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Date>() {
            @Override
            public Date invoke() {
                return getFinishTimeNoLock();
            }
        });
    }

    @Override
    public String getFinishTimeString() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                return fFinishTime == -1 ? "" : new Date(fFinishTime).toString();
            }
        });
    }

    Date getFinishTimeNoLock() {
        return fFinishTime == -1 ? null : new Date(fFinishTime);
    }

    @Override
    public long getRunningDuration() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Long>() {
            @Override
            public Long invoke() {
                // The duration is 0 before starting, runs to now while unfinished, and ends at the
                // finish time. For example, a start of 1,000 and a finish of 4,000 gives 3,000.
                return fStartTime == -1 ? 0
                        : fFinishTime == -1 ? fTimeProvider.currentTimeMillis() - fStartTime
                        :                     fFinishTime - fStartTime;
            }
        }).longValue();
    }

    @Override
    public void setTimeout(final long timeout) throws MJSException
    {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // The state check runs before the assignment, so a rejected set leaves fTimeout
                // unchanged. Storage is still updated on the way out.
                checkStateBeforeSet("Timeout");
                fTimeout = timeout;
                return null;
            }
        });
    }

    @Override
    public void addEventListener(
            final RemoteEventListener listener,
            final long eventID,
            final long leaseTime,
            final MarshalledObject<RemoteEventListener> handback) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                try {
                    final ListenerInfo li = new ListenerInfo(new MarshalledObject<>(listener), eventID, leaseTime, handback);
                    doAddEventListener(ListenerInfoEventListener.create(li, fWorkUnitId));
                } catch (IOException e) {
                    // Marshalling failures are printed rather than thrown. The storage update
                    // still runs.
                    new ErrorPrinterImpl().printError("Unable to register listener for callbacks", e);
                }
                return null;
            }
        });
    }


    @Override
    public void addEventListener(
            final EventType eventType,
            final DistcompEventListenerFactory listenerFactory) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                doAddEventListener(eventType, listenerFactory);
                return null;
            }
        });
    }

    void doAddEventListener(final EventType eventType, final DistcompEventListenerFactory listenerFactory) {
        if (listenerFactory != null) {
            // The factory is given this unit's add and remove callbacks, so it can register or
            // drop listeners later. A null factory is ignored.
            listenerFactory.createForWorkUnit(fWorkUnitId, eventType, this::doAddEventListener, this::doRemoveEventListener);
        }
    }

    /**
     * Add listeners to this work unit without acquiring the write-lock
     * or updating the storage.
     *
     * @param listenerInfos The listener infos to add
     */
    void addEventListeners(final ListenerInfo[] listenerInfos) {
        // There is no lock and no storage update here. A null array adds nothing.
        if (listenerInfos != null) {
            for (ListenerInfo li : listenerInfos) {
                doAddEventListener(ListenerInfoEventListener.create(li, fWorkUnitId));
            }
        }
    }

    /**
     * Null listeners are ignored. Because fListeners is a set, adding an equal listener again has
     * no effect.
     */
    private void doAddEventListener(final DistcompEventListener eventListener) {
        // fListeners is a thread-safe set so don't need to get the lock here.
        if (eventListener != null) {
            Logger.log(DistcompLevel.FIVE, this, "Adding listener: " + eventListener.hashCode());
            fListeners.add(eventListener);
        }
    }

    @Override
    public void removeEventListener(
            final RemoteEventListener listener,
            final long eventID,
            final long leaseTime) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {

            @Override
            public Void invoke() {
                try {
                    // Removal matches by set equality, so the listener built here must equal the
                    // one registered. The handback plays no part in building it.
                    final ListenerInfo li = new ListenerInfo(new MarshalledObject<>(listener), eventID, leaseTime, null);
                    doRemoveEventListener(ListenerInfoEventListener.create(li, fWorkUnitId));
                } catch (IOException e) {
                    new ErrorPrinterImpl().printError("Unable to register listener for callbacks", e);
                }

                return null;
            }
        });
    }

    /**
     * Remove a single listener info, without socking away to storage.
     *
     * @param eventListener The event listener to remove
     */
    private void doRemoveEventListener(final DistcompEventListener eventListener) {
        if (eventListener != null) {
            Logger.log(DistcompLevel.FIVE, this, "Removing listener: " + eventListener.hashCode());

            // fListeners is a thread-safe set so don't need to get the lock here.
            fListeners.remove(eventListener);
        }
    }

    /* ------------------------ Intended to be used by subclasses only ------------------------- */

    /** @return The work unit type for printing. */
    public abstract String workUnitTypeForPrinting();

    /**
     * Get the user name of the work unit-generating client (e.g. owner of job).
     *
     * @return the user name
     */
    protected String getWorkUnitUserName() {
        return fUserName;
    }

    /**
     * Set the authorised usernames for this work unit, dropping duplicates.
     *
     * @param authorisedUsers The usernames to set.
     */
    protected void setWorkUnitAuthorisedUsers(final String[] authorisedUsers) {
        if (authorisedUsers == null) {
            // A null array is stored as an empty array, so getAuthorisedUsers never returns null.
            fAuthorisedUsers = new String[0];
        } else {
            // LinkedHashSet drops duplicates and keeps first-seen order. For example,
            // {"a","b","a"} becomes {"a","b"}.
            final Set<String> users = new LinkedHashSet<>(Arrays.asList(authorisedUsers));
            fAuthorisedUsers = users.toArray(new String[users.size()]);
        }
    }

    /**
     * Set the user name of the work unit-generating client.
     *
     * @param userName The user name to set
     */
    protected void setWorkUnitUserName(final String userName) {
        fUserName = userName;
    }

    /**
     * Check that it is correct to change the given property on the work unit
     *
     * @param property The property name (for debugging purposes)
     * @throws WorkUnitStateException when the set is not allowed
     */
    protected void checkStateBeforeSet(final String property) throws WorkUnitStateException {
        // Min and max worker counts may change only in state 0. Other properties are rejected only
        // in states 2 and 3, so they may also change in state 1.
        if (property.equals("MinimumNumberOfWorkers") || property.equals("MaximumNumberOfWorkers")) {
            // Min/max workers may only be changed while pending.
            if (fState != 0) {
                throw new IncorrectStateToSetMinMaxWorkersPropertyException(property, workUnitTypeForPrinting());
            }

        } else if (fState == 3 || fState == 2) {
            throw new IncorrectStateToSetPropertyException(property, workUnitTypeForPrinting());
        }
    }

    private static class IncorrectStateToSetMinMaxWorkersPropertyException
            extends WorkUnitStateException
    {
        private final BaseMsgID fMessageId;

        IncorrectStateToSetMinMaxWorkersPropertyException(final String property, final String taskOrJobName) {
            fMessageId = new mjs.IncorrectStateToSetMinMaxWorkersProperty(property, taskOrJobName);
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

    private static class IncorrectStateToSetPropertyException extends WorkUnitStateException {
        private final BaseMsgID fMessageId;

        IncorrectStateToSetPropertyException(final String property, final String taskOrJobName) {
            fMessageId = new mjs.IncorrectStateToSetProperty(property, taskOrJobName);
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
     * Set up the state as appropriate for the FINISHED state.
     */
    protected void switchToFinishedState() {
        // This sets only the state, the finish time and the event. It leaves fFinishedState, the
        // timeout checker and metrics untouched, unlike setState.
        fState = 3;
        fFinishTime = fTimeProvider.currentTimeMillis();
        recordEvent(new StateChangeEvent(EventType.StateEvent.FINISHED));
    }

    /**
     * Set up the state as appropriate for RUNNING state.
     */
    protected void switchToRunningState() {
        // This sets only the state, the start time and the event, with no timeout registration or
        // metrics.
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
        recordEvent(new StateChangeEvent(EventType.StateEvent.RUNNING));
    }

    /**
     * Invoke the given operation with the write lock, having saved the result to storage.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     * @throws MJSException For invocation or storage exceptions.
     */
    protected <T> T invokeWithWriteLockAndBusyStateAndStorageUpdate(final LockedInvocation<T> operation) throws MJSException {
        return invokeWithWriteLock(operation, true, true);
    }

    /**
     * Invoke the given operation with the read lock, registering this as busy.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     * @throws MJSException For invocation or storage exceptions.
     */
    protected <T> T invokeWithReadLockAndBusyState(final LockedInvocation<T> operation) throws MJSException {
        return invokeWithReadLock(operation, true);
    }

    /**
     * Invoke the given operation with the write lock, registering this as busy, but not storing the result.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     */
    protected <T> T invokeWithWriteLockAndBusyState(final LockedInvocationNoException<T> operation) {
        return invokeWithWriteLock(operation, false, true);
    }

    /**
     * Invoke the given operation with the write lock, having saved the result to storage.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     */
    protected <T> T invokeWithWriteLockAndBusyStateAndStorageUpdate(final LockedInvocationNoException<T> operation) {
        return invokeWithWriteLock(operation, true, true);
    }

    /**
     * Invoke the given operation with the read lock, registering this as busy.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     */
    protected <T> T invokeWithReadLockAndBusyState(final LockedInvocationNoException<T> operation) {
        return invokeWithReadLock(operation, true);
    }

    /**
     * Invoke the given operation with the read lock, not registering this work unit as busy.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     */
    protected <T> T invokeWithReadLock(final LockedInvocationNoException<T> operation) {
        return invokeWithReadLock(operation, false);
    }

    /**
     * Invoke the given operation registering this work unit as busy whilst the operation is called.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     * @throws MJSException Any exception thrown by the operation.
     */
    protected <T> T invokeWithBusyState(final Invocation<T> operation) throws MJSException {
        // This takes no lock and updates no storage. Only busy and idle are reported.
        return invoke(operation, false, true);
    }

    /**
     * Invoke the given operation without a lock, registering this work unit as busy whilst the operation is called.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     * @throws E Any exception thrown by the operation.
     */
    protected <T, E extends Exception> T invokeWithBusyStateCheckedException(final CheckedInvocation<T, E> operation) throws E {
        return invoke(operation, true);
    }

    /**
     * Invoke the given operation with the write lock, optionally storing the result.
     *
     * @param operation The operation to be invoked.
     * @param storageUpdate true if updating storage necessary.
     * @param busyState true if the busy state should be recorded.
     * @return The result of the operation.
     * @throws MJSException Any exception thrown by the operation.
     */
    private <T> T invokeWithWriteLock(final LockedInvocation<T> operation, final boolean storageUpdate, final boolean busyState) throws MJSException {
        // The lock is acquired outside the try, so a failed acquisition never leads to a release
        // of a lock that is not held.
        fLock.getWriteLock();
        try {
            return invoke(operation, storageUpdate, busyState);
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * Invoke the given operation with the read lock, optionally registering this work unit as busy whilst the operation is called.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     * @throws MJSException Any exception thrown by the operation.
     */
    private <T> T invokeWithReadLock(final LockedInvocation<T> operation, final boolean busyState) throws MJSException {
        // The read lock never triggers a storage update, whatever the caller asks.
        fLock.getReadLock();
        try {
            return invoke(operation, false, busyState);
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Invoke the given operation with the write lock, optionally storing the result.
     *
     * @param operation The operation to be invoked.
     * @param storageUpdate true if updating storage necessary.
     * @param busyState true if the busy state should be recorded.
     * @return The result of the operation.
     */
    private <T> T invokeWithWriteLock(final LockedInvocationNoException<T> operation, final boolean storageUpdate, final boolean busyState) {
        fLock.getWriteLock();
        try {
            return invoke(operation, storageUpdate, busyState);
        } finally {
            fLock.releaseWriteLock();
        }
    }

    /**
     * Invoke the given operation with the read lock, optionally registering this work unit as busy whilst the operation is called.
     *
     * @param operation The operation to be invoked.
     * @return The result of the operation.
     */
    private <T> T invokeWithReadLock(final LockedInvocationNoException<T> operation, final boolean busyState) {
        fLock.getReadLock();
        try {
            return invoke(operation, false, busyState);
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Invoke the given operation, optionally registering this work unit as busy whilst the operation is called.
     *
     * Even if the operation throws a MJSException, the storage is still updated on the way out
     * when requested.
     *
     * @param operation The operation to be invoked.
     * @param storageUpdate true if updating storage necessary.
     * @param busyState true if the busy state should be recorded.
     * @return The result of the operation.
     * @throws MJSException Any exception thrown by the operation.
     */
    private <T> T invoke(final Invocation<T> operation, final boolean storageUpdate, final boolean busyState) throws MJSException {
        // The storage update runs in finally, so state changed before a failure is still stored.
        // In Java, an exception thrown by updateStorage here replaces any exception from the
        // operation.
        try {
            return invoke(operation::invoke, busyState);
        } finally {
            if (storageUpdate) {
                updateStorage();
            }
        }
    }

    private void updateStorage() throws StorageException {
        getWorkUnitUpdateFcn().apply(fStorage, this);
    }

    /** Exposes callback to update the storage for this work unit. */
    protected abstract WorkUnitStorage.UpdateFcn getWorkUnitUpdateFcn();

    /**
     * Invoke the given operation, optionally registering this work unit as busy whilst the operation is called.
     *
     * Even if the operation throws, the fActivityListener will be updated on the way out
     * (if it was told that this work unit became busy).
     *
     * @param operation The operation to be invoked.
     * @param busyState true if the busy state should be recorded.
     * @return The result of the operation.
     * @throws E Any exception thrown by the operation.
     */
    private <T, E extends Exception> T invoke(final CheckedInvocation<T, E> operation, final boolean busyState) throws E {
        // Whether busy was signalled is decided once, before the operation runs. Idle is then
        // reported exactly when busy was, even if the operation changes fState to a value for
        // which shouldUpdateListener would answer differently.
        final boolean stateChangedToBusy = busyState && shouldUpdateListener();

        if (stateChangedToBusy) {
            fActivityListener.stateChangedToBusy();
        }

        try {
            return operation.invoke();
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in invoke(Invocation invocation)", e);
            throw e;
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in invoke(Invocation invocation)", e);
            throw e;
        } finally {
            if (stateChangedToBusy) {
                fActivityListener.stateChangedToIdle();
            }
        }
    }

    /**
     * Invoke the given operation, optionally registering this work unit as busy whilst the operation is called.
     * @param operation The operation to be invoked.
     * @param storageUpdate true if updating storage necessary.
     * @param busyState true if the busy state should be recorded.
     * @return The result of the operation.
     */
    private <T> T invoke(final InvocationNoException<T> operation, final boolean storageUpdate, final boolean busyState) {
        try {
            return invoke(operation::invoke, busyState);
        } finally {
            // Callers of the no-exception variant cannot receive a StorageException, so it is
            // logged at FINE and the result is still returned.
            if (storageUpdate) {
                try {
                    updateStorage();
                } catch (StorageException e) {
                    // Storage errors cannot be reported to callers here, so they are only logged.
                    PackageInfo.LOGGER.log(Level.FINE, "Exception occurred in a InvocationNoException.", e);
                }
            }
        }
    }

    @Override
    public String getName() {
        // A raw type is used here, so the result is cast to String.
        return (String) invokeWithReadLockAndBusyState(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fName;
            }
        });
    }

    @Override
    public void setName(final String name) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                doSetName(name);
                return null;
            }
        });
    }

    protected void doSetName(final String name) {
        // A null or empty name falls back to the subclass default.
        if (name == null || name.length() <= 0) {
            fName = getDefaultName();
        } else {
            fName = name;
        }
    }

    protected abstract String getDefaultName();

    private class LockControl {

        protected <V> V invokeWithDowngradedLock(final Invocation<V> operation) throws MJSException {
            // The lock is downgraded so that readers can proceed during the operation. It is
            // upgraded again in finally, so the caller always ends up holding the write lock, even
            // when the operation throws.
            fLock.downgradeWriteLock();
            try {
                return operation.invoke();
            } finally {
                fLock.upgradeWriteLock();
            }
        }
    }

    protected abstract class LockedInvocation<T> extends LockControl implements Invocation<T> {
        protected LockedInvocation() { }
    }

    protected abstract class LockedInvocationNoException<T> extends LockControl implements InvocationNoException<T> {
        protected LockedInvocationNoException() { }
    }

    /**
     * @return true if and only if the activity listener should be updated for this work unit,
     *         i.e. if the listener exists and this work unit is pending or finished.
     */
    private boolean shouldUpdateListener() {
        // Busy and idle are reported only while the state is 0 or 3. Work units in states 1 and 2
        // never notify the activity listener.
        return (fState == 0 || fState == 3) && fActivityListener != null;
    }

    /**
     * This changes the state with no event, timeout registration or metrics.
     */
    public void switchToRunningStateForUnitTests() {
        this.fState = 2;
        this.fStartTime = fTimeProvider.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality is by work unit ID alone, across all subclasses.
        if (!(o instanceof WorkUnitImpl)) return false;

        WorkUnitImpl that = (WorkUnitImpl) o;

        return fWorkUnitId.equals(that.fWorkUnitId);
    }

    @Override
    public int hashCode() {
        return fWorkUnitId.hashCode();
    }

    @Override
    public String toString() {
        // This reads fName without taking the lock.
        return fName + " (" + getDefaultName() + "): " + getID();
    }

    @Override
    public FinishedState getFinishedState() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<FinishedState>() {
            @Override
            public FinishedState invoke() {
                return fFinishedState;
            }
        });
    }

    /**
     * Sets the state
     *
     * @param state The state to set.
     */
    protected void setState(final int state) {
        // Setting state 3 this way always gives a finished state of NORMAL.
        setState(state, state == 3 ? FinishedState.NORMAL : null);
    }

    protected void setState(final FinishedState finishedState) {
        // Any finished state implies state 3.
        setState(3, finishedState);
    }

    private void setState(final int state, final FinishedState finishedState) {
        // Callers must hold the write lock.
        assert (fLock.haveWriteLock());

        // A state of 3 (finished) must come with a non-null finished state, and every other state
        // with null. The XOR fails when both hold or neither does.
        assert (state == 3) ^ (finishedState == null) : "Invalid state!";

        // Metrics are recorded before fState is overwritten, so they receive the old state and the
        // new one. Moving this below the assignment would report the new state twice.
        JobManagerMetrics.recordWorkUnitStateChanged(fUserName, getClass(), fState, state, finishedState);

        fState = state;
        fFinishedState = finishedState;

        switch (fState) {
            case 0: // pending
                // Returning to pending stops timeout tracking and clears the start and finish
                // times.
                WorkUnitTimeoutChecker.instance().removeWorkUnit(getID());
                fStartTime = -1;
                fFinishTime = -1;
                Logger.log(DistcompLevel.TWO, this, "State changed to PENDING");
                break;
            case 2: // running
                fStartTime = fTimeProvider.currentTimeMillis();
                // The timeout checker is given fTimeout. NO_TIMEOUT is Long.MAX_VALUE.
                WorkUnitTimeoutChecker.instance().addWorkUnit(getID(), getWorkUnitReadFcn(), fTimeout);
                recordEvent(new StateChangeEvent(EventType.StateEvent.RUNNING));
                // A task has no submit time of its own, so its queue time is measured from its
                // job's submit time. Any work unit that is neither a JobImpl nor a TaskImpl fails
                // this cast.
                long submitTime = (this instanceof JobImpl) ? ((JobImpl) this).fSubmitTime : ((TaskImpl) this).getJob().fSubmitTime;
                // Milliseconds are converted to seconds. For example, submitted at 10,000 and
                // started at 13,500 gives 3.5.
                JobManagerMetrics.recordWorkUnitQueueTime(fUserName, getClass(), (fStartTime - submitTime) / 1000d);
                Logger.log(DistcompLevel.TWO, this, "State changed to RUNNING");
                break;
            case 3: // finished
                fFinishTime = fTimeProvider.currentTimeMillis();
                WorkUnitTimeoutChecker.instance().removeWorkUnit(getID());
                recordEvent(new StateChangeEvent(EventType.StateEvent.FINISHED));
                if (fStartTime != -1) {
                    // Duration is recorded only if a start time exists. A unit finished without
                    // running records none.
                    JobManagerMetrics.recordWorkUnitDuration(fUserName, getClass(), (fFinishTime - fStartTime) / 1000d);
                }
                Logger.log(DistcompLevel.TWO, this, "State changed to FINISHED with finished state " + finishedState);
                break;
            case 1: { // queued
                // Only jobs may be queued. The cast below fails for anything else.
                assert this instanceof JobImpl : "A task cannot be in the queued state!";
                JobImpl thisJob = (JobImpl) this;
                // The submit time is set only on the first move to queued. A job queued again
                // keeps its original submit time, so its queue time covers the whole wait.
                if (thisJob.fSubmitTime == -1) {
                    thisJob.fSubmitTime = fTimeProvider.currentTimeMillis();
                }
                // Queueing clears any earlier start and finish times, so a job queued again reads
                // as not started.
                thisJob.fStartTime = -1;
                thisJob.fFinishTime = -1;
                // A negative priority means none has been assigned yet. The job manager gives the
                // next one on the first queueing, and a priority already set is kept.
                if (thisJob.getPriority() < 0) {
                    thisJob.setPriority(fWorkUnitJobManager.getNextPriority());
                }
                recordEvent(new StateChangeEvent(EventType.StateEvent.QUEUED));
                Logger.log(DistcompLevel.TWO, this, "State changed to QUEUED with worker requirements [" +
                        thisJob.getMinWorkers() + "," + thisJob.getMaxWorkers() + "]");
                break;
            }

            default:
                break;
        }
    }

    void recordEvent(final Event e) {
        // Listeners are called on the caller's thread, under whatever lock the caller holds. An
        // exception from one listener propagates and skips the remaining ones.
        for (DistcompEventListener l : fListeners) {
            Logger.log(DistcompLevel.FIVE, this, "Firing listener:" + l.hashCode());
            l.eventOccurred(e);
        }
    }

    protected abstract ReadOnlyWorkUnitStorage.ReadFcn getWorkUnitReadFcn();

    /**
     * The return value tells the caller whether it must report idle later.
     */
    private boolean trySetBusy() {
        if (shouldUpdateListener()) {
            fActivityListener.stateChangedToBusy();
            return true;
        }
        return false;
    }

    /**
     * Gets an AutoCloseable write lock that updates storage when closed.
     *
     * @return The lock
     */
    protected StateChangingLock getLockStorageUpdate() {
        // The lock is taken before the StateChangingLock is built. The caller must close it, for
        // example with try-with-resources, to release the lock.
        fLock.getWriteLock();
        return new StateChangingLock(this);
    }

    /**
     * Gets an AutoCloseable write lock that does not update storage when closed,
     * unless a storage update is requested on it.
     *
     * @return The lock
     */
    protected StateChangingLock getLockNoStorageUpdate() {
        // A storage update happens on close only if addStorageUpdate is called first.
        fLock.getWriteLock();
        return new StateChangingLock(this, false);
    }

    protected StateViewingLock getReadLock() {
        fLock.getReadLock();
        return new StateViewingLock(this);
    }

    /**
     * Does calling thread hold write-lock with storage update?
     *
     * @return true iff a write-lock is currently held (by the current thread)
     *            and that the lock will be released with a storage-update.
     */
    protected boolean holdsLockWithStorageUpdate() {
        // Only possession of the write lock is tested. A lock from getLockNoStorageUpdate also
        // yields true.
        return fLock.haveWriteLock();
    }

    /**
     * The StateChangingLock that when {@link #close()}d will also update storage.
     * This class has an option to not update storage if necessary.
     */
    public static class StateChangingLock implements AutoCloseable {
        private final WorkUnitImpl fWorkUnit;
        /**
         * This is volatile because addStorageUpdate may be called on a different thread than
         * close.
         */
        private volatile boolean fStorageUpdate;
        private final boolean fStateChangedToBusy;

        private StateChangingLock(final WorkUnitImpl workUnit) {
            this(workUnit, true);
        }

        private StateChangingLock(final WorkUnitImpl workUnit, final boolean storageUpdate) {
            fWorkUnit = workUnit;
            fStorageUpdate = storageUpdate;

            // This runs while the write lock is already held. The result records whether close
            // must report idle.
            fStateChangedToBusy = fWorkUnit.trySetBusy();

        }

        /**
         * Invoke the given operation with the write lock downgraded to a read lock.
         *
         * @param operation The operation to be invoked.
         * @param <V> The type of the value to return
         * @return The result of the operation.
         * @throws MJSException Any exception thrown by the operation.
         */
        public <V> V invokeWithDowngradedLock(final Invocation<V> operation) throws MJSException {
            // This has the same downgrade and upgrade contract as LockControl: write lock held on
            // entry and again on exit.
            fWorkUnit.fLock.downgradeWriteLock();
            try {
                return operation.invoke();
            } finally {
                fWorkUnit.fLock.upgradeWriteLock();
            }
        }

        /**
         * Requests the close method to update storage.
         */
        public void addStorageUpdate() {
            fStorageUpdate = true;
        }

        @Override
        public void close() {
            // The storage update comes before idle is reported. The write lock is released in
            // finally, whatever either step throws.
            try {
                if (fStorageUpdate) {
                    fWorkUnit.updateStorage();
                }
            } catch (StorageException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update storage for " + fWorkUnit);
            } finally {
                try {
                    if (fStateChangedToBusy) {
                        fWorkUnit.fActivityListener.stateChangedToIdle();
                    }
                } finally {
                    fWorkUnit.fLock.releaseWriteLock();
                }
            }
        }
    }

    /**
     * An AutoCloseable for ensuring matched lock/unlocking
     */
    public static class StateViewingLock implements AutoCloseable {
        private final WorkUnitImpl fWorkUnit;
        private final boolean fStateChangedToBusy;

        private StateViewingLock(final WorkUnitImpl workUnit) {
            fWorkUnit = workUnit;

            fStateChangedToBusy = fWorkUnit.trySetBusy();
        }


        @Override
        public void close() {
            try {
                if (fStateChangedToBusy) {
                    fWorkUnit.fActivityListener.stateChangedToIdle();
                }
            } finally {
                // The read lock is released in finally, even if the idle notification throws.
                fWorkUnit.fLock.releaseReadLock();
            }
        }
    }

    /**
     * A functional interface for invoking operations returning a value and that might throw an MJSException.
     *
     * @param <T> The return type of the invoke method.
     */
    protected interface Invocation<T> {

        /**
         * Invoke the operation.
         *
         * @return The result of the operation.
         * @throws MJSException Any exception thrown by this operation.
         */
        T invoke() throws MJSException;
    }

    /**
     * A functional interface for invoking operations returning a value and that might throw an Exception.
     *
     * @param <T> The return type of the invoke method.
     */
    protected interface CheckedInvocation<T, E extends Exception> {

        /**
         * Invoke the operation.
         *
         * @return The result of the operation.
         * @throws E Declared exception thrown by this operation.
         */
        T invoke() throws E;
    }

    /**
     * A functional interface for invoking operations returning a value that will not throw an MJSException.
     *
     * @param <T> The return type of the invoke method.
     */
    protected interface InvocationNoException<T> {

        /**
         * Invoke the operation.
         *
         * @return The result of the operation.
         */
        T invoke();
    }
}
