package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;

import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

/**
 * This interface represents a distcomp worker; a service point that is
 * responsible for execution of tasks.
 * 
 */
public interface Worker extends DistcompService {
    
    /**
     * The running state of the worker
     */
    public static final int RUNNING_STATE = 0;
    
    /**
     * The paused state of the worker
     */
    public static final int PAUSED_STATE = 1;
    
    /**
     * Asks the worker to start executing a job task.
     *  
     * @param jobAndTaskId
     *            The job and task identifier of the task to execute
     * @param maxNumAttempts
     *            The maximum number of times this task will be attempted
     * @param isRestarted
     *            Indicates whether the task is running on a restarted worker
     * @param numSkips
     *            The number of times this task has been skipped
     * @param userIdentity
     *            The identity of the user that submitted the job containing the task
     * @param credentialProvider
     *            Provides access to the credentials of the user that submitted the job containing the task
     * @throws RemoteException 
     * @throws TaskExecutionException
     */
    void executeTask(JobAndTaskIdentifier jobAndTaskId, int maxNumAttempts, boolean isRestarted, int numSkips, UserIdentity userIdentity, CredentialProviderLocal credentialProvider) throws RemoteException, TaskExecutionException;

    /**
     * Cancels the specified task on the worker.
     * 
     * @param jobAndTaskId
     *            The identifier of the task to cancel
     * @throws RemoteException 
     */
    void cancelRunningTask(TaskAttemptIdentifier jobAndTaskId) throws RemoteException;

    /**
     * Gets the properties of the specified worker.
     * @return The worker's properties
     * @throws RemoteException 
     */
    public WorkerProperties getWorkerProperties() throws RemoteException;

    /**
     * Gets the the current task that the worker is performing.
     * 
     * @return The worker's current task.
     * @throws RemoteException 
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException;

    /**
     * Gets the identifier of the task that was most recently performed by this
     * worker.
     * 
     * @return last job and task identifier
     * @throws RemoteException 
     */
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException;
        
    /**
     * Gets the JobManager associated with the worker.
     * @return The JobManager associated with the worker's current task.
     * @throws RemoteException
     */
    public JobManager getJobManager() throws RemoteException;

    /**
     * Get the worker's MATLAB type. 
     * @return the MATLAB type
     * @throws RemoteException
     */
    public String getComputerMLType() throws RemoteException;
    
    /**
     * @return whether it is okay to submit the result of the MATLAB evaluation.
     * @throws RemoteException
     */
    public boolean okayToSubmitResult() throws RemoteException;

    /**
     * Notify that the function evaluation is complete.
     * @throws RemoteException
     */
    public void notifyFunctionEvaluationComplete() throws RemoteException;

    /**
     * @return the file dependency directory that this worker uses
     * @throws RemoteException 
     */
    public String getFileDependencyDir() throws RemoteException;

    /**
     * @return the worker directory that this worker uses
     * @throws RemoteException 
     */
    public String getWorkerDir() throws RemoteException;

    /**
     * To make the Java worker idle.
     * @param jobAndTask The current job and task.
     * @throws PersistenceDirException
     * @throws RemoteException
     */
    public void makeJavaWorkerIdle(JobAndTaskIdentifier jobAndTask) throws PersistenceDirException, RemoteException;

    /**
     * Notify that an error has occurred running the task on this worker.
     * @param jobAndTask
     * @param errorMessage
     * @throws RemoteException
     */
    public void notifyTaskErrored(JobAndTaskIdentifier jobAndTask, String errorMessage) throws RemoteException;

    /**
     * @return TRUE if an instance of MATLAB is running, otherwise FALSE.
     * @throws RemoteException
     */
    public boolean hasRunningMatlab() throws RemoteException;

    /**
     * Start running MATLAB.
     * @throws MatlabFailedToStartException
     * @throws RemoteException
     */
    public void startMatlabRunning() throws MatlabFailedToStartException, RemoteException;

    /**
     * Set parallel port information.
     * @param jobAndTaskId
     * @param portInfo
     * @throws RemoteException
     */
    public void setParallelPortInfo(JobAndTaskIdentifier jobAndTaskId, String portInfo) throws RemoteException;
    
    /**
     * Get the parallel port info of this worker.
     * @return port information
     * @throws RemoteException
     */
    public String getParallelPortInfo() throws RemoteException;
    
    /**
     * 
     * Wait for portInfo to be available.
     * @param jobAndTaskId
     * @param timeout
     * @param unit
     * @return port information
     * @throws RemoteException
     */
    public String waitforParallelPortInfo(JobAndTaskIdentifier jobAndTaskId, long timeout, TimeUnit unit) throws RemoteException;   
    
    /**
     * To set the logLevel for JVM-worker
     * @param logLevel
     * @throws RemoteException
     * @throws MJSException
     */
    public void setLogLevel(int logLevel) throws RemoteException, MJSException;

    
}
