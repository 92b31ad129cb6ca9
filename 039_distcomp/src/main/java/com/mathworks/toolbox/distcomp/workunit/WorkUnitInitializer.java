package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.jobmanager.JobRunner;
import com.mathworks.toolbox.distcomp.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.TaskStorage;

/**
 * WorkUnitInitializer is used for initializing jobs and tasks with their lock, storage and other transient collaborators.
 */
public class WorkUnitInitializer {

    /**
     * Holds collaborators shared by every job and task it initializes. Each initialize call hands
     * over references to the current values.
     */
    private JobStorage fJobStorage;

    private TaskStorage fTaskStorage;

    // Used for large data on jobs & tasks (e.g. job inputs and outputs; task inputs and outputs)
    private DataStorage fLargeDataStorage;

    // Storage for data that can be appended to by clients and/or workers
    private DataStorage fAppendableDataStorage;

    // Module used for encrypting/decrypting data when adding to/reading from storage
    private CryptoModule fStorageCryptoModule;

    // Module used for encrypting/decrypting data when sending/receiving over the network
    private CryptoModule fTransferCryptoModule;

    // The counter given to jobs
    private JobCounter fJobCounter;

    // The JobRunner given to jobs
    private JobRunner fJobRunner;

    // A StateChangeListener that is notified when a work unit is modified while pending
    private StateChangeListener fPendingModificationListener;

    public WorkUnitInitializer(JobStorage jobStorage, TaskStorage taskStorage, DataStorage largeDataStorage,
            DataStorage appendableDataStorage) {
        fJobStorage = jobStorage;
        fTaskStorage = taskStorage;
        fLargeDataStorage = largeDataStorage;
        fAppendableDataStorage = appendableDataStorage;
    }

    /**
     * The lock is reset first, so the job has a usable lock before anything else touches it.
     * Crypto modules, counter, runner and listener are read at call time, so they are null if
     * their setters have not run yet, and later setter calls do not reach jobs initialized
     * earlier.
     */
    public void initializeJob(JobImpl job) {
        job.resetLock();
        job.setJobStorage(fJobStorage);
        job.setLargeDataStorage(fLargeDataStorage);
        job.setAppendableDataStorage(fAppendableDataStorage);
        job.setTransferCryptoModule(fTransferCryptoModule);
        job.setStorageCryptoModule(fStorageCryptoModule);
        job.setJobCounter(fJobCounter);
        job.setJobRunner(fJobRunner);
        job.setPendingModificationListener(fPendingModificationListener);
    }

    /**
     * Tasks receive no crypto modules, job counter or job runner, only the lock, storages and
     * pending listener.
     */
    public void initializeTask(TaskImpl task) {
        task.resetLock();
        task.setTaskStorage(fTaskStorage);
        task.setLargeDataStorage(fLargeDataStorage);
        task.setAppendableDataStorage(fAppendableDataStorage);
        task.setPendingModificationListener(fPendingModificationListener);
    }

    /**
     * Set the TransferCryptoModule given to jobs initialized afterwards.
     */
    public void setTransferCryptoModule(CryptoModule transferCryptoModule) {
        fTransferCryptoModule = transferCryptoModule;
    }

    /**
     * Set the StorageCryptoModule given to jobs initialized afterwards.
     */
    public void setStorageCryptoModule(CryptoModule storageCryptoModule) {
        fStorageCryptoModule = storageCryptoModule;
    }

    /**
     * The job counter is set individually rather than in the constructor.
     */
    public void setJobCounter(JobCounter jobCounter) {
        fJobCounter = jobCounter;
    }

    /**
     * The job runner is set individually rather than in the constructor.
     */
    public void setJobRunner(JobRunner jobRunner) {
        fJobRunner = jobRunner;
    }

    /**
     * We initialize pendingModificationListener individually
     */
    public void setPendingModificationListener(StateChangeListener pendingModificationListener) {
        fPendingModificationListener = pendingModificationListener;
    }
}
