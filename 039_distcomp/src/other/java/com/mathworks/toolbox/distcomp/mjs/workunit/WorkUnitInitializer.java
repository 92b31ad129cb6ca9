/*
 * Collects the collaborators that are shared by all work units through chained setters, then
 * injects them into a JobImpl or TaskImpl through initializeJob or initializeTask. The setters
 * must be called before the initialize methods. Any collaborator that was never set is passed on
 * as null.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobRunner;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.JobStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.TaskStorage;

public class WorkUnitInitializer {
    private JobStorage fJobStorage;
    private TaskStorage fTaskStorage;
    private DataStorage fLargeDataStorage;
    private DataStorage fAppendableDataStorage;
    private CryptoModule fStorageCryptoModule;
    private CryptoModule fTransferCryptoModule;
    private JobCounter fJobCounter;
    private JobRunner fJobRunner;
    private WorkerPool fWorkerPool;
    private StateChangeListener fPendingModificationListener;

    /**
     * Jobs receive every collaborator except the task storage.
     */
    public void initializeJob(final JobImpl job) {
        // Runs first because WorkUnitImpl's fLock is transient, and every invokeWith method in
        // WorkUnitImpl dereferences it. A unit restored without this call would fail on its first
        // locked access.
        job.resetLock();
        job.setJobStorage(fJobStorage);
        job.setLargeDataStorage(fLargeDataStorage);
        job.setAppendableDataStorage(fAppendableDataStorage);
        job.setTransferCryptoModule(fTransferCryptoModule);
        job.setStorageCryptoModule(fStorageCryptoModule);
        job.setJobCounter(fJobCounter);
        job.setJobRunner(fJobRunner);
        job.setWorkerPool(fWorkerPool);
        job.setPendingModificationListener(fPendingModificationListener);
    }

    /**
     * Tasks receive only the task storage, both data storages, the pending listener and the worker
     * pool. The crypto modules, job counter and job runner are used for jobs only.
     */
    public void initializeTask(final TaskImpl task) {
        task.resetLock();
        task.setTaskStorage(fTaskStorage);
        task.setLargeDataStorage(fLargeDataStorage);
        task.setAppendableDataStorage(fAppendableDataStorage);
        task.setPendingModificationListener(fPendingModificationListener);
        task.setWorkerPool(fWorkerPool);
    }

    /**
     * Each setter returns this, so a whole configuration can be built as one chained expression.
     */
    public WorkUnitInitializer setLargeDataStorage(final DataStorage largeDataStorage) {
        fLargeDataStorage = largeDataStorage;
        return this;
    }

    public WorkUnitInitializer setAppendableDataStorage(final DataStorage appendableDataStorage) {
        fAppendableDataStorage = appendableDataStorage;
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

    public WorkUnitInitializer setPendingModificationListener(final StateChangeListener pendingModificationListener) {
        fPendingModificationListener = pendingModificationListener;
        return this;
    }

    public WorkUnitInitializer setWorkerPool(final WorkerPool workerPool) {
        fWorkerPool = workerPool;
        return this;
    }

    public WorkUnitInitializer setJobRunner(final JobRunner jobRunner) {
        fJobRunner = jobRunner;
        return this;
    }

    public WorkUnitInitializer setJobCounter(final JobCounter counter) {
        fJobCounter = counter;
        return this;
    }

    public WorkUnitInitializer setTransferCryptoModule(final CryptoModule transferCryptoModule) {
        fTransferCryptoModule = transferCryptoModule;
        return this;
    }

    public WorkUnitInitializer setStorageCryptoModule(final CryptoModule storageCryptoModule) {
        fStorageCryptoModule = storageCryptoModule;
        return this;
    }
}
