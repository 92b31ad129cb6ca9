/*
 * Wires shared server services into job and task objects before they are used. A caller configures
 * one instance through the chained setters, then passes each JobImpl to initializeJob or each
 * TaskImpl to initializeTask. Each of these resets the object's lock, hands it the configured
 * storage, listener and manager references, and initializes its listeners from the client session
 * store. Every task initialized by the same instance receives the same TaskAttemptStore.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.core.TaskDispatcher;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitJobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.ClientSessionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.JobStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.TaskStorage;

public class WorkUnitInitializer {

    private JobStorage fJobStorage;
    private TaskStorage fTaskStorage;
    private DataStorage fLargeDataStorage;
    private CryptoModule fStorageCryptoModule;
    private CryptoModuleProvider fTransferCryptoModule;
    private StateChangeListener fActivityListener;
    private WorkUnitJobManager fWorkUnitJobManager;
    private TaskDispatcher fTaskDispatcher;
    private ClientSessionStore fClientSessionStore;
    /**
     * Created once per initializer and final, so all tasks initialized through this instance share
     * one attempt store rather than each getting its own.
     */
    private final TaskAttemptStore fTaskAttemptStore = new TaskAttemptStore();

    /**
     * Calls resetLock before any setter and initializeListeners after all of them; any field not
     * yet set through a setter is passed on as null.
     */
    public void initializeJob(JobImpl job) {
        job.resetLock();
        job.setJobStorage(fJobStorage);
        job.setLargeDataStorage(fLargeDataStorage);
        job.setTransferCryptoModule(fTransferCryptoModule);
        // Jobs receive both the transfer and storage crypto modules and the task dispatcher;
        // initializeTask passes none of these to tasks.
        job.setStorageCryptoModule(fStorageCryptoModule);
        job.setTaskDispatcher(fTaskDispatcher);
        job.setWorkUnitJobManager(fWorkUnitJobManager);
        job.setActivityListener(fActivityListener);
        job.initializeListeners(fClientSessionStore);
    }

    /**
     * readJob runs only after the storage, listener and manager references are set; if it throws
     * StorageException the method stops there and the task attempt store is never assigned.
     */
    public void initializeTask(final TaskImpl expansibleTask) throws StorageException {
        expansibleTask.resetLock();
        expansibleTask.setTaskStorage(fTaskStorage);
        expansibleTask.setLargeDataStorage(fLargeDataStorage);
        expansibleTask.setActivityListener(fActivityListener);
        expansibleTask.setWorkUnitJobManager(fWorkUnitJobManager);
        expansibleTask.initializeListeners(fClientSessionStore);
        expansibleTask.readJob();
        expansibleTask.setTaskAttemptStore(fTaskAttemptStore);
    }

    /**
     * Each setter stores its argument and returns this, so configuration can be chained, for
     * example new WorkUnitInitializer().setJobStorage(js).setTaskStorage(ts).
     */
    public WorkUnitInitializer setTransferCryptoModule(
        final CryptoModuleProvider transferCryptoModule) {

        fTransferCryptoModule = transferCryptoModule;
        return this;
    }

    public WorkUnitInitializer setStorageCryptoModule(final CryptoModule storageCryptoModule) {
        fStorageCryptoModule = storageCryptoModule;
        return this;
    }

    public WorkUnitInitializer setWorkUnitJobManager(final WorkUnitJobManager workUnitJobManager) {
        fWorkUnitJobManager = workUnitJobManager;
        return this;
    }

    public WorkUnitInitializer setTaskDispatcher(final TaskDispatcher taskDispatcher) {
        fTaskDispatcher = taskDispatcher;
        return this;
    }

    public WorkUnitInitializer setActivityListener(final StateChangeListener activityListener) {
        fActivityListener = activityListener;
        return this;
    }

    public WorkUnitInitializer setTaskStorage(final TaskStorage taskStorage) {
        fTaskStorage = taskStorage;
        return this;
    }

    public WorkUnitInitializer setJobStorage(final JobStorage jobStorage) {
        fJobStorage = jobStorage;
        return this;
    }

    public WorkUnitInitializer setLargeDataStorage(final DataStorage largeDataStorage) {
        fLargeDataStorage = largeDataStorage;
        return this;
    }

    public WorkUnitInitializer setClientSessionStore(final ClientSessionStore clientSessionStore) {
        fClientSessionStore = clientSessionStore;
        return this;
    }
}
