package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.util.logging.Logger;

/**
 * Interface for an object that can be used by a {@link WorkerImpl} for
 * evaluating a task.
 */
public interface TaskEvaluator {
    
    /**
     * Perform a test of two-way communication with a user's data store.
     * 
     * @param jobManagerProxy The job manager proxy to use to determine the
     * user's data store.
     * @return {@code true} if communication was successful, {@code false}
     * otherwise.
     */
    public boolean testTwoWayDataStoreCommunication(
            JobManagerProxy jobManagerProxy);
    
    /**
     * Run a task and block until execution is completed.
     * @param jobManagerProxy The job manager proxy to use.
     * @param workerProxy The worker proxy to use.
     * @param taskAndJob The identifiers of the task and job to execute.
     * @param jobMLType The {@link JobMLType} of the job.
     * @param jobInitNeeded {@code true} if the job has been changed since the
     *          last time the {@code TaskEvaluator} has been called.
     * @param forceJobInit {@code true} if the job must be recreated, even
     *          if it has been used previously by the worker.
     * @param logger The logger to use.
     * @param debugLevel The debug level to use.
     * @throws TaskExecutionException If an error occurred while executing the
     *          task. It is up to the implementation to determine which
     *          exception should be thrown.
     */
    public void evaluateTask(
        JobManagerProxy jobManagerProxy,
        WorkerProxy workerProxy,
        JobAndTaskIdentifier taskAndJob,
        int jobMLType,
        boolean jobInitNeeded,
        boolean forceJobInit,
        Logger logger,
        int debugLevel)
            throws TaskExecutionException;

    /**
     * Cancel the currently running task.
     * @param taskAndJob The identifiers of the task and job, used to determine
     *                   that the correct task is running.
     */
    public void cancelTask(JobAndTaskIdentifier taskAndJob);
    
    /** 
     * Restart the task evaluator.
     * <p>
     * This is called by the worker service to clean up or recreate the
     * task evaluator. The restart must be completed synchronously,
     * and the state of the task evaluator must be such that it can evaluate
     * another task when this method returns.
     * <p>
     * @param reason The reason for the restart, used for logging only.
     */
    public void restart(String reason);
    
    /**
     * Report whether the task evaluator can accept a new task.
     * <p>
     * If the task evaluator is busy executing a task, this should return
     * {@code false}. If the task evaluator is in a stopped state, this method
     * should return {@code false} even if it may start successfully if restarted.
     * 
     * @return {@code true} if the {@code TaskEvaluator} can start a new task,
     * {@code false} otherwise.
     */
    public boolean canEvaluateTask();
    
    /**
     * Report that a task is finished.
     */
    void taskFinished();
}
