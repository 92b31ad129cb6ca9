package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import net.jini.id.Uuid;

/**
 * The <code>Task</code> interface specifies methods for setting and getting task object attributes of an ML or user
 * task.
 * 
 */

public interface Task extends WorkUnit {

    /**
     * Returns a flag indicating whether the command window output from the worker is to be captured in the Task Object.
     * 
     * @return Flag
     */
    boolean isCaptureCommandWindowOutput();

    /**
     * Returns the maximum number of output arguments requested from the task function.
     * 
     * @return Maximum number of output arguments requested from the task function.
     */
    int getNumOutArgs();

    /**
     * Returns an error structure when the task failed. If the task executed successfully, the method returns
     * <code>null</code>
     * 
     * @return Error structure when the task failed. If the task executed successfully, the method returns
     *         <code>null</code>
     */
    byte[] getErrorStruct();

    /**
     * Return an error message when the task failed. If task executed successfully, the method returns
     * <code>null</code>.
     * 
     * @return Error message when the task failed. If the task executed successfully, the method returns <code>null</code>.
     */
    String getErrorMessage();

    /**
     * Return an error message identifier when the task failed. If task executed successfully, the method returns
     * <code>null</code>.
     * 
     * @return Error message identifier when the task failed. If the task executed successfully, the method returns
     *         <code>null</code>.
     */
    String getErrorIdentifier();

    /**
     * Returns the worker that evaluated this task.
     * 
     * @return Worker that evaluated this task.
     */
    Worker getWorker();

    /**
     * Returns the parent job of this task.
     * 
     * @return Parent job of this task.
     */
    Uuid getJob();

    /**
     * Returns the logging level.
     * <p>
     * 0 means none. 1 means basic level. 2 means detailed level.
     * 
     * @return Logging level. 0 means none. 1 means basic level. 2 means detailed level.
     */
    int getLogLevel();

    /**
     * Returns the maximum number of times the task is retried.
     * 
     * @return Maximum number of times the task is retried.
     */
    int getMaximumNumberOfRetries();

    /**
     * Returns the number of times the task has been retried.
     * 
     * @return Number of times the task has been retried.
     */
    int getAttemptedNumberOfRetries();

    /**
     * Returns information on each unsuccessful attempt to run the task.
     * 
     * @return Information on each unsuccessful attempt to run the task.
     */
    TaskInfo[] getFailedAttemptInformation();

    /**
     * Sets the flag determining whether the command window output from the worker is to be captured in the output data.
     * 
     * @param captureOutput
     *            Flag to determine whether command window output is captured.
     * 
     * @throws WorkUnitStateException Exception thrown if work unit is not in a state for this operation to be performed.
     */
    void setCaptureCommandWindowOutput(boolean captureOutput) throws WorkUnitStateException;

    /**
     * Sets the maximum number of output arguments requested from the task function.
     * 
     * @param numOutArgs
     *            Maximum number of output arguments requested from the task function.
     * 
     * @throws WorkUnitStateException Exception thrown if work unit is not in a state for this operation to be performed.
     */
    void setNumOutArgs(int numOutArgs) throws WorkUnitStateException;

    /**
     * Sets the logging level.
     * <p>
     * 0 - none <br>
     * 1 - basic <br>
     * 2 - detailed
     * 
     * @param logLevel
     *            Logging level
     * 
     * @throws WorkUnitStateException Exception thrown if work unit is not in a state for this operation to be performed.
     */
    void setLogLevel(int logLevel) throws WorkUnitStateException;

    /**
     * Adds a message to the log output.
     * 
     * @param logMessage
     *            Message to be added to the log output
     */
    void addToLogOutput(String logMessage);

    /**
     * Sets the maximum number of times the task is to be retried.
     * 
     * @param numOfRetries
     *            Maximum number of times the task is to be retried.
     * 
     * @throws WorkUnitStateException Exception thrown if work unit is not in a state for this operation to be performed.
     */
    void setMaximumNumberOfRetries(int numOfRetries) throws WorkUnitStateException;

    /**
     * Submits the result of a task execution.
     * 
     * @param outputData
     *            Output arguments from invoking the matlab file.
     * @param errorStruct
     *            Error structure from the task.
     * @param errorMessage
     *            Error message from matlab, if any.
     * @param errorIdentifier
     *            Error identifier from matlab, if any.
     * @param commandWindowOutput
     *            Command window output from matlab.
     * @param worker
     *            Worker that performed this submission.
     */
    void submitResult(byte[] outputData, byte[] errorStruct, String errorMessage, String errorIdentifier,
            byte[] commandWindowOutput, Worker worker);

}
