package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;

import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

/**
 * Worker service contract. Every method except getWorkerProperties declares RemoteException, so
 * callers holding a proxy must handle a failed remote call on all the others.
 */
public interface Worker extends DistcompService, Identifiable {
    
    // worker state values
    public static final int RUNNING_STATE = 0;
    public static final int PAUSED_STATE = 1;
    
    /**
     * Can throw TaskExecutionException as well as RemoteException, so callers must handle both
     * kinds of failure.
     */
    public void executeTask(JobAndTaskIdentifier jobTaskIdentifier, int currentAttemptNumber, boolean immediateTask, int portBase,
                            UserIdentity userIdentity, CredentialProviderLocal credentialProvider,
                            String taskDirectoryName, PortSelectionInformation taskPortSelectionInformation) throws RemoteException, TaskExecutionException;

    /**
     * Attempt to cancel the currently running task on this worker.
     * 
     * @param attempt - Identifies the task attempt
     * @throws RemoteException 
     */
    public void cancelRunningTask(TaskAttemptIdentifier attempt) throws RemoteException;

    /**
     * The only getter here that declares no RemoteException, so callers are not forced to handle a
     * failed remote call for it.
     */
    public WorkerProperties getWorkerProperties();

    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException;

    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException;

    public JobManager getJobManager() throws RemoteException;

    /**
     * Besides RemoteException this may throw MJSException, so a failed call can come from either
     * the transport or the worker.
     */
    public void setJobManagerConnectionInfo(String jobManagerHostName, String jobManagerName, int lookupPort) throws RemoteException, MJSException;

    public void registerWithJobManager() throws RemoteException;

    /**
     * @deprecated Use {@link #submitResult(MatlabTaskResult)} instead
     */
    @Deprecated
    public boolean okayToSubmitResult() throws RemoteException;

    /**
     * @deprecated Use submitResult(MatlabTaskResult) instead
     */
    @Deprecated
    public void notifyFunctionEvaluationComplete() throws RemoteException;

    public String getFileDependencyDir() throws RemoteException;

    public String getWorkerDir() throws RemoteException;

    /**
     * Pairs with isReadyToShutdown: set the flag here, then poll isReadyToShutdown.
     */
    public void setAwaitingShutdown(boolean imminent) throws RemoteException;

    public boolean isReadyToShutdown() throws RemoteException;
    
    /**
     * The deprecated okayToSubmitResult, notifyFunctionEvaluationComplete and two-argument
     * notifyTaskErrored all point callers here instead.
     */
    public void submitResult(MatlabTaskResult result) throws RemoteException;

    /**
     * @param keepFileDependencyDir whether to keep the dir shared among tasks for caching of classes and resources
     * @throws PersistenceDirException 
     */
    public void makeJavaWorkerIdle(JobAndTaskIdentifier jobTaskIdentifier, boolean keepFileDependencyDir) throws PersistenceDirException, RemoteException;

    /**
     * Same as the two-argument overload, but without the keepFileDependencyDir choice.
     */
    public void makeJavaWorkerIdle(JobAndTaskIdentifier jobTaskIdentifier) throws PersistenceDirException, RemoteException;

    /**
     * @param taskError Optional error originating externally
     * @throws RemoteException
     */
    public void notifyTaskErrored(String taskError) throws RemoteException;

    /**
     * @param jobTaskIdentifier Identifies the task for which to error results
     * @param taskError Optional error originating externally
     * @throws RemoteException
     * 
     * @deprecated Use {@link #submitResult(MatlabTaskResult)} instead
     */
    @Deprecated
    public void notifyTaskErrored(JobAndTaskIdentifier jobTaskIdentifier, String taskError) throws RemoteException;

    public void setParallelPortInfo(JobAndTaskIdentifier jobTaskIdentifier, String portInfo) throws RemoteException;

    /**
     * Returns at once. Use waitforParallelPortInfo to wait up to a timeout, where an empty string
     * means the info is unavailable.
     */
    public String getParallelPortInfo() throws RemoteException;

    /**
     * @param timeout the time, in the given unit, to wait for MATLAB to respond
     * @return the port info. An empty string if unavailable
     */
    public String waitforParallelPortInfo(JobAndTaskIdentifier match, long timeout, TimeUnit unit) throws RemoteException;
    
    /**
     * Can throw MJSException as well, the same as WorkerConfiguration.setLogLevel.
     */
    public void setLogLevel(int loggingLevel) throws RemoteException, MJSException;
    
}
