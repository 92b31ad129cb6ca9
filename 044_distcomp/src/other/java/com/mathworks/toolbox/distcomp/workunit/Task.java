package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import net.jini.id.Uuid;

/**
 * This is the interface of the server side Task implementation class. It
 * provides the interface to the server to set data in the Task and manage the
 * state transitions of the task.
 * 
 */
public interface Task extends WorkUnit {
    

    /**
     * A caller can use the setCaptureCommandWindowOutput method to choose not
     * to capture the command window output from the worker.
     * 
     * @return <code>true</code> if the worker should capture command window
     *         output and send it back to the client.
     */
    boolean isCaptureCommandWindowOutput();

    /**
     * @return Returns the numOutArgs.
     */
    int getNumOutArgs();

    /**
     * Get the error struct that was returned by this task.
     * 
     * @return the struct that represents the cause of the error.
     */
    byte[] getErrorStruct();

    /**
     * Get the error message from the task if one was generated.
     * 
     * @return the error message.
     */
    String getErrorMessage();

    /**
     * Get the error identifier from the task if one was generated.
     * 
     * @return the error identifier.
     */
    String getErrorIdentifier();

    /**
     * @return Returns the worker that evaluated this task.
     */
    Worker getWorker();

    /**
     * @return Returns the parent job for this task.
     */
    Uuid getJob();

    /**
     * @return the logging level set by the client
     */
    int getLogLevel();

    /**
     * @return the maximum number of times that the task will be retried
     */
    int getMaximumNumberOfRetries();

    /**
     * @return the number of times the task has been attempted so far
     */
    int getAttemptedNumberOfRetries();
    
    /**
     * @return the failed attempt info for all unsuccessful attempts before the current one
     */
    TaskInfo[] getFailedAttemptInformation();
    
    /**
     * @return The name of the ML function to call.
     */
    String getMLFunctionName();
    
    /**
     * Sets the ML function name.
     * @param mlFunctionName The name of the ML function.
     * @throws WorkUnitStateException
     */
    void setMLFunctionName(String mlFunctionName) throws WorkUnitStateException;
    
    /**
     * Should the command window output from the task be captured.
     * @param captureCommandWindowOutput <code>true</code> command window output will be captured.
     * @throws WorkUnitStateException if the task is not queued.
     */
    void setCaptureCommandWindowOutput(boolean captureCommandWindowOutput) throws WorkUnitStateException;

    /**
     * Sets the number of output arguments expected from a call to evaluate the Task.
     * @param numOutArgs
     * @throws WorkUnitStateException if the task is not queued.
     */
    void setNumOutArgs(int numOutArgs) throws WorkUnitStateException;

    /**
     * Sets the required log level
     * @param logLevel New log level.
     * @throws WorkUnitStateException if the task is not queued.
     */
    void setLogLevel(int logLevel) throws WorkUnitStateException;

    /**
     * Appends to the log if the logLevel is sufficiently low
     * @param message Message to reflect in the log
     */
    void addToLogOutput(String message);

    /**
     * Sets the maximum number of times that the task will be retried
     * @param maximumNumberOfRetries
     * @throws WorkUnitStateException if the task is not queued.
     */
    void setMaximumNumberOfRetries(int maximumNumberOfRetries) throws WorkUnitStateException;

    /**
     * This should be called when the worker has completed execution of this
     * Task.
     * 
     * @param outArgs the result of the evaluation.
     * @param errorStruct {@link #getErrorStruct()}.
     * @param errorMessage {@link #getErrorMessage()}.
     * @param errorIdentifier {@link #getErrorIdentifier()}.
     * @param commandWindowOutputFromWorker the data sent from the worker that was 
     *   displayed in their command window.
     * @param worker the worker this was evaluated on.
     * 
     */
    void submitResult(byte[] outArgs,
                      byte[] errorStruct,
                      String errorMessage,
                      String errorIdentifier,
                      byte[] commandWindowOutputFromWorker,
                      Worker worker);
}
