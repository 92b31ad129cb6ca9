/*
 * Serves batched remote operations on tasks. Each public method takes an array of task ids and
 * wraps the per-task work in an anonymous invocation object that it passes to the inherited
 * accessInvocation. Any Throwable from that work reaches the caller as a TransferableMJSException.
 * Most getters allocate a result array sized to ids and fill the slot for each index, while most
 * setters check the caller's credentials against each task before changing it. Bulky values such
 * as output, input, command window output, function data and warnings go through a
 * DataStoreBackedLargeDataAccess that is flushed in a finally block, and running byte counts cap
 * what is held in memory. Result submission is throttled by a fair semaphore, and command window
 * output streams are routed to a handler that must be set after construction.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedLargeDataAccess;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.UserDefinedCancelMessage;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Adds task-specific operations to the shared work-unit access and overrides readWorkUnit so that
 * ids are read as tasks from storage. The inherited fields fStorage, fMinTransferUsingDataStore
 * and fLargeDataBufferFactory feed the reads and the large-data transfers below.
 */
public class TaskAccessImpl extends WorkUnitAccessImpl implements
        TaskAccessRemote {

    /**
     * Bounds how many submitResult calls run at once. Each submit acquires one permit before
     * wrapping its data and releases it in a finally block, so a submit that fails still gives its
     * permit back.
     */
    private Semaphore fMaxConcurrentSubmissions;

    /**
     * Handler managing the command window output streams of tasks. It is null
     * until setCWOInputStreamHandler(TaskInputStreamHandler) has been called.
     */
    private TaskInputStreamHandler fCWOInputStreamHandler = null;

    /**
     * Storage, authorisation and the two large-data settings go to the base class;
     * maxConcurrentSubmissions is used only to size the submission semaphore.
     */
    public TaskAccessImpl(final long port, final WorkUnitStorage storage,
            AuthorisationModule auth, final int maxConcurrentSubmissions,
            LargeDataBufferFactory largeDataBufferFactory,
            long minTransferUsingDataStore) {
        // Guard effectively prevents more than maxConcurrentSubmissions threads
        // performing submitResult.
        super(port, storage, auth, largeDataBufferFactory, minTransferUsingDataStore);
        // In fair mode, waiting threads get permits in arrival order, so a steady stream of new
        // submitters cannot starve one that has been waiting. With maxConcurrentSubmissions of 0
        // or less, no permit is ever free. Permits are only released by threads that first
        // acquired one, so every submitResult would then block indefinitely.
        fMaxConcurrentSubmissions = new Semaphore(maxConcurrentSubmissions,
                true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(Uuid[] ids, final RemoteEventListener listener[],
            final long[] eventIDs, final long[] leaseDurations,
            final MarshalledObject[] handbacks) throws RemoteException,
            TransferableMJSException {
        // invoke reads listener, eventIDs, leaseDurations and handbacks at the index it is given
        // for each task, so each of these arrays must be at least as long as ids. A shorter array
        // throws ArrayIndexOutOfBoundsException inside invoke, and the catch converts it like any
        // other failure.
        try {
            accessInvocation("addEventListener",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        public void invoke(Task task, int index)
                                throws MJSException {
                            task.addEventListener(listener[index],
                                    eventIDs[index], leaseDurations[index],
                                    handbacks[index]);
                        }
                    });
        } catch (Throwable t) {
            // Catching Throwable rather than only MJSException means runtime exceptions, and even
            // Errors raised during the invocation, also reach the remote caller as a
            // TransferableMJSException.
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public void addEventListener(Uuid[] ids, final EventType[] eventTypes,
            final DistcompEventListenerFactory callbackFactory)
            throws TransferableMJSException {
        try {
            // Every task registers with the same callbackFactory, while the event type is taken
            // per task from eventTypes at that task's index.
            accessInvocation("addEventListener",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        protected void invoke(Task task, int index)
                                throws MJSException {
                            task.addEventListener(eventTypes[index],
                                    callbackFactory);
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(Uuid[] ids,
            final RemoteEventListener listener[], final long[] eventIDs,
            final long[] leaseDurations) throws RemoteException,
            TransferableMJSException {
        try {
            // For each task, the listener, event id and lease duration all come from the same
            // index, so the three arrays must line up with ids.
            accessInvocation("removeEventListener",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        public void invoke(Task task, int index)
                                throws MJSException {
                            task.removeEventListener(listener[index],
                                    eventIDs[index], leaseDurations[index]);
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(Uuid[] ids,
            final RemoteEventListener listener[]) throws RemoteException,
            TransferableMJSException {
        try {
            accessInvocation("removeEventListener",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int index)
                                throws MJSException {
                            // Passes 0 for both the event id and the lease duration, so callers of
                            // this overload supply only the listener for each task.
                            task.removeEventListener(listener[index], 0, 0);
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getTimeout(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // The anonymous invocation keeps its own result array: invoke stores each task's
            // timeout at the index it is given, and getReturnValue hands the array back for the
            // cast to long[] here.
            return (long[]) accessInvocation("getTimeout",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iTimeouts[item] = task.getTimeout();
                        }

                        // Field initializers of the anonymous class run when it is constructed,
                        // before accessInvocation can call invoke, so the array exists even though
                        // it is declared below invoke. It captures the ids parameter, which
                        // therefore must stay effectively final. Slots for tasks that are never
                        // invoked keep the default 0.
                        private long[] iTimeouts = new long[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iTimeouts;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getNum(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // Uses the same fill-by-index pattern as getTimeout, returning each task's number as a
            // long at its id's position.
            return (long[]) accessInvocation("getNum",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iNums[item] = task.getNum();
                        }

                        private long[] iNums = new long[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iNums;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getState(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // States are returned as plain ints, one per id. A slot that invoke never fills reads
            // as 0.
            return (int[]) accessInvocation("getState",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iStates[item] = task.getState();
                        }

                        private int[] iStates = new int[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iStates;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date[] getCreateTime(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // Date slots that invoke never fills remain null, so callers must allow for null
            // entries.
            return (Date[]) accessInvocation("getCreateTime",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iCreateTimes[item] = task.getCreateTime();
                        }

                        private Date[] iCreateTimes = new Date[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iCreateTimes;
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date[] getStartTime(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // Follows the same pattern as getCreateTime; each start time lands at the index of its
            // id.
            return (Date[]) accessInvocation("getStartTime",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iStartTimes[item] = task.getStartTime();
                        }

                        private Date[] iStartTimes = new Date[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iStartTimes;
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date[] getFinishTime(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // Finish times are collected the same way, with unfilled slots left null.
            return (Date[]) accessInvocation("getFinishTime",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iFinishTimes[item] = task.getFinishTime();
                        }

                        private Date[] iFinishTimes = new Date[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iFinishTimes;
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getRunningDuration(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // Durations are longs filled by index, and an unfilled slot reads as 0.
            return (long[]) accessInvocation("getRunningDuration",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iRunningDurations[item] = task
                                    .getRunningDuration();
                        }

                        private long[] iRunningDurations = new long[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iRunningDurations;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeout(Uuid[] ids, final long[] timeouts,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // checkCredentials runs inside invoke for each task before setTimeout, so a task whose
            // check fails is not modified. timeouts is indexed like ids.
            accessInvocation("setTimeout",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setTimeout(timeouts[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getName(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // Names are gathered per index into a String array whose unfilled slots stay null.
            return (String[]) accessInvocation("getName",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iNames[item] = task.getName();
                        }

                        private String[] iNames = new String[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iNames;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(Uuid[] ids, final String[] names,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // The credential check comes first in invoke, so a failing check leaves that task's
            // name unchanged. names is indexed like ids.
            accessInvocation("setName",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setName(names[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel(Uuid[] ids, final String[] cancellationMessages,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Each task gets its own UserDefinedCancelMessage built from the message at its index,
            // and ends in FinishedState.CANCELLED. rerunOrCancel, by contrast, passes FAILED.
            accessInvocation("cancel",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.cancel(new UserDefinedCancelMessage(
                                    cancellationMessages[item]),
                                    FinishedState.CANCELLED);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy(Uuid[] ids,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Uses RobustTaskAccessInvocation with an empty handleMissingTask, so an id whose task
            // cannot be found triggers no action here. Tasks that are found are checked for
            // credentials and destroyed with FinishedState.CANCELLED.
            accessInvocation("destroy",
                    new RobustTaskAccessInvocation(ids) {
                        @Override
                        protected void handleMissingTask(int index) {
                            // Ignore the fact that the task doesn't exist.
                        }

                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.destroy(FinishedState.CANCELLED);
                        }

                        @Override
                        protected Object getReturnValue() {
                            // Nothing is collected, so the invocation yields null and this method
                            // discards it.
                            return null;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rerunOrCancel(Uuid[] ids,
            final String[] cancellationMessages) throws RemoteException,
            TransferableMJSException {
        try {
            // Takes no credential provider and checks none. The choice between rerunning and
            // cancelling is left to Task.rerunOrCancel, and a cancel carries the per-index message
            // with FinishedState.FAILED.
            accessInvocation("rerunOrCancel",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int index)
                                throws MJSException {
                            task.rerunOrCancel(
                                    new UserDefinedCancelMessage(cancellationMessages[index]),
                                    FinishedState.FAILED);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Narrows the inherited return type to TaskImpl and reads straight from storage. Being final,
     * it cannot be overridden to change how tasks are looked up.
     */
    @Override
    protected final TaskImpl readWorkUnit(Uuid id) throws StorageException {
        return fStorage.readTask(id);
    }

    /**
     * Must be called before any of the command window output stream methods, because they fetch
     * the handler through getCWOInputStreamHandler. The null check here is only an assert.
     */
    public void setCWOInputStreamHandler(
            TaskInputStreamHandler cwoInputStreamHandler) {
        assert cwoInputStreamHandler != null : "The input stream handler must not be null";
        fCWOInputStreamHandler = cwoInputStreamHandler;
    }

    /**
     * With assertions disabled, this can return null. The caller's next call on it then throws
     * NullPointerException, which each of those callers converts into a TransferableMJSException.
     */
    private TaskInputStreamHandler getCWOInputStreamHandler() {
        assert fCWOInputStreamHandler != null : "The task access has not been correctly initialized, its CWOInputStreamHandler is null";
        return fCWOInputStreamHandler;
    }

    /**
     * {@inheritDoc}
     */
    public void getTaskProperties(Uuid[] ids,
            final List<PropertyGet<?, ? super Task>> properties,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Only properties at OWNER level need the caller's credentials, so the batch check
            // runs once, before any task is touched, and only when at least one requested property
            // has that level. An empty list skips it. The same property list is then passed to
            // every task, and this method itself collects no return value.
            boolean checkCredentials = properties.stream()
                    .map(PropertyGet::getAccessLevel).anyMatch(level -> level
                            .equals(PropertyAccessLevel.OWNER));
            if (checkCredentials) {
                checkCredentials(ids, credentialProvider);
            }
            accessInvocation("getTaskProperties",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            task.getTaskProperties(properties);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setTaskProperties(Uuid[] ids,
            final List<PropertySet<?, ? super Task>> properties,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Setting properties always requires credentials. They are checked for all ids up
            // front rather than per task inside invoke, so a failing check stops the batch before
            // any task changes.
            checkCredentials(ids, credentialProvider);
            accessInvocation("setTaskProperties",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            task.setTaskProperties(properties);
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getAutoAttachedFileList(Uuid[] ids) throws RemoteException,
            TransferableMJSException {
        try {
            // The outer array has one row per id. Each row is whatever array the task returns, and
            // rows for tasks never invoked remain null.
            return (String[][]) accessInvocation("getAutoAttachedFileList",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetAutoAttachedFileList[item] = task
                                    .getAutoAttachedFileList();
                        }

                        private String[][] iGetAutoAttachedFileList = new String[ids.length][];

                        @Override
                        protected Object getReturnValue() {
                            return iGetAutoAttachedFileList;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] getCaptureCommandWindowOutput(Uuid[] ids)
            throws TransferableMJSException {
        try {
            // Flags are filled per index into a boolean array, so a slot that is never filled
            // reads as false.
            return (boolean[]) accessInvocation("getCaptureCommandWindowOutput",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iCaptureCommandWindowOutputs[item] = task
                                    .isCaptureCommandWindowOutput();
                        }

                        boolean[] iCaptureCommandWindowOutputs = new boolean[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iCaptureCommandWindowOutputs;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getNumOutArgs(Uuid[] ids) throws TransferableMJSException {
        try {
            // Output argument counts are stored as ints at each id's index, with 0 for unfilled
            // slots.
            return (int[]) accessInvocation("getNumOutArgs",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetNumOutArgs[item] = task.getNumOutArgs();
                        }

                        int[] iGetNumOutArgs = new int[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetNumOutArgs;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[][] getErrorStruct(Uuid[] ids) throws TransferableMJSException {
        try {
            // Each error struct is a byte array kept as its own row. There is no byte limit here,
            // unlike the warnings getters.
            return (byte[][]) accessInvocation("getErrorStruct",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetErrorStruct[item] = task.getErrorStruct();
                        }

                        byte[][] iGetErrorStruct = new byte[ids.length][];

                        @Override
                        protected Object getReturnValue() {
                            return iGetErrorStruct;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getErrorMessage(Uuid[] ids) throws TransferableMJSException {
        try {
            // Error messages are collected by index, and tasks that are never invoked leave null.
            return (String[]) accessInvocation("getErrorMessage",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetErrorMessage[item] = task
                                    .getErrorMessage();
                        }

                        String[] iGetErrorMessage = new String[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetErrorMessage;
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getErrorIdentifier(Uuid[] ids)
            throws TransferableMJSException {
        try {
            // Error identifiers follow the same per-index pattern, with null for unfilled slots.
            return (String[]) accessInvocation("getErrorIdentifier",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetErrorIdentifier[item] = task
                                    .getErrorIdentifier();
                        }

                        String[] iGetErrorIdentifier = new String[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetErrorIdentifier;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public byte[][] getWarnings(Uuid[] ids) throws TransferableMJSException {
        try {
            // Returns warnings as raw byte arrays held in memory, with a running byte count
            // limiting the total.
            return (byte[][]) accessInvocation("getWarnings",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {

                            // Prevent a load of huge data items blowing out jvm
                            // memory.
                            if (fByteCount > getMaxTransferInMemory()) {
                                throwInMemoryDataLimitExceededException(fByteCount);
                            }

                            // The limit is checked before each fetch against the bytes already
                            // collected, so the item that crosses the limit is still returned.
                            // Example with a limit of 100 and warnings of 60, 60 and 10 bytes: the
                            // first two pass (0 and 60 are not above 100), the count reaches 120,
                            // and the call for the third task throws.
                            this.iGetWarnings[item] = task.getWarnings();
                            fByteCount += iGetWarnings[item].length;
                        }

                        // The counter belongs to this anonymous invocation, so the total covers
                        // one call of getWarnings and starts at 0 each time.
                        private long fByteCount = 0;
                        private byte[][] iGetWarnings = new byte[ids.length][];

                        @Override
                        protected Object getReturnValue() {
                            return iGetWarnings;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Worker[] getWorker(Uuid[] ids) throws TransferableMJSException {
        try {
            // Workers are collected per index into an array whose unfilled slots stay null.
            return (Worker[]) accessInvocation("getWorker",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iWorker[item] = task.getWorker();
                        }

                        Worker[] iWorker = new Worker[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iWorker;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerProperties[] getWorkerProperties(Uuid[] ids)
            throws TransferableMJSException, RemoteException {
        try {
            // Worker properties follow the same per-index pattern as getWorker.
            return (WorkerProperties[]) accessInvocation(
                    "getWorkerProperties",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iWorkerProperties[item] = task
                                    .getWorkerProperties();
                        }

                        WorkerProperties[] iWorkerProperties = new WorkerProperties[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iWorkerProperties;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid[] getJob(Uuid[] ids) throws TransferableMJSException {
        try {
            // Returns the job id of each task rather than a job object.
            return (Uuid[]) accessInvocation("getJob",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iJob[item] = task.getJobID();
                        }

                        Uuid[] iJob = new Uuid[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iJob;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getMaximumNumberOfRetries(Uuid[] ids)
            throws TransferableMJSException {
        try {
            // The configured retry limit of each task is stored at its id's index.
            return (int[]) accessInvocation("getMaximumNumberOfRetries",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetMaximumNumberOfRetries[item] = task
                                    .getMaximumNumberOfRetries();
                        }

                        int[] iGetMaximumNumberOfRetries = new int[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetMaximumNumberOfRetries;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getAttemptedNumberOfRetries(Uuid[] ids)
            throws TransferableMJSException {
        try {
            // The number of retries already attempted is gathered per index, with 0 for unfilled
            // slots.
            return (int[]) accessInvocation("getAttemptedNumberOfRetries",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetAttemptedNumberOfRetries[item] = task
                                    .getAttemptedNumberOfRetries();
                        }

                        int[] iGetAttemptedNumberOfRetries = new int[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetAttemptedNumberOfRetries;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ParallelPortInfo[] getParallelPortInfo(Uuid[] ids)
            throws TransferableMJSException {
        try {
            // This invoke declares no checked exception, which compiles only because
            // getParallelPortInfo throws none.
            return (ParallelPortInfo[]) accessInvocation("getParallelPortInfo",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item) {
                            this.iParallelPortInfos[item] = task
                                    .getParallelPortInfo();
                        }

                        private ParallelPortInfo[] iParallelPortInfos = new ParallelPortInfo[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iParallelPortInfos;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public TaskInfo[][] getFailedAttemptInformation(DataStore dataStore,
            Uuid[] ids, CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        // The deprecated form passes true, so each TaskInfo carries its warning bytes directly and
        // its warnings item is an empty placeholder.
        return getFailedAttemptInformation(dataStore, ids, credentialProvider,
                true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskInfo[][] getFailedAttemptInformation2(DataStore dataStore,
            Uuid[] ids, CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        // The current form passes false, so warnings are fetched as large data through the data
        // store, like the command window output.
        return getFailedAttemptInformation(dataStore, ids, credentialProvider,
                false);
    }

    private TaskInfo[][] getFailedAttemptInformation(DataStore dataStore,
            Uuid[] ids, CredentialProviderLocal credentialProvider,
            boolean populateWarningsBytes) throws TransferableMJSException {

        try {
            // Credentials are checked once for all ids, before any task's attempts are read.
            checkCredentials(ids, credentialProvider);
            // The unchecked cast matches the list that getReturnValue returns below.
            List<FailedTaskInfo[]> failedAttempts = (List<FailedTaskInfo[]>) accessInvocation(
                    "getFailedAttemptInformation",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {

                            FailedTaskInfo[] failedAttemptInfo = task
                                    .getFailedAttemptInformation();
                            // Entries are appended in the order invoke is called rather than
                            // written at an index, so result[i] in the conversion lines up with
                            // ids[i] only when invoke follows ids order. A null entry is skipped
                            // by the conversion.
                            iGetFailedAttemptInformation.add(failedAttemptInfo);

                        }

                        private List<FailedTaskInfo[]> iGetFailedAttemptInformation = new ArrayList<FailedTaskInfo[]>(
                                ids.length);

                        @Override
                        protected Object getReturnValue() {
                            return iGetFailedAttemptInformation;
                        }
                    });

            // Conversion runs after accessInvocation returns, so data store transfers start only
            // once every task's attempt list has been gathered.
            return convertFailedAttemptsToTaskInfos(ids, failedAttempts,
                    dataStore, populateWarningsBytes);

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private TaskInfo[][] convertFailedAttemptsToTaskInfos(Uuid[] ids,
            List<FailedTaskInfo[]> failedAttempts, DataStore dataStore,
            boolean populateWarningsBytes) throws MJSException, IOException {

        // One access object serves every task in the batch. The finally block flushes it even when
        // a limit or read error ends the loop early.
        DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(
                dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
        try {
            // The array is sized to ids, not to the list, so slots for skipped or missing entries
            // stay null.
            TaskInfo[][] result = new TaskInfo[ids.length][];

            long totalBytesAlreadyCollected = 0;
            // The total holds the byte estimates of every TaskInfo built for earlier tasks and is
            // tested before the next task is processed, so one task's attempts can push it over
            // without failing. Example with a limit of 1000: tasks estimated at 700 and 500 bytes
            // both convert (0 and 700 pass), the total becomes 1200, and a third task triggers the
            // exception.
            for (int i = 0; i < failedAttempts.size(); i++) {

                // Prevent a load of huge data items blowing out jvm
                // memory.
                if (totalBytesAlreadyCollected > getMaxTransferInMemory()) {
                    throwInMemoryDataLimitExceededException(totalBytesAlreadyCollected);
                }

                final FailedTaskInfo[] thisTasFailedAttempts = failedAttempts
                        .get(i);
                // A null entry leaves result[i] null and adds nothing to the byte total.
                if (thisTasFailedAttempts == null) {
                    continue;
                }

                // Command window output for all of this task's attempts is fetched in one call.
                // convertToTaskInfoWithLargeData reads it at each attempt's index, so it must hold
                // one entry per attempt.
                final LargeData[] cwos = largeDataAccess
                        .getFailedAttemptCommandWindowOutput(Arrays
                                .asList(thisTasFailedAttempts));

                // Create empty warning items when the warnings bytes are
                // populated instead.
                final LargeData[] warnings;
                if (populateWarningsBytes) {
                    warnings = new ByteArrayItem[thisTasFailedAttempts.length];
                    for (int j = 0; j < thisTasFailedAttempts.length; j++) {
                        warnings[j] = ByteArrayItem.createEmpty();
                    }
                } else {
                    // Otherwise, warnings for every attempt come through the same access object,
                    // one per attempt, in attempt order.
                    warnings = largeDataAccess
                            .getFailedAttemptWarnings(Arrays
                                    .asList(thisTasFailedAttempts));
                }

                // The flag also reaches toTaskInfo, so the warning bytes are copied into each info
                // only when the placeholder warnings above were used.
                result[i] = convertToTaskInfoWithLargeData(
                        thisTasFailedAttempts, cwos, warnings,
                        populateWarningsBytes);
                // Estimates are added only after the whole task is converted, so the next
                // iteration's check sees this task's full size.
                for (TaskInfo info : result[i]) {
                    totalBytesAlreadyCollected += info.getTotalByteEstimate();
                }
            }
            return result;
        } finally {
            // Runs on both the success and failure paths, so whatever the access object has
            // buffered is flushed before the method returns or throws.
            largeDataAccess.flushBuffer();
        }
    }

    /**
     * Builds one TaskInfo per failed attempt and attaches the command window output and warnings
     * found at the same index. cwos and warnings must each have at least as many entries as there
     * are attempts.
     */
    private TaskInfo[] convertToTaskInfoWithLargeData(
            FailedTaskInfo[] thisTasFailedAttempts, LargeData[] cwos,
            LargeData[] warnings, boolean populateWarningsBytes)
            throws StorageException {
        TaskInfo[] result = new TaskInfo[thisTasFailedAttempts.length];
        for (int i = 0; i < thisTasFailedAttempts.length; i++) {
            result[i] = thisTasFailedAttempts[i]
                    .toTaskInfo(populateWarningsBytes);
            result[i].setCommandWindowOutput(cwos[i]);
            result[i].setWarnings(warnings[i]);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCommandWindowOutputStreamToTask(
            TaskCWOStreamIdentifier[] ids,
            InputStream[] internalToUserOutputPipe)
            throws TransferableMJSException {
        try {

            // The loop runs over the stream array and reads ids at the same index, so ids must be
            // at least as long as internalToUserOutputPipe. If one registration fails part way
            // through, the earlier ones are not undone here.
            for (int index = 0; index < internalToUserOutputPipe.length; index++) {
                getCWOInputStreamHandler().registerStreamForTask(ids[index],
                        internalToUserOutputPipe[index]);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeCommandWindowOutputStreamFromTask(
            TaskCWOStreamIdentifier[] ids) throws TransferableMJSException,
            RemoteException {
        try {
            // Each identifier is unregistered in turn through the same handler. A failure stops
            // the loop, leaving later streams still registered.
            for (int i = 0; i < ids.length; i++) {
                getCWOInputStreamHandler().unregisterStreamForTask(ids[i]);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }

    }

    @Override
    public void notifyBytesAvailable(TaskCWOStreamIdentifier id)
            throws TransferableMJSException, RemoteException {
        try {
            // Forwards a single identifier to the handler; a handler that was never set surfaces
            // here as a converted NullPointerException.
            getCWOInputStreamHandler().notifyBytesAvailable(id);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Appends the given command window output to each task.
     */
    @Override
    public void writeCommandWindowOutput(Uuid[] ids, final byte[][] cwo)
            throws TransferableMJSException {
        try {
            // The byte row at each index is appended to the task at the same index, so cwo must
            // line up with ids.
            accessInvocation("writeCommandWindowOutput",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            task.writeCommandWindowOutput(cwo[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getMLFunctionName(Uuid[] ids) throws TransferableMJSException {
        try {
            // Function names are gathered per index, with null for unfilled slots.
            return (String[]) accessInvocation("getMLFunctionName",
                    new TaskAccessInvocationSmallReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            this.iGetFunctionName[item] = task
                                    .getMLFunctionName();
                        }

                        String[] iGetFunctionName = new String[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetFunctionName;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getCommandWindowOutput(DataStore dataStore,
            Uuid[] ids, final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            // Credentials are checked for the whole batch before anything is read. All tasks are
            // then read into memory through readTasks, and the access object fetches their output
            // in one batch. The inner finally flushes it whether or not the fetch succeeds.
            checkCredentials(ids, credentialProvider);
            DataStoreBackedLargeDataAccess largeDataBuffer = new DataStoreBackedLargeDataAccess(
                    dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
            // readTasks sits outside the inner try, so a storage failure here propagates without
            // flushBuffer being called.
            List<TaskImpl> tasks = readTasks(ids);
            try {
                return largeDataBuffer.getCommandWindowOutputData(tasks);
            } finally {
                largeDataBuffer.flushBuffer();
            }

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public LargeData[] getInputData(DataStore dataStore, Uuid[] ids,
            final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            // Follows the same check, read, fetch and flush steps as getCommandWindowOutput, but
            // for input data.
            checkCredentials(ids, credentialProvider);
            DataStoreBackedLargeDataAccess largeDataBuffer = new DataStoreBackedLargeDataAccess(
                    dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
            List<TaskImpl> tasks = readTasks(ids);
            try {
                return largeDataBuffer.getInputData(tasks);
            } finally {
                largeDataBuffer.flushBuffer();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getMLFunction(DataStore dataStore, Uuid[] ids,
            final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            // Uses the same sequence to return each task's function data as large data.
            checkCredentials(ids, credentialProvider);
            DataStoreBackedLargeDataAccess largeDataBuffer = new DataStoreBackedLargeDataAccess(
                    dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
            List<TaskImpl> tasks = readTasks(ids);
            try {
                return largeDataBuffer.getMLFunctionData(tasks);
            } finally {
                largeDataBuffer.flushBuffer();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public LargeData[] getOutputData(DataStore dataStore, Uuid[] ids,
            final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            // Output data goes through the same check, read, fetch and flush steps; the returned
            // array is indexed like ids.
            checkCredentials(ids, credentialProvider);
            DataStoreBackedLargeDataAccess largeDataBuffer = new DataStoreBackedLargeDataAccess(
                    dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
            List<TaskImpl> tasks = readTasks(ids);
            try {
                return largeDataBuffer.getOutputData(tasks);
            } finally {
                largeDataBuffer.flushBuffer();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public LargeData[] getWarnings(DataStore dataStore, Uuid[] ids)
            throws RemoteException, TransferableMJSException {
        try {
            // This form takes no credential provider and checks none. Otherwise it follows the
            // same read, fetch and flush steps as the other large-data getters.
            DataStoreBackedLargeDataAccess largeDataBuffer = new DataStoreBackedLargeDataAccess(
                    dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
            List<TaskImpl> tasks = readTasks(ids);
            try {
                return largeDataBuffer.getWarnings(tasks);
            } finally {
                largeDataBuffer.flushBuffer();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoAttachedFileList(Uuid[] ids,
            final String[][] attachedFiles,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Each task receives the file list row at its own index, after its credential check
            // passes.
            accessInvocation("setAutoAttachedFileList",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setAutoAttachedFileList(attachedFiles[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCaptureCommandWindowOutput(Uuid[] ids,
            final boolean[] captureOutput,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {

        try {
            // The flag at each index is applied only after that task's credential check.
            accessInvocation("setCaptureCommandWindowOutput",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setCaptureCommandWindowOutput(captureOutput[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInputData(Uuid[] ids, final TransferableData[] inputData,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Wrapping runs once for the whole batch, before any credential check. invoke reads
            // inputData[item] afterwards, so an element that wrapLargeDataItems replaces in place
            // is what the task receives.
            wrapLargeDataItems(inputData);
            accessInvocation("setInputData",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setInputData(inputData[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMLFunctionName(Uuid[] ids, final String[] functionNames,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Sets the function name at each index after the per-task credential check.
            accessInvocation("setMLFunctionName",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setMLFunctionName(functionNames[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMLFunction(Uuid[] ids, final TransferableData[] MLFunction,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Uses the same wrap-then-apply order as setInputData: all function items are wrapped
            // first, then each task is checked and updated.
            wrapLargeDataItems(MLFunction);
            accessInvocation("setMLFunction",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setMLFunction(MLFunction[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMaximumNumberOfRetries(Uuid[] ids,
            final int[] maximumNumberOfRetries,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {

        try {
            // The retry limit at each index goes to the matching task once its credentials are
            // checked.
            accessInvocation("setMaximumNumberOfRetries",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setMaximumNumberOfRetries(maximumNumberOfRetries[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParallelPortInfo(Uuid[] ids,
            final ParallelPortInfo[] parallelPortInfo,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Parallel port info is applied per index after the task's credential check.
            accessInvocation("setParallelPortInfo",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setParallelPortInfo(parallelPortInfo[item]);
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNumOutArgs(Uuid[] ids, final int[] numOutArgs,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {

        try {
            // Output argument counts are set per index, each after that task's credential check.
            accessInvocation("setNumOutArgs",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int item)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setNumOutArgs(numOutArgs[item]);
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submitResult(Uuid taskId,
            final TaskAttemptIdentifier attemptIdentifier,
            final TransferableData outputData, final byte[] errorStruct,
            final String errorMessage, final String errorIdentifier,
            final TransferableData warnings,
            final TransferableData commandWindowOutput,
            final CredentialProviderLocal credentialProvider)
                    throws TransferableMJSException {
        // Acquired before the try, so the finally releases only a permit this thread actually
        // holds. acquireUninterruptibly keeps waiting through interrupts, so there is no path that
        // leaves the try without having acquired a permit.
        fMaxConcurrentSubmissions.acquireUninterruptibly();
        try {
            // Each single value goes into a one-element array so it can pass through
            // wrapTaskSubmitDataStoreItems, which writes replacements back into those arrays. The
            // invocation then reads element 0, which may be a wrapped item rather than the
            // original argument.
            final TransferableData[] outputs = new TransferableData[] { outputData };
            final TransferableData[] cwos = new TransferableData[] { commandWindowOutput };
            final TransferableData[] warningItems = new TransferableData[] { warnings };
            wrapTaskSubmitDataStoreItems(outputs, cwos, warningItems);
            accessInvocation("submitResult",
                    new TaskAccessInvocationWithoutReturn(new Uuid[] { taskId }) {

                        @Override
                        public void invoke(Task task, int index)
                                throws MJSException {
                            // We're only submitting a single result at a time.
                            assert (index == 0) : "Should only be submitting one task result at a time";

                            // The credential check comes after the data has been wrapped, so the
                            // wrapping work is done even for a submit that then fails this check.
                            checkCredentials(task, credentialProvider);

                            // Unlike the deprecated array overloads, this call passes an attempt
                            // identifier along with the result.
                            task.submitResult(attemptIdentifier, outputs[0],
                                    errorStruct, errorMessage, errorIdentifier,
                                    warningItems[0], cwos[0]);
                        }
                    });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        } finally {
            fMaxConcurrentSubmissions.release();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void submitResult(Uuid[] ids,
            final TransferableData[] outputData, final byte[][] errorStruct,
            final String[] errorMessage, final String[] errorIdentifier,
            final TransferableData[] warnings,
            final TransferableData[] commandWindowOutput,
            final CredentialProviderLocal credentialProvider)
                    throws TransferableMJSException {

        try {
            // Here the acquire sits inside the outer try and the release in an inner finally, so
            // the permit is returned before any exception reaches the outer catch. One permit
            // covers the whole batch, however many ids it holds.
            fMaxConcurrentSubmissions.acquireUninterruptibly();
            try {
                // Now transmit the whole thing in one call.
                wrapTaskSubmitDataStoreItems(outputData, commandWindowOutput,
                        warnings);
                // Every array is indexed like ids. commandWindowOutput and warnings must be at
                // least as long as outputData for the interleave in wrapTaskSubmitDataStoreItems
                // to succeed.
                accessInvocation("submitResult",
                        new TaskAccessInvocationWithoutReturn(ids) {
                            @Override
                            public void invoke(Task task, int index)
                                    throws MJSException {
                                checkCredentials(task, credentialProvider);
                                task.submitResult(outputData[index],
                                        errorStruct[index],
                                        errorMessage[index],
                                        errorIdentifier[index], warnings[index],
                                        commandWindowOutput[index]);
                            }
                        });
            } finally {
                fMaxConcurrentSubmissions.release();
            }

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void submitResult(Uuid[] ids,
            final TransferableData[] outputData, final byte[][] errorStruct,
            final String[] errorMessage, final String[] errorIdentifier,
            byte[][] warningsBytes,
            final TransferableData[] commandWindowOutput,
            final CredentialProviderLocal credentialProvider)
                    throws TransferableMJSException {
        try {
            // Each byte array becomes a ByteArrayItem spanning its full length. The ByteArrayItem
            // array is then passed where TransferableData[] is expected, which relies on array
            // covariance, and the other overload performs the throttled submit. A null row throws
            // here before any permit is taken.
            ByteArrayItem[] warningArrays = new ByteArrayItem[warningsBytes.length];
            for (int i = 0; i < warningsBytes.length; i++) {
                warningArrays[i] = new ByteArrayItem(warningsBytes[i],
                        warningsBytes[i].length);
            }
            submitResult(ids, outputData, errorStruct, errorMessage,
                    errorIdentifier, warningArrays, commandWindowOutput,
                    credentialProvider);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] ids)
            throws TransferableMJSException {
        // The deprecated form passes true, so each info carries its warning bytes directly.
        return getWorkUnitInfoSmallItems(ids, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems2(Uuid[] ids)
            throws TransferableMJSException {
        // The current form passes false and leaves warnings to the large-data path.
        return getWorkUnitInfoSmallItems(ids, false);
    }

    private WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] ids,
            boolean populateWarningsBytes) throws TransferableMJSException {
        try {
            return (WorkUnitInfo[]) accessInvocation(
                    "getWorkUnitInfoSmallItems",
                    new TaskAccessInvocationSmallReturn(ids) {
                        // Uses the same running-byte guard as getWarnings: each task is checked
                        // against what was already gathered, so the total can overshoot the limit
                        // by one task.
                        public void invoke(Task task, int item)
                                throws MJSException {
                            // Prevent a load of huge warning items blowing out
                            // jvm
                            // memory.
                            if (fByteCount > getMaxTransferInMemory()) {
                                throwInMemoryDataLimitExceededException(fByteCount);
                            }
                            WorkUnitInfo info;
                            // true reads the bytes through TaskImpl, which requires every task
                            // handed to invoke to be a TaskImpl, or the cast throws
                            // ClassCastException. false uses the interface method.
                            if (populateWarningsBytes) {
                                // Include the warnings bytes directly in the
                                // info.
                                info = ((TaskImpl) task)
                                        .getWorkUnitInfoWithWarningsBytesPopulated();
                            } else {
                                info = task.getWorkUnitInfo();
                            }
                            iGetWorkUnitInfo[item] = info;
                            // The cast needs the info to be a TaskInfo; storing it in the TaskInfo
                            // array on the line above already enforced that.
                            fByteCount += ((TaskInfo) iGetWorkUnitInfo[item])
                                    .getTotalByteEstimate();
                        }

                        private long fByteCount = 0;
                        // Declared as WorkUnitInfo[] but created as TaskInfo[], so storing a
                        // WorkUnitInfo that is not a TaskInfo throws ArrayStoreException, and
                        // callers can cast each element to TaskInfo.
                        WorkUnitInfo[] iGetWorkUnitInfo = new TaskInfo[ids.length];

                        @Override
                        protected Object getReturnValue() {
                            return iGetWorkUnitInfo;
                        }
                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public WorkUnitInfo[] getWorkUnitInfo(DataStore dataStore, Uuid[] ids,
            CredentialProviderLocal credentialProvider) throws RemoteException,
            TransferableMJSException {
        // The deprecated form passes true: warning bytes go inside each info, and the warnings
        // item is an empty placeholder.
        return getWorkUnitInfo(dataStore, ids, credentialProvider, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfo2(DataStore dataStore, Uuid[] ids,
            CredentialProviderLocal credentialProvider) throws RemoteException,
            TransferableMJSException {
        // The current form passes false, so warnings are fetched through the data store.
        return getWorkUnitInfo(dataStore, ids, credentialProvider, false);
    }

    private WorkUnitInfo[] getWorkUnitInfo(DataStore dataStore, Uuid[] ids,
            CredentialProviderLocal credentialProvider,
            boolean populateWarningsBytes) throws RemoteException,
            TransferableMJSException {
        try {
            // Credentials are checked once here, because getWorkUnitInfoSmallItems checks none
            // itself.
            checkCredentials(ids, credentialProvider);

            // Small items are gathered first through the invocation machinery. The tasks are then
            // read again from storage for the large data, so these are two separate reads.
            final WorkUnitInfo[] info = getWorkUnitInfoSmallItems(ids,
                    populateWarningsBytes);
            DataStoreBackedLargeDataAccess largeDataBuffer = new DataStoreBackedLargeDataAccess(
                    dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory);
            // readTasks runs outside the inner try, so a storage failure here skips flushBuffer
            // and propagates to the catch.
            final List<TaskImpl> tasks = readTasks(ids);
            try {
                // Get the data items back in large item format.
                LargeData[] outputData = largeDataBuffer
                        .getOutputData(tasks);
                LargeData[] inputData = largeDataBuffer
                        .getInputData(tasks);
                LargeData[] commandWindowOutput = largeDataBuffer
                        .getCommandWindowOutputData(tasks);
                LargeData[] mlFunction = largeDataBuffer
                        .getMLFunctionData(tasks);

                // With populateWarningsBytes set, the bytes are already in each info, so empty
                // ByteArrayItems fill the warnings slots. Otherwise warnings come from the access
                // object like the other large items.
                final LargeData[] warnings;
                if (populateWarningsBytes) {
                    warnings = new ByteArrayItem[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        warnings[i] = ByteArrayItem.createEmpty();
                    }
                } else {
                    warnings = largeDataBuffer.getWarnings(tasks);
                }

                // Each LargeData array is indexed like ids because readTasks keeps id order. The
                // cast of info[i] holds because getWorkUnitInfoSmallItems builds a TaskInfo array.
                for (int i = 0; i < ids.length; i++) {
                    TaskInfo taskInfo = (TaskInfo) info[i];
                    taskInfo.setOutputData(outputData[i]);
                    taskInfo.setInputData(inputData[i]);
                    taskInfo.setCommandWindowOutput(commandWindowOutput[i]);
                    taskInfo.setMLFunction(mlFunction[i]);
                    taskInfo.setWarnings(warnings[i]);

                }

                return info;
            } finally {
                // Flushes the access object after all five large-data fetches, whether they
                // succeed or throw.
                largeDataBuffer.flushBuffer();
            }

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWorkUnitInfoSmallItems(Uuid[] ids, final WorkUnitInfo[] info,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // The cast is applied to the array itself, so callers must pass an array created as
            // TaskInfo[] or a subtype of it. A WorkUnitInfo[] that holds only TaskInfo elements
            // still throws ClassCastException, which the catch converts.
            final TaskInfo[] taskInfo = (TaskInfo[]) info;
            accessInvocation("setWorkUnitInfoSmallItems",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int index)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setWorkUnitInfoSmallItems(taskInfo[index]);
                        }

                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWorkUnitInfo(Uuid[] ids, final WorkUnitInfo[] info,
            final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            final TaskInfo[] taskInfo = (TaskInfo[]) info;
            // Large items inside each TaskInfo are wrapped for the data store before any task is
            // touched and before any credential check runs.
            wrapTaskInfoDataStoreItems(taskInfo);
            accessInvocation("setWorkUnitInfo",
                    new TaskAccessInvocationWithoutReturn(ids) {
                        @Override
                        public void invoke(Task task, int index)
                                throws MJSException {
                            checkCredentials(task, credentialProvider);
                            task.setWorkUnitInfo(taskInfo[index]);
                        }

                    });

        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Reads each id in order, so list index i matches ids[i]. Duplicate ids are read twice, an
     * empty array gives an empty list, and the first failing read aborts the whole batch.
     */
    private List<TaskImpl> readTasks(Uuid[] ids) throws MJSException {
        List<TaskImpl> result = new ArrayList<>(ids.length);

        for (Uuid id : ids) {
            result.add(fStorage.readTask(id));
        }

        return result;
    }

    /**
     * Wraps the submitted output data, command window output and warnings
     * items, writing the wrapped items back into the given arrays.
     */
    private void wrapTaskSubmitDataStoreItems(TransferableData[] outputData,
            TransferableData[] cwos, TransferableData[] warnings)
                    throws TransferableMJSException {

        // Three-way interleave.
        assert (outputData.length == cwos.length);
        // Packs the three arrays into one, so wrapLargeDataItems sees every item of the submission
        // in a single call. Example with two results: items become out0, cwo0, warn0, out1, cwo1,
        // warn1, with i advancing by 3 per result. The assert compares only outputs and cwos, yet
        // warnings is read at the same index and must be just as long.
        final LargeData[] items = new LargeData[outputData.length
                + cwos.length + warnings.length];
        for (int i = 0, j = 0; j < outputData.length; j++) {
            items[i] = outputData[j];
            items[i + 1] = cwos[j];
            items[i + 2] = warnings[j];
            i += 3;
        }

        // Wrap into data store items or keep in big arrays.
        wrapLargeDataItems(items);

        // Make sure updates are propagated back.
        for (int i = 0, j = 0; j < outputData.length; j++) {
            // Copies the items back in the same stride. The casts need wrapLargeDataItems to leave
            // a TransferableData in every slot.
            outputData[j] = (TransferableData) items[i];
            cwos[j] = (TransferableData) items[i + 1];
            warnings[j] = (TransferableData) items[i + 2];
            i += 3;
        }
    }

    /**
     * Logs the running total against the limit and then always throws, so the caller's remaining
     * statements never run. Callers pass the total gathered before the item being processed.
     */
    private void throwInMemoryDataLimitExceededException(long bytesSent)
            throws InMemoryDataTransferLimitExceededException {
        PackageInfo.LOGGER.warning("Exceeded in memory data limit: "
                + bytesSent + " > " + getMaxTransferInMemory());
        throw new InMemoryDataTransferLimitExceededException();
    }

}
