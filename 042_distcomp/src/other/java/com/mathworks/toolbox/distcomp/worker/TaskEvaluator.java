package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.util.EventListener;

/**
 * Call order the contract expects: startMatlab only while no task runs; each evaluateTask paired
 * with exactly one taskFinished, even when evaluateTask throws; no other calls between those two;
 * a cancelled task gets no taskFinished call; dispose is the final call. A taskTimeoutMilliseconds
 * of -1 means no timeout for MATLAB's start, its call back or its shutdown. hasRunningMatlab
 * reports only an instance that has proven it responds, not one merely launched. Listeners
 * registered here receive the new value of canEvaluateTask through statusChanged.
 */
public interface TaskEvaluator {

    /**
     * Start a new task. A call to this method MUST be matched with a call to
     * {@link #taskFinished()}. An application should not call any other methods
     * on this interface while a job/task is running.
     * 
     * @param sjmDelegate the job manager which is running the task
     * @param submitterDelegate the worker that submitted the task
     * @param jobAndTask the job and task identifier for the current task
     * @param taskTimeoutMilliseconds the timeout for both starting and waiting
     *        for the MATLAB job to perform the command call back to Java,
     *        and for MATLAB to shutdown. -1 signifies that no timeout is
     *        required.
     * @param useNativeIpc {@code true} iff the worker is using native IPC for
     *        its MATLAB comms.
     * @param logEnabled {@code true} iff worker to MATLAB comms is logged.
     * @param logLevel controls the detail with which worker to MATLAB comms
     *        is logged.
     * @param userCredentials the credentials used to identify the user.
     * @throws TaskExecutionException if a new task cannot be started.
     */
    void evaluateTask(JobManagerProxy sjmDelegate,
                      WorkerProxy submitterDelegate,
                      JobAndTaskIdentifier jobAndTask,
                      int taskTimeoutMilliseconds,
                      boolean useNativeIpc,
                      boolean logEnabled,
                      int logLevel,
                      UserCredentials userCredentials)
        throws TaskExecutionException;

    /**
     * Cancel a task.
     * 
     * @param jobAndTask the job and task identifier for the task to cancel
     */
    void cancelTask(JobAndTaskIdentifier jobAndTask);

    /**
     * Determine if this worker can evaluate a task.
     * 
     * @return {@code true} if a new task can be evaluated, {@code false}
     *         otherwise.
     */
    boolean canEvaluateTask();

    /**
     * Tell the worker that the last task has completed. This will only be
     * called if each call to {@link #evaluateTask evaluateTask} has a matching
     * call to this method (even if the {@link #evaluateTask evaluateTask} call
     * failed).
     * 
     * <p/>
     * NB this method will not be called when a task is cancelled, only when it
     * completes.
     */
    void taskFinished();

    /**
     * Ask the worker to ensure a MATLAB instance is running. This will only be
     * called when no job/task is running.
     * 
     * <p/>
     * If no MATLAB is currently running, this method starts it and waits for
     * MATLAB to indicate that it is ready. If MATLAB gives no ready indication
     * within the timeout specified the MATLAB instance is terminated and an
     * exception is thrown. If MATLAB is already running, this method should do
     * nothing and return immediately.
     * 
     * @throws MatlabFailedToStartException if a MATLAB process has not been
     *         started and a process is started but fails to report itself ready
     *         within the allotted timeout period.
     */
    void startMatlab() throws MatlabFailedToStartException;

    /**
     * Ask whether the worker has an active MATLAB instance that it has
     * proven is responding.
     *
     * @return {@code true} if there is a ready MATLAB instance.
     */
    boolean hasRunningMatlab();

    /**
     * Clean up all resources used. This is the last call that will be made
     * on this object.
     */
    void dispose();

    /**
     * @param listener listener with which to notify of status change
     */
    void addCanEvaluateTaskChangedListener(CanEvaluateTaskChangedListener listener);

    /**
     * @param listener the listener to remove
     */
    void removeCanEvaluateTaskChangedListener(CanEvaluateTaskChangedListener listener);

    /**
     * Callback for objects interested in knowing when the ability of this
     * worker to evaluate a task changes.
     */
    interface CanEvaluateTaskChangedListener extends EventListener {

        /**
         * @param canEvaluateTask {@code true} if this worker can evaluate
         *        a task.
         */
        void statusChanged(boolean canEvaluateTask);
    }
}
