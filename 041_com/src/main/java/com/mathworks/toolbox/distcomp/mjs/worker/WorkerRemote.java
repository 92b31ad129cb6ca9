package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

/**
 * Remote operations of a worker. WorkerProxy forwards most of these calls, but answers some
 * locally or rejects them.
 */
public interface WorkerRemote extends DistcompServiceRemote {

    /**
     * Get contents of log file(s).
     *
     * @param logsOS Output stream. The log will be streamed to this.
     *
     */
    void getLogs(OutputStream logsOS) throws IOException;

    /** @deprecated To Be Removed */
    @Deprecated
    void executeTask(final JobAndTaskIdentifier taskID,
            final int logLevel,
            final boolean parallel,
            final int taskTimeout,
            final UserIdentity userIdentity,
            final CredentialProviderLocal privCredentialProvider,
            final String taskEnvironmentKey,
            final PortSelectionInformation portSelectionInformation) throws RemoteException, TaskExecutionException;
    
    /**
     * Attempt to cancel the evaluation of the identified task.
     * @param taskAttemptID the identifier of the task we are attempting to cancel
     * @deprecated To Be Removed
     */ 
    @Deprecated
    void cancelRunningTask(TaskAttemptIdentifier taskAttemptID) throws RemoteException;

    /** @return A read-only representation of this workers basic information */
    WorkerProperties getWorkerProperties() throws RemoteException;


    /** 
     * Return the JobAndTaskIdentifier for the job and task that is running on 
     * this worker at the time of the call. 
     */
    JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException;

    /** 
     * Return the JobAndTaskIdentifier for the job and task that was most 
     * recently on this worker.
     */
    JobAndTaskIdentifier getLastJobAndTask() throws RemoteException;
    
    /** @return the job manager instance that this worker was registered with */
    JobManager getJobManager() throws RemoteException;

    /** 
     * Set the job manager strings for this worker. These strings describe the job manager 
     * instance to which the worker belongs. 
     * @param jobManagerName
     * @param jobManagerHostName
     * @param jobManagerStartTime
     * @throws MJSException
     */
    void setJobManagerConnectionInfo(String jobManagerName, String jobManagerHostName,
                int jobManagerStartTime) throws RemoteException, MJSException;

    /** 
     * Register this worker with the job manager that it is currently connected to. 
     */
    void registerWithJobManager() throws RemoteException;
    
    // Non-Job Related 

    /** @return true if it is valid to submit a task result after completing a task.  */
    @Deprecated
    boolean okayToSubmitResult() throws RemoteException;

    /** @deprecated To Be Removed */
    @Deprecated
    void notifyFunctionEvaluationComplete() throws RemoteException;
    
    /**
     * @return the fully resolved file dependency directory
     * 
     * @see WorkerLocal#getFileDependencyDir()
     */
    String getFileDependencyDir() throws RemoteException;
    
    /**
     * @return the fully resolved worker directory
     * 
     * @see WorkerLocal#getWorkerDir()
     */
    String getWorkerDir() throws RemoteException;

    /**
     * Set this worker's "shutdown" flag.
     * 
     * @see WorkerLocal#setAwaitingShutdown(boolean)
     */
    void setAwaitingShutdown(boolean awaitingShutdown) throws RemoteException;

    /**
     * Return true if this worker's "shutdown" flag has been set, and it may exit; false otherwise.
     * 
     * @see WorkerLocal#isReadyToShutdown()
     */
    boolean isReadyToShutdown() throws RemoteException;

    /*
     * Submit the results of the task. 
     *
     * @param taskResult
     */
    void submitResult(MatlabTaskResult taskResult) throws RemoteException;

    /**
     * The errored flag reports whether the identified task ended in error when the worker returns
     * to idle.
     */
    void makeJavaWorkerIdle(JobAndTaskIdentifier currentTaskID, boolean errored)
            throws PersistenceDirException, RemoteException;
    
    void makeJavaWorkerIdle(JobAndTaskIdentifier currentTaskID)
                                throws PersistenceDirException, RemoteException;

    /**
     * Takes no task identifier, unlike the deprecated overload below.
     */
    void notifyTaskErrored(String errorMessage) throws RemoteException;
    
    /** @deprecated To Be Removed */
    @Deprecated
    void notifyTaskErrored(JobAndTaskIdentifier taskAttemptID, String analysis) throws RemoteException;
    
    /**
     * Stores the port information against the given job and task.
     */
    void setParallelPortInfo(JobAndTaskIdentifier currentJobAndTask, String portinfo) throws RemoteException;
    
    String getParallelPortInfo() throws RemoteException;
    
    /**
     * Blocks for at most timeout in the given unit, for example 30 with SECONDS.
     */
    String waitforParallelPortInfo(JobAndTaskIdentifier currentJobAndTask, long timeout, TimeUnit unit) throws RemoteException;
    
    /**
     * Unlike setLogSpec, this call may also fail with MJSException.
     */
    void setLogLevel(int logLevel) throws RemoteException, MJSException;
    

    void setLogSpec(String logSpec) throws RemoteException;

}
