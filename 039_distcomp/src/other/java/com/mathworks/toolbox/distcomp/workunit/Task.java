package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.worker.Worker;

import net.jini.id.Uuid;

/**
 * The Task interface defines the interface to a task.
 * 
 */


public interface Task extends WorkUnit {

    /* Getters */

    /**
     * Gets whether capture the output of evaluation as if it was PARFOR. 
     */
    boolean isCaptureCommandWindowOutput();

    /**
     * Gets number of returned arguments. 
     */
    int getNumOutArgs();

    /**
     * Gets binary error struct.
     * 
     * @return byte[].
     */
    byte[] getErrorStruct();

    /**
     * Gets its error message.
     */
    String getErrorMessage();
    
    /**
     * Gets the identifier of the error that caused a task to fail. 
     */
    String getErrorIdentifier();
    
    /**
     * Gets its worker.
     * 
     * @return Worker.
     */
    Worker getWorker();

    /**
     * Get job  this task is a part of.
     */
    Uuid getJob();

    /**
     * Gets the Worker log level. 
     */
    int getLogLevel();

    
    /**
     * Gets the maximum number of retries allowed for this task. 
     * 
     * @return int
     */
    int getMaximumNumberOfRetries();
    
    /**
     * Gets the number of attempted retries associated with this task. 
     * 
     * @return int
     */
    int getAttemptedNumberOfRetries();
    
    /**
     * Gets information about failed attempts of this task.
     * 
     * @return array of failed retries.
     */
    FailedTaskInfo[] getFailedAttemptInformation();
    
    /**
     * Gets the function name of the task.
     * 
     * @return String.
     */
    String getMLFunctionName();
    
    /**
     * Gets the list of files that are attached to the task.
     * 
     * @return String[].
     */
    String[] getAutoAttachedFileList();
 
    /* Setters */

    /**
     * Sets the list of files that are attached to the task.
     * 
     * @param autoAttachedFiles List of attached files.
     */
    void setAutoAttachedFileList(final String[] autoAttachedFiles) throws MJSException ;
    
    /**
     * Sets the function name of the task.
     * 
     * @param mLFunctionName
     */
    void setMLFunctionName(final String mLFunctionName) throws MJSException ;

    /**
     * Sets whether to capture the output of evaluation as if it was PARFOR.
     * @param captureCommandWindowOutput
     */
    public void setCaptureCommandWindowOutput( final boolean captureCommandWindowOutput ) throws MJSException ;

    /**
     *Sets the number of returned arguments for the task
     *
     * @param numOutArgs Number of returned arguements.
     */
   void setNumOutArgs(int numOutArgs) throws MJSException ;

    /**
     * Sets the Worker log level.
     */
    
    void setLogLevel(int jobLogLevel) throws MJSException ;

    /**
     * Add to LogOutput.
     */
    void addToLogOutput(final String logOutput) throws MJSException;
    
    /**
     * Sets the maximum number of retries allowed for this task.
     * 
     * @param i to set as the maximum number of retries.
     */
    void setMaximumNumberOfRetries(final int i) throws MJSException;

    /**
     * Sets result of evaluation.
     *
     * @param result Transferable result object.
     * @param errorStruct The error in binary form.
     * @param errorMessage The error message.
     * @param errorIdentifier The error identifier, if set
     */
    void submitResult(TransferableData result, byte[] errorStruct, final String errorMessage,
            final String errorIdentifier, final TransferableData xpmem) throws MJSException;
     
    /**
     * Add data to stdout buffer.
     * @param stdoutBuf output stream data
     */
    void writeCommandWindowOutput(byte[] stdoutBuf) throws MJSException ;
}
