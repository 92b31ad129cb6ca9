package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;

import java.rmi.RemoteException;

/**
 * The interface of the worker service, implemented by {@link WorkerImpl}.
 * <p>
 * This interface is implemented by both a proxy or stub class, so "...throws
 * RemoteException" should be added to the prototypes.
 */
public interface Worker extends DistcompService {

    /**
     * Represents the worker is running task or waiting for tasks to run.
     */
    public static final int RUNNING_STATE  = 0;
    /**
     * Represents the worker is paused and cannot accept any tasks.
     */
    public static final int PAUSED_STATE   = 1;
    
    /**
     * Execute a task.
     *
     * @param taskAndJobId The task to be executed.
     * @param jobMLType The 'type' of the job to be executed. See
     *          {@link JobMLType}.
     * @param forceJobInit {@code true} if the job should be re-initialized even
     * if the same job has already been evaluated.
     * @param debugLevel The debugLevel of the logging information.
     */
    public void executeTask(
        JobAndTaskIdentifier taskAndJobId,
        int jobMLType,
        boolean forceJobInit,
        int debugLevel) throws RemoteException;
    
    /**
     * Sent by the job manager to cancel a task already executing on this
     * worker, if it matches {@code taskAttemptId}. If {@code taskAttemptId}
     * does not match {@link getCurrentJobAndTask().getTaskAttemptIdentifier()}
     * or the worker hasn't started running the task yet then this does nothing.
     */
    public void cancelRunningTask(
        TaskAttemptIdentifier taskAttemptId) throws RemoteException;
    
    /**
     * Get the job ID and task ID this worker is currently running.
     * If the current job/task is not valid this method returns an
     * "empty" JobAndTaskIdentifier.
     *
     * @return The job ID and task ID this worker is currently running.
     * @see #getLastJobAndTask
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException;

    /**
     * Get the job ID and task ID that were last reported to the JobManager as
     * being completed by this worker.  If the current job/task is not valid and
     * the last job/task have not been set then this method returns an
     * "empty" JobAndTaskIdentifier.
     *
     * @return The job ID and task ID that were last reported to the JobManager
     *         as being completed by this worker.
     * @see #getCurrentJobAndTask
     */
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException;

    /**
     * Get the job manager that is managing this worker.
     *
     * @return The job manager that is managing this worker.
     */
    public JobManager getJobManager() throws RemoteException;

    /**
     * Get the computer ML type of this worker.
     *
     * @return The computer ML type of this worker.  Will be one of
     *         GLNX86, GLNXA64, PCWIN, PCWIN64, MACI, MACI64, SOL64.
     */
    public String getComputerMLType() throws RemoteException;
    
    /**
     * Notify the worker that the function evaluation of the current task is
     * complete; after this call the running task can no longer be cancelled.
     */
    public void notifyFunctionEvaluationComplete() throws RemoteException;
    
    /**
     * Return true if it is okay to submit a result for the previous
     * task executed.
     */
    public boolean okayToSubmitResult() throws RemoteException;

    /**
     * Get the directory of this worker's file dependency directory.
     *
     * @return The directory of this worker's file dependency directory.
     */
    public String getFileDependencyDir() throws RemoteException;

    /**
     * Get the directory of this worker's directory.
     *
     * @return The directory of this worker's directory.
     */
    public String getWorkerDir() throws RemoteException;

    /**
     * Notifies worker that a task has finished...this allows worker to
     * clean itself up.
     */
    public void makeJavaWorkerIdle(
            JobAndTaskIdentifier taskAndJob) throws PersistenceDirException,
                                                    RemoteException;
    /**
     * Notifies worker that an error occured during task evaluation and that the
     * worker needs to be restarted.
     */
    public void restartWorkerOnError(
            JobAndTaskIdentifier taskAndJob) throws RemoteException;
}
