/*
 * Declares the task-level view of a work unit, with its properties readable and writable in
 * batches through lists of PropertyGet and PropertySet requests or one at a time through typed
 * getters and setters. The task data covers the function name and code, input data, output
 * argument count, retry limits, command window capture and parallel or pool connection details.
 * The result side runs through submitResult, which ties output, error details, command window
 * output and warnings to a TaskAttemptIdentifier. getCurrentAttempt and tryPrepareToRerun expose
 * the TaskAttempt that a rerun works on.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;

import java.util.List;

import net.jini.id.Uuid;

public interface Task extends WorkUnit {

    /**
     * Get the task properties identified by 'properties'.
     *
     * @param properties the properties to get
     * @throws MJSException
     */
    public void getTaskProperties(List<PropertyGet<?, ? super Task>> properties) throws MJSException;

    /**
     * Set the task properties in request
     *
     * @throws MJSException
     */
    public void setTaskProperties(List<PropertySet<?, ? super Task>> request) throws MJSException;

    /* Getters */

    public boolean isCaptureCommandWindowOutput();

    public int getNumOutArgs();

    /**
     * Error details come in three forms, an opaque byte array plus a separate message and
     * identifier, and submitResult supplies all three together.
     */
    public byte[] getErrorStruct();

    public String getErrorMessage();

    public String getErrorIdentifier();

    /**
     * Unlike the other plain getters, reading warnings as bytes is declared to throw MJSException.
     */
    public byte[] getWarnings() throws MJSException;

    public Worker getWorker();

    public WorkerProperties getWorkerProperties();

    public Uuid getJobID();

    /**
     * Read side of setMaximumNumberOfRetries; getAttemptedNumberOfRetries below reports the count
     * of retries against the same task.
     */
    public int getMaximumNumberOfRetries();

    public int getAttemptedNumberOfRetries();

    public ParallelPortInfo getParallelPortInfo();

    public PoolConnectionInfo getPoolConnectionInfo();

    /* Data */
    public FailedTaskInfo[] getFailedAttemptInformation();

    /**
     * A second form of the failed-attempt history, returning FailedTaskAttemptInfo entries rather
     * than FailedTaskInfo.
     */
    public FailedTaskAttemptInfo[] getFailedAttemptInformation2();

    public String getMLFunctionName();

    /**
     * The data getters return WorkUnitData, while the matching setters below take
     * TransferableData.
     */
    public WorkUnitData getInputData2();

    public WorkUnitData getMLFunction2();

    public WorkUnitData getOutputData2();

    public WorkUnitData getCommandWindowOutput2();

    public WorkUnitData getWarnings2();

    public String[] getAutoAttachedFileList();

    /* Setters */
    public void setAutoAttachedFileList(String[] list) throws MJSException;

    public void setMLFunctionName(String name) throws MJSException;

    public void setCaptureCommandWindowOutput(boolean capture) throws MJSException;

    public void setNumOutArgs(int numOutArgs) throws MJSException;

    public void setMaximumNumberOfRetries(int maximumNumberOfRetries) throws MJSException;

    /**
     * Unlike the other setters, this one and setPoolConnectionInfo declare no checked exception.
     */
    public void setParallelPortInfo(ParallelPortInfo parallelPortInfo);

    public void setPoolConnectionInfo(PoolConnectionInfo poolConnectionInfo);

    public void setInputData(TransferableData transferableData) throws MJSException;

    public void setMLFunction(TransferableData transferableData) throws MJSException;

    /* Output */
    public void submitResult(TaskAttemptIdentifier attemptIdentifier,
                             TransferableData outputData,
                             byte[] errorStruct,
                             String errorMessage,
                             String errorIdentifier,
                             TransferableData commandWindowOutput,
                             TransferableData warnings) throws MJSException;

    /**
     * Same result fields as the overload above but without a TaskAttemptIdentifier to name the
     * attempt.
     */
    @Deprecated
    public void submitResult(TransferableData outputData,
                             byte[] errorStruct,
                             String errorMessage,
                             String errorIdentifier,
                             TransferableData commandWindowOutput,
                             TransferableData warnings) throws MJSException;
    
    /**
     * Takes raw bytes of command window output, apart from the TransferableData that submitResult
     * carries.
     */
    public void writeCommandWindowOutput(byte[] data) throws MJSException;
    
    public Job getJob();
    
    /**
     * Gets the current TaskAttempt.
     */
    public TaskAttempt getCurrentAttempt();

    /**
     * Takes the attempt to rerun, a CancelMessage, whether to clear the worker on failure and the
     * FinishedState to use on failure, and returns a TaskAttempt.
     */
    public TaskAttempt tryPrepareToRerun(TaskAttemptIdentifier attemptIdentifier, CancelMessage cancelMessage, boolean clearWorkerOnFailure, FinishedState desiredFailureState);

}
