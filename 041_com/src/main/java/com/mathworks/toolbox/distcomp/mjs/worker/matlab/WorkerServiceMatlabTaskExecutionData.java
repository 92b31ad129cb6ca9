/*
 * Pairs a MatlabTaskExecutionData from the worker container with worker-side state that callers
 * fill in later through setters: worker, directories, job manager, init and restart flags,
 * credentials and logging settings. Every mutable field is volatile, so a value set on one thread
 * is seen by reads on another. The execution data is never changed in place;
 * setPortSelectionInformation swaps in a rebuilt copy. Credentials arrive by two routes: an
 * unencrypted serialized form set through setSerializedCredentials, and encrypted transferable
 * credentials inside the task data, which only unpackUserCredentials can open with a decryptor.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerServiceJobManagerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionData;

/**
 * Worker service encapsulation of all the data and meta-data required for execution of a MATLAB task.
 */
public final class WorkerServiceMatlabTaskExecutionData {

    // Mutable fields (at least on one occasion so we cannot use final)
    private volatile MatlabTaskExecutionData fMatlabTaskExecutionData;
    /**
     * This is the only field fixed at construction; everything else may be set after the object is
     * created.
     */
    private final WorkerServiceJobManagerInfo fJobManagerInfo;
    /**
     * Seeded from the job data's restart flag. setRestartWorker can later override it without
     * touching the job data.
     */
    private volatile boolean fRestartWorker;
    private volatile boolean fPerformJobInit;
    private volatile boolean fPerformUserInit;
    /**
     * Stays null until setSerializedCredentials is called, so getUserCredentials throws
     * NullPointerException before then.
     */
    private volatile EncryptedUserCredentials fSerializedCredentials;
    private volatile JobManagerLocal fJobManager;
    private volatile String fFileDependencyDir;
    private volatile String fWorkerDir;
    private volatile Worker fWorker;
    /**
     * Holds 0 until setLogLevel is called, just as the other unset fields hold null or false.
     */
    private volatile int fLogLevel;
    private volatile String fLogSpec;

    /**
     * Constructs a new worker service matlab task data encapsulation from the provided data.
     *
     * @param matlabTaskExecutionData matlab task execution data (from the worker container)
     * @param jobManagerInfo          meta-data representing the job manager this belongs to
     */
    public WorkerServiceMatlabTaskExecutionData(final MatlabTaskExecutionData matlabTaskExecutionData,
                                                final WorkerServiceJobManagerInfo jobManagerInfo) {
        fMatlabTaskExecutionData = matlabTaskExecutionData;
        fJobManagerInfo = jobManagerInfo;
        // Reads through getJobData, so a null execution data or job data fails here in the
        // constructor rather than at first use.
        fRestartWorker = matlabTaskExecutionData.getJobData().isRestartWorker();
    }

    public MatlabTaskExecutionData getData() {
        return fMatlabTaskExecutionData;
    }

    public WorkerServiceJobManagerInfo getJobManagerInfo() {
        return fJobManagerInfo;
    }

    /**
     * This and the following accessors read through the current fMatlabTaskExecutionData, so after
     * setPortSelectionInformation they see the replacement object.
     */
    public int getJobMLType() {
        return fMatlabTaskExecutionData.getJobData().getJobMLType();
    }

    public JobAndTaskIdentifier getJobAndTaskID() {
        return fMatlabTaskExecutionData.getJobAndTaskID();
    }

    public String getMatlabRelease() {
        return fMatlabTaskExecutionData.getMatlabRelease();
    }

    public PortSelectionInformation getPortSelectionInformation() {
        return fMatlabTaskExecutionData.getPortSelectionInformation();
    }

    public void setPortSelectionInformation(final PortSelectionInformation portSelectionInformation) {
        // The execution data is rebuilt rather than mutated. Every constructor argument except the
        // port selection is copied from the current object. The result is published with one
        // volatile write, so readers see either the old object or the new one, never a mix.
        fMatlabTaskExecutionData = new MatlabTaskExecutionData(fMatlabTaskExecutionData.getTaskName(),
                fMatlabTaskExecutionData.getJobAndTaskID(),
                fMatlabTaskExecutionData.getPreviousTaskIDAndNum(),
                fMatlabTaskExecutionData.getTransferableCredentials(),
                fMatlabTaskExecutionData.getSalt(),
                portSelectionInformation,
                fMatlabTaskExecutionData.getJobData(),
                fMatlabTaskExecutionData.getSimultaneousTasksJobData(),
                fMatlabTaskExecutionData.getTaskData());
    }

