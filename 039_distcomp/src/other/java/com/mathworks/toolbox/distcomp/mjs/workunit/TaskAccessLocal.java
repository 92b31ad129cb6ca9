package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Defines local interface for Task-related operations.
 */
public interface TaskAccessLocal extends TaskAccess, WorkUnitAccessLocal {

    /**
     * Gets the command window output property.
     *
     * @param taskIds is the list of IDs for the tasks for which to get the command window output.
     * @return an array of LargeData objects referencing the command window output.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getCommandWindowOutput(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the task InputData.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the input data.
     * @return the InputData for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getInputData(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the task log output.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the task log output.
     * @return the task log output for the tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public String[] getLogOutput(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets information about the failed previous attempts to run the specified tasks,
     * from a failover or error.
     *
     * @param taskIds is the array of IDs for the tasks for which to get information about failed attempts.
     * @return information about the failed previous attempts to run the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task#getFailedAttemptInformation()
     */
    public TaskInfo[][] getFailedAttemptInformation(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the MATLAB function for the specified tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the MATLAB function.
     * @return the MATLAB function for the corresponding tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getMLFunction(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the OutputData property.
     *
     * @param taskIds is the IDs for the tasks for which to get the output data.
     * @return the OutputData for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getOutputData(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Sets the list of auto attached files for this task.
     *
     * @param taskIds is the array of ID for the tasks for which to set the list of files to auto attach.
     * @param autoAttachedFiles is the list of file paths to auto attach.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setAutoAttachedFileList(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final String[][] autoAttachedFiles)
            throws RemoteException, MJSException;

    /**
     * Sets whether to capture command window output for this task.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the capture command window output property.
     * @param captureCommandWindowOutput is true if captureCommandWindowOutput is true, false otherwise.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setCaptureCommandWindowOutput(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final boolean[] captureCommandWindowOutput)
            throws RemoteException, MJSException;

    /**
     * Sets the InputData property.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the input data.
     * @param data is the data to set.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setInputData(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final LargeData[] data)
            throws RemoteException, MJSException;

    /**
     * Sets the task's log level.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the log level.
     * @param logLevel is the log level to apply for these tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setLogLevel(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final int[] logLevel)
            throws RemoteException, MJSException;

    /**
     * Sets the name of the MATLAB function associated with these tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the MATLAB function name.
     * @param mlFunctionNames is the MATLAB function name for the corresponding tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setMLFunctionName(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final String[] mlFunctionNames)
            throws RemoteException, MJSException;

    /**
     * Sets the MATLAB function for these tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the MATLAB function.
     * @param mlFunctions is the MATLAB function to set for the corresponding tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setMLFunction(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final LargeData[] mlFunctions)
            throws RemoteException, MJSException;

    /**
     * Sets the number of retries that the broker will provide for the specified tasks,
     * in case this worker goes down, or recycles the session, while processing them.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the maximum number of retries.
     * @param maximumNumberOfRetries is the maximum number of retries for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setMaximumNumberOfRetries(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final int[] maximumNumberOfRetries)
            throws RemoteException, MJSException;

    /**
     * Sets the expected number of function output arguments for this task.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the number of output arguments property.
     * @param numOutArgs is the expected number of output arguments.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setNumOutArgs(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final int[] numOutArgs)
            throws RemoteException, MJSException;

    /**
     * Completely specifies and submits the output of a task, for each corresponding Task ID.
     * Marks the tasks as finished.
     *
     * @param taskIds are the IDs of the tasks to submit results for.
     * @param outputData is the data representing the returned output, for each task.
     * @param errorStruct is a byte array representing a serialized MATLAB struct, for each task.
     * @param errorMessage is the error message returned by the call to the compute engine, for each task.
     * @param errorIdentifier is the error object identifer returned by the call to the compute engine, for each task.
     * @param warnings may be a byte array representing a serialized MATLAB struct, for each task.
     * @param logOutput contains the log message submitted to each task during its lifetime.
     */
    public void submitResult(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIds,
            final LargeData[] outputData,
            final byte[][] errorStruct,
            final String[] errorMessage,
            final String[] errorIdentifier,
            final byte[][] warnings,
            final LargeData[] logOutput)
            throws RemoteException, MJSException;

    /**
     * Initialize the remote input stream exporter factory so that it may export command window output
     * input streams submitted from a MATLAB client
     *
     * @param exporterFactory exports streams remotely
     */
    public void initRemoteInputStreamExporterFactory(ExporterFactory exporterFactory);

}
