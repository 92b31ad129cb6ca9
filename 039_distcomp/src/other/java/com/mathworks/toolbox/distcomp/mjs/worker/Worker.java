package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;

import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

/**
 * Remote interface of a worker service. Every method can fail with RemoteException because calls
 * may cross the network. RUNNING_STATE and PAUSED_STATE are the two worker state values.
 * okayToSubmitResult and notifyFunctionEvaluationComplete are public for the MATLAB process
 * running a task, not for users. getCurrentJobAndTask returns null when no task is executing, and
 * getLastJobAndTask returns null when none has run yet. In setJobManagerConnectionInfo,
 * aMaximumRetries bounds how many JobManagers are tried before giving up. waitforParallelPortInfo
 * blocks for at most aTimeout in aTimeUnit for the port set by setParallelPortInfo.
 */
public interface Worker extends DistcompService {
    /**
     * State of a running worker.
     */
    public static final int RUNNING_STATE = 0;

    /**
     * State of a paused worker.
     */
    public static final int PAUSED_STATE = 1;

    /**
     * Executes a task on the worker with the given identifier.
     * @param aJobAndTaskID The job-and-task ID of the task to be executed.
     * @param aAttemptNumber The attempt number of the task to execute.
     * @param aEvaluatorType The type of task evaluator that should be used
     * @param aLogLevel The LogLevel for the task
     * @param aUserIdentity The identity of the user who submitted the job which
     * the task belongs to.
     * @param aCredentialProvider CredentialProvider for the user 
     * @param aFunctionName The name of the function to evaluate.
     * @throws RemoteException If the task cannot be executed.
     */
    public void executeTask(final JobAndTaskIdentifier aJobAndTaskID,
                            final int aAttemptNumber,
                            final boolean aEvaluatorType,
                            final int aLogLevel,
                            final UserIdentity aUserIdentity,
                            final CredentialProviderLocal aCredentialProvider,
                            final String aFunctionName)
        throws RemoteException, TaskExecutionException;

    /**
     * Cancel a running task if it is running on the worker.
     * @param aTaskAttemptIdentifier The Id of the task attempt to cancel.
     * @throws RemoteException If the task cannot be canceled.
     */
    public void cancelRunningTask(final TaskAttemptIdentifier aTaskAttemptIdentifier)
        throws RemoteException;

    /**
     * Returns the properties of the worker.
     * @return An object containing the properties of a worker.
     * @throws RemoteException If the worker properties cannot be obtained.
     */
    public WorkerProperties getWorkerProperties() throws RemoteException;

    /**
     * Get information about the job and task currently executed by this worker.
     * @return Information about current task or null if no task is executing.
     * @throws RemoteException If there is a problem communicating with the
     * remote worker.
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException;

    /**
     * Get information about the job and task last executed by this worker.
     * @return Information about last task or null if no task has been executed.
     * @throws RemoteException If there is a problem communicating with the
     * remote worker.
     */
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException;

    /**
     * Gets jobmanager at the other end of the connection.
     * @return JobManager The JobManager object
     * @throws RemoteException If there is a problem communicating with the
     * remote worker.
     */
    public JobManager getJobManager() throws RemoteException;

    /**
     * Set the information used to connect to a different JobManager.
     * @param aJobManagerName Name of the jobmanager.
     * @param aJobManagerHostName Name of the jobmanager host.
     * @param aMaximumRetries The maximum number of JobManagers to attempt to
     * connect to before giving up.
     * @throws RemoteException If there is a problem communicating with the
     * remote worker.
     */
    public void setJobManagerConnectionInfo(final String aJobManagerName,
                                     final String aJobManagerHostName,
                                     final int aMaximumRetries)
        throws RemoteException, MJSException;


    /**
     * This registers with the right Jobmanager and does nothing else.
     * @throws RemoteException If there is a problem communicating with the
     * JobManager.
     */
    public void registerWithJobManager() throws RemoteException;

    /**
     * Get whether the Worker is allowed to submit results back to JobManager.
     * This is public for use in MATLAB, but it is not intended to be called by users.
     * @return {@code true} if results can be submitted, otherwise {@code false}.
     * @throws RemoteException 
     */
    public boolean okayToSubmitResult() throws RemoteException;
    
    /**
     * This is called by the calling matlab to let the worker know that it
     * has stopped evaluating the function.
     * This is public for use in MATLAB, but it is not intended to be called by users.
     * @throws RemoteException 
     */
    public void notifyFunctionEvaluationComplete() throws RemoteException;
    
    /**
     * Get the nominated directory for workers file dependencies
     * @return The file dependency directory
     * @throws RemoteException 
     */
    public String getFileDependencyDir() throws RemoteException;
       
    /** 
     * Get the nominated work directory of the worker.
     * @return The work directory
     * @throws RemoteException 
     */
    public String getWorkerDir() throws RemoteException;
    
    /**
     * This method is called by the task on successful completion. It makes the worker idle again.
     * @param aJobAndTaskIdentifier The id of the task which is completing.
     * @throws PersistenceDirException If the worker cannot be made idle.
     * @throws RemoteException
     */
    public void makeJavaWorkerIdle(final JobAndTaskIdentifier aJobAndTaskIdentifier)
        throws PersistenceDirException,
        RemoteException;
    
    /**
     * Signal that the task corresponding to the given id has errored.
     * @param aJobAndTaskIdentifier The id of the task that errored.
     * @param aCaughtExceptionStackTrace The stack trace of the exception that was caught
     * when the task errored.
     * @throws RemoteException If there is an error communicating with the jobmanager.
     */
    public void notifyTaskErrored(final JobAndTaskIdentifier aJobAndTaskIdentifier,
                                  final String aCaughtExceptionStackTrace)
        throws RemoteException;
  
    /**
     * Check if the underlying Matlab process is running.
     * @return True if Matlab is running.
     */
    public boolean hasRunningMatlab()
        throws RemoteException;

    /**
     * This method starts matlab.
     * @param aMatlabArgs A list of command line arguments to be passed to matlab.
     * @throws MatlabFailedToStartException If Matlab cannot be started.
     * @throws RemoteException If there is a problem communicating with the remote worker.
     */
    public void startMatlabRunning(final String aMatlabArgs)
        throws MatlabFailedToStartException, RemoteException;
    
    /**
     * Set the ParallelPortInfo on this worker.
     * @param aJobAndTaskIdentifier The identifier of the task.
     * @param aParallelPortInfo a String containing the port name
     * @throws RemoteException
     */
    public void setParallelPortInfo(final JobAndTaskIdentifier aJobAndTaskIdentifier,
        final String aParallelPortInfo) throws RemoteException;
      
    /**
     * Retrieve portname that setParallelPortInfo has put.
     * @return the String where the port name is stored if one was set
     */
    public String getParallelPortInfo()
        throws RemoteException;
    
    /**
     * Wait until we can retrieve the portname that setParallelPortInfo has put.
     * @param aJobAndTaskIdentifier The identifier of the task that
     * is currently running after waiting for the port info.
     * @param aTimeout How long to wait for
     * @param aTimeUnit Time units for the timeout
     * @return portname
     * @throws RemoteException
     */
    public String waitforParallelPortInfo(
        final JobAndTaskIdentifier aJobAndTaskIdentifier,
        final long aTimeout,
        final TimeUnit aTimeUnit) throws RemoteException;

    /**
     * Set the level of logging the worker should perform.
     * @throws RemoteException 
     * @throws MJSException 
     */
    public void setLogLevel(final int aLogLevel)
    	throws RemoteException, MJSException;
}
