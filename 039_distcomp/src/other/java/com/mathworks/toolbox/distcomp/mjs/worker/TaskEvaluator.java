package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;

import java.util.EventListener;

/**
 * This class executes tasks on the worker.  In particular, it
 * - starts matlab running if it needs to
 * - instructs matlab to execute the user's function with its arguments
 * - handles cancelling the task.
 */
public interface TaskEvaluator {

    /**
     * Cancel the current task.
     */
    public void cancelTask();

    /**
     * Determine if the evaluator can perform a task.
     *
     * @return {code true} if the evaluator can evaluate a task.
     */
    boolean canEvaluateTask();
   
    /**
     * Tell matlab that it can pick up the results from the task.
     * Return after the results have been picked up.
     */
    public void taskFinished();
    
    /**
     * Check if the underlying Matlab process is running.
     * @return True if Matlab is running.
     */
    public boolean hasRunningMatlab();
    
    /**
     * Start matlab running. Do not return until matlab has started.
     * @param aMatlabArgs Arguments to be passed to Matlab.
     * @throws MatlabFailedToStartException If Matlab cannot be started. 
     */
    public void startMatlab(final String aMatlabArgs)
    throws MatlabFailedToStartException;
    
    /**
     * Tell matlab to begin evaluating this task and return once it has finished.
     *
     * @param aJobManager The JobManager managing the Job. 
     * @param aWorkerProxy A proxy to the worker.
     * @param aTaskIdentifier Identifier of the task (and job) to be evaluated.
     * @param aAttemptNumber The attempt number of the current task.
     * @param aEvaluationFunctionName Name of the user's evaluation function.
     * @param aRunOnSeparateProcess True if we are running on a separate process.
     * @param aIsWorkerJob True if this is a worker job.
     * @param aLogLevel The level of logging requested by the task.
     * @param aUserCredentials Credentials of the user.
     * @throws TaskExecutionException If there is an error in evaluating
     * a task or if the task was canceled.
     */
   public void evaluateTask(final JobManagerLocal aJobManager,
                            final WorkerProxy aWorkerProxy,
                            final JobAndTaskIdentifier aTaskIdentifier,
                            final int aAttemptNumber,
                            final String aEvaluationFunctionName,
                            final boolean aRunOnSeparateProcess,
                            final boolean aIsWorkerJob,
                            final int aLogLevel,
                            final UserCredentials aUserCredentials)
   throws TaskExecutionException;
                             
   /**
    * Release any resources related to matlab
    */
   public void dispose();
   
   /**
    * Interface for monitoring whether or not the task-evaluator has a running
    * matlab ready to run a task
    */
   interface CanEvaluateTaskChangedListener extends EventListener {
      /**
       * Whether or not the task-evaluator can execute a task.
       * @param aCanEvaluateTask If true the evaluatator can execute a task
       */
      public void statusChanged(boolean aCanEvaluateTask);
   }
   
   /**
    * This adds a listener whose statusChanged is called with the evaluator's new ability to run a
    * task. It follows the same condition that canEvaluateTask reports, which per its listener
    * interface means whether a running MATLAB is ready to take a task.
    */
   public void addCanEvaluateTaskChangedListener(final CanEvaluateTaskChangedListener aListener);
   
   /**
    * This stops notifications to a listener that was added through
    * addCanEvaluateTaskChangedListener. It is the counterpart of that method for detaching a
    * status listener.
    */
   public void removeCanEvaluateTaskChangedListener(final CanEvaluateTaskChangedListener aListener);
   
   
}
