package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Defines remote interface for Task-related operations.
 */
public interface TaskAccessRemote extends TaskAccess, WorkUnitAccessRemote {
    
    /**
     * Gets the command window output property.
     *
     * @param dataStore is the DataStore that will hold the data.
     * @param taskIds is the array of IDs for the tasks for which to get the command window output.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @return an array of LargeData objects referencing the command window output.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getCommandWindowOutput(
            final DataStore dataStore,
            final Uuid[] taskIds,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Gets the task input data.
     *
     * @param dataStore is the DataStore that will hold the data.
     * @param taskIds is the array of IDs for the tasks for which to get the input data.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @return a LargeData object referencing the data.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getInputData(
            final DataStore dataStore,
            final Uuid[] taskIds,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Gets information about the failed previous attempts to run the specified tasks,
     * from a failover or error.
     *
     * @param dataStore is the DataStore that will hold the data.
     * @param taskIds is the array of IDs for the tasks for which to get information about failed attempts.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @return information about the failed previous attempts to run the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task#getFailedAttemptInformation()
     */
    public TaskInfo[][] getFailedAttemptInformation(
            final DataStore dataStore,
            final Uuid[] taskIds,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Gets the task log output.
     *
     * @param dataStore is the DataStore that will hold the data.
     * @param taskIds is the array of IDs for the tasks for which to get the
     * task log output.
     * @return an array of LargeData objects referencing the log output.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getLogOutput(
            final DataStore dataStore,
            final Uuid[] taskIds)
            throws RemoteException, TransferableMJSException;

    /**
     * Gets the MATLAB function for the specified tasks.
     *
     * @param dataStore is the DataStore that will hold the data.
     * @param taskIds is the array of IDs for the tasks for which to get the MATLAB function.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @return a LargeData object referencing the MATLAB function.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getMLFunction(
            final DataStore dataStore,
            final Uuid[] taskIds,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Gets the task output data.
     *
     * @param dataStore is the DataStore that will hold the data.
     * @param taskIds is the array of IDs for the tasks for which to get the output data.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @return an array of LargeData objects for each of the corresponding tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public LargeData[] getOutputData(
            final DataStore dataStore,
            final Uuid[] taskIds,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the list of auto attached files for this task.
     *
     * @param taskIds is the array of ID for the tasks for which to set the list of files to auto attach.
     * @param autoAttachedFiles is the list of file paths to auto attach.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setAutoAttachedFileList(
            final Uuid[] taskIds,
            final String[][] autoAttachedFiles,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the CaptureCommandWindowOutput property.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the capture command window output property.
     * @param captureCommandWindowOutput is true if captureCommandWindowOutput is true, false otherwise.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setCaptureCommandWindowOutput(
            final Uuid[] taskIds,
            final boolean[] captureCommandWindowOutput,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the input data property.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the input data.
     * @param data is the input data to set.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setInputData(
            final Uuid[] taskIds,
            final TransferableData[] data,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the task's log level.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the log level.
     * @param logLevel is the log level to apply for this task.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setLogLevel(
            final Uuid[] taskIds,
            final int[] logLevel,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the MATLAB function name property.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the MATLAB function name.
     * @param mlFunctionNames is the MATLAB function names to set for the corresponding tasks.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setMLFunctionName(
            final Uuid[] taskIds,
            final String[] mlFunctionNames,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the MATLAB function property.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the MATLAB function.
     * @param data is the data for the MATLAB function to set.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setMLFunction(
            final Uuid[] taskIds,
            final TransferableData[] data,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the number of retries that the broker will provide for the specified tasks,
     * in case this worker goes down, or recycles the session, while processing them.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the maximum number of retries.
     * @param maximumNumberOfRetries is the maximum number of retries for the specified tasks.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setMaximumNumberOfRetries(
            final Uuid[] taskIds,
            final int[] maximumNumberOfRetries,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Sets the number of arguments to capture from MATLAB functions in distcomp tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to set the number of output arguments expected from the task.
     * @param numOutArgs is the number of arguments expected from the task.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void setNumOutArgs(
            final Uuid[] taskIds,
            final int[] numOutArgs,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Submits a task's result. Specifies all the data for a set of tasks to complete, in individual metadata and
     * binary data.
     *
     * @param taskIds are the IDs of the tasks for which to submit results.
     * @param outputData is the actual output data, for each corresponding task.
     * @param errorStruct is a byte array representing a serialized MATLAB struct, for each task.
     * @param errorMessage is the error message returned by the call to the compute engine, if any error,
     * for each task.
     * @param errorIdentifier is the error object identifer returned by the call to the compute engine,
     * if any error, for each task.
     * @param warnings may be a byte array representing a serialized MATLAB struct, for each task.
     * @param logOutput device containing a serialized MATLAB struct representing the log
     * messages submitted to each task during its lifetime.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     */
    public void submitResult(
            final Uuid[] taskIds,
            final TransferableData[] outputData,
            final byte[][] errorStruct,
            final String[] errorMessage,
            final String[] errorIdentifier,
            final byte[][] warnings,
            final TransferableData[] logOutput,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Submits a task's result. Specifies all the data for a set of tasks to complete, in individual metadata and
     * binary data.
     *
     * @param taskIds are the IDs of the tasks for which to submit results.
     * @param outputData is the actual output data, for each corresponding task.
     * @param errorStruct is a byte array representing a serialized MATLAB struct, for each task.
     * @param errorMessage is the error message returned by the call to the compute engine, if any error,
     * for each task.
     * @param errorIdentifier is the error object identifer returned by the call to the compute engine,
     * if any error, for each task.
     * @param logOutput device containing a serialized MATLAB struct representing the log
     * messages submitted to each task during its lifetime.
     * @param credentialStore provides credentials which must be used to authenticate with other services, if required.
     * @deprecated
     */
    @Deprecated
    public void submitResult(
            final Uuid[] taskIds,
            final TransferableData[] outputData,
            final byte[][] errorStruct,
            final String[] errorMessage,
            final String[] errorIdentifier,
            final TransferableData[] logOutput,
            final CredentialProviderLocal credentialStore)
            throws RemoteException, TransferableMJSException;

    /**
     * Write data to the command window output of a task
     *
     * @param taskIds are the IDs of the tasks to submit command window output for
     * @param data are the bytes to write to command window output, for each task
     */
    public void writeCommandWindowOutput(
            final Uuid[] taskIds,
            byte[][] data)
            throws TransferableMJSException, RemoteException;
    
}