    public Worker getWorker() {
        return fWorker;
    }

    public void setWorker(final Worker worker) {
        fWorker = worker;
    }

    public String getFileDependencyDir() {
        return fFileDependencyDir;
    }

    public void setFileDependencyDir(final String fileDependencyDir) {
        fFileDependencyDir = fileDependencyDir;
    }

    public String getWorkerDir() {
        return fWorkerDir;
    }

    public void setWorkerDir(final String workerDir) {
        fWorkerDir = workerDir;
    }

    public JobManagerLocal getJobManagerLocal() {
        return fJobManager;
    }

    public void setJobManager(final JobManagerLocal jobManager) {
        fJobManager = jobManager;
    }

    public boolean getPerformUserInit() {
        return fPerformUserInit;
    }

    public void setPerformUserInit(final boolean performUserInit) {
        fPerformUserInit = performUserInit;
    }

    public boolean getPerformJobInit() {
        return fPerformJobInit;
    }

    public void setPerformJobInit(final boolean performJobInit) {
        fPerformJobInit = performJobInit;
    }

    public boolean isRestartWorker() {
        return fRestartWorker;
    }

    public void setRestartWorker(final boolean restartWorker) {
        fRestartWorker = restartWorker;
    }

    /**
     * Return credentials in non-encrypted form.
     */
    public UserCredentials getUserCredentials() {
        try {
            // Unpacks with no salt and no decryptor. A CredentialCreationException here means the
            // stored form could not be read as plain credentials, which this object treats as a
            // broken state.
            return fSerializedCredentials.unpack(null, null);
        } catch (CredentialCreationException ex) {
            // Serialized credentials must not be encrypted.
            throw new IllegalStateException("Serialized credentials must not be encrypted", ex);
        }
    }

    /**
     * Get serialized form of the user credentials
     */
    public EncryptedUserCredentials getSerializedCredentials() {
        return fSerializedCredentials;
    }

    /**
     * Set serialized representation of unencrypted form of the user credentials
     */
    public void setSerializedCredentials(final EncryptedUserCredentials serializedCredentials) {
        fSerializedCredentials = serializedCredentials;
    }

    public int getLogLevel() {
        return fLogLevel;
    }

    public void setLogLevel(final int logLevel) {
        fLogLevel = logLevel;
    }

    public String getLogSpec() {
        return fLogSpec;
    }

    public void setLogSpec(final String logSpec) {
        fLogSpec = logSpec;
    }

    /**
     * Decrypt and unpacks the serialized UserCredentials in this object.
     */
    public UserCredentials unpackUserCredentials(final CryptoModule.Decryptor decryptor) throws CredentialCreationException {
        // Reads the transferable credentials and salt from the task data, not
        // fSerializedCredentials. The cast throws ClassCastException if unpack yields something
        // other than UserCredentials.
        return (UserCredentials) fMatlabTaskExecutionData.getTransferableCredentials().unpack(fMatlabTaskExecutionData.getSalt(), decryptor);
    }

    /**
     * Check if both tasks belong to the same job.
     */
    public boolean isSameJob(final WorkerServiceMatlabTaskExecutionData that) {
        // Compares only the job IDs with equals, so two different tasks of the same job give true.
        // A null argument gives false.
        return that != null && this.getJobAndTaskID().getJobID().equals(that.getJobAndTaskID().getJobID());
    }

    /**
     * Package-private; the flag is read fresh from the task data on each call.
     */
    boolean isCaptureCommandWindowOutput() {
        return fMatlabTaskExecutionData.getTaskData().isCaptureCommandWindowOutput();
    }

    @Override
    public String toString() {
        // Delegates so that log output shows the execution data itself, not this wrapper.
        return fMatlabTaskExecutionData.toString();
    }
}
