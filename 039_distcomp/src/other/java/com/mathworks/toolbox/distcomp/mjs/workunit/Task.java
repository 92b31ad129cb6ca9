package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import net.jini.id.Uuid;

//
//  This class represents a task, which is a unit of work for a worker to do
//  and which belongs to a job.
//

public interface Task extends WorkUnit {


    //
    //  Getter methods:
    //


    public boolean isCaptureCommandWindowOutput();
    
    /**
     * Expected number of output arguments of the task's function, as given to setNumOutArgs.
     */
    public int getNumOutArgs();
    
    /**
     * Serialized MATLAB error struct, as passed to submitResult.
     */
    public byte[] getErrorStruct();
    
    public String getErrorMessage();
    
    public String getErrorIdentifier();
    
    /**
     * Warnings as passed to the non-deprecated submitResult; the deprecated overload takes no
     * warnings argument.
     */
    public byte[] getWarnings();
    
    public Worker getWorker();
    
    /**
     * Returns only the ID of the owning job, not a job object.
     */
    public Uuid getJob();
    
    public int getLogLevel();

    /**
     * Upper bound on retries the broker will provide if the worker goes down or recycles the
     * session while processing this task.
     */
    public int getMaximumNumberOfRetries();

    /**
     * Number of retries the broker has already attempted, to be read against
     * getMaximumNumberOfRetries.
     */
    public int getAttemptedNumberOfRetries();

    /**
     * One entry per earlier failed attempt at running this task.
     */
    public FailedTaskInfo[] getFailedAttemptInformation();
    
    public String getMLFunctionName();

    public String[] getAutoAttachedFileList();

    /**
     * Sets the list of auto attached files for this task.
     *
     * @param autoAttachedFileList is the list of file names to auto attach.
     */
    public void setAutoAttachedFileList( String[] autoAttachedFileList)
            throws MJSException;

    /**
     * Sets the function name for this task.
     */
    public void setMLFunctionName( String mlFunctionName)
            throws MJSException;

    /**
     * Sets whether to capture command window output for this task.
     */
    public void setCaptureCommandWindowOutput( boolean captureCommandWindowOutput)
            throws MJSException;

    /**
     * Sets the expected number of function output arguments for this task.
     */
    public void setNumOutArgs( int numOutArgs)
            throws MJSException;

    /**
     * Sets the log level for this task.
     */
    public void setLogLevel( int logLevel)
            throws MJSException;

    /**
     * Adds the supplied text to the log output property of this task.
     */
    public void addToLogOutput( String text)
            throws MJSException;

    /**
     * Sets the number of retries that the broker will provide for this task,
     * in case this worker goes down, or recycles the session, while processing it.
     */
    public void setMaximumNumberOfRetries( int maximumNumberOfRetries)
            throws MJSException;

    /**
     * Submits a set of results for the task and marks it as finished.
     *
     * @param outputData is the data representing the returned output.
     * @param errorStruct is a byte array representing a serialized MATLAB struct.
     * @param errorMessage is the error message returned by the call to the compute engine.
     * @param errorIdentifier is the error object identifier returned by the call to the compute engine.
     * @param warnings may be a byte array representing a serialized MATLAB struct.
     * @param logOutput contains the log messages submitted to the task during its lifetime.
     */
    public void submitResult( TransferableData outputData,
                              byte[] errorStruct,
                              String errorMessage,
                              String errorIdentifier,
                              byte[] warnings,
                              TransferableData logOutput)
            throws MJSException;

    /**
     * Submits a set of results for the task and marks it as finished.
     *
     * @param outputData is the data representing the returned output.
     * @param errorStruct is a byte array representing a serialized MATLAB struct.
     * @param errorMessage is the error message returned by the call to the compute engine.
     * @param errorIdentifier is the error object identifier returned by the call to the compute engine.
     * @param logOutput contains the log messages submitted to the task during its lifetime.
     * @deprecated
     */
    @Deprecated
    public void submitResult( TransferableData outputData,
                              byte[] errorStruct,
                              String errorMessage,
                              String errorIdentifier,
                              TransferableData logOutput)
            throws MJSException;

    /**
     * Writes the array of bytes to the Command Window Output.
     *
     * @param byteData the data to write to command window output
     */
    public void writeCommandWindowOutput(byte[] byteData)
            throws MJSException;

}
