package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.cwo.NotifiableTaskReader;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

import java.io.InputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Defines remotely accessible Task-related operations.
 */
public interface TaskAccess extends WorkUnitAccess, NotifiableTaskReader {

    /**
     * Gets the list of auto attached files for this task.
     *
     * @param taskIds is the array of IDs for the tasks from which to get the list of files to auto attach.
     * @return the list of files to auto attach for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public String[][] getAutoAttachedFileList(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets whether to capture command window output for this task.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the capture command window output property.
     * @return true if captureCommandWindowOutput is true, false otherwise.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public boolean[] getCaptureCommandWindowOutput(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the expected number of function output arguments for this task.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the number of output arguments property.
     * @return the expected number of output arguments for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public int[] getNumOutArgs(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the serialized MATLAB error struct for the specified tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the error struct property.
     * @return the struct for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public byte[][] getErrorStruct(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the error message returned by the call to the compute engine.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the error message property.
     * @return the error message for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public String[] getErrorMessage(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the error object identifier returned by the call to the compute engine.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the error object identifier property.
     * @return the error object identifier for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
    */
    public String[] getErrorIdentifier(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the worker.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the worker.
     * @return the worker for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
    */
    public Worker[] getWorker(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Attempts to read data from warnings.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the warnings struct.
     * @return a byte array representing a serialized MATLAB struct.
     * @throws MJSException if the data cannot be retrieved.
    */
    public byte[][] getWarnings(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the MATLAB worker properties.
     * <P>
     * At each index <code>i</code> of the array returned, we either find
     * the <code>WorkerProperties</code> object containing the information
     * that was requested in <code>taskIds[i]</code>, or <code>null</code>. A
     * <code>null</code> entry means that either:
     * <P>
     * 1. the task under consideration isn't currently running, or
     * 2. the caller is not permitted to access that information.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the worker properties.
     * @return the worker properties for the corresponding tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task#getWorker()
    */
    public WorkerProperties[] getWorkerProperties(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;
    
    /**
     * Gets the job to which this task has been assigned.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the job.
     * @return the job to which each corresponding task has been assigned.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
    */
    public Uuid[] getJob(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the task log level.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the log level.
     * @return the log level to apply for this task.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public int[] getLogLevel(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the name of the MATLAB function for the specified tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the MATLAB function name.
     * @return the MATLAB function name for the corresponding tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public String[] getMLFunctionName(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the number of retries that the broker will provide for the specified tasks,
     * in case this worker goes down, or recycles the session, while processing them.
     *
     * @param taskIds is the array of IDs for the tasks for which to get the maximum number of retries.
     * @return the maximum number of retries for the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public int[] getMaximumNumberOfRetries(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Gets the number of retries that the broker has attempted for the specified tasks.
     *
     * @param taskIds is the array of IDs identifying the tasks for which to get attempted numbers of retries.
     * @return the number of retries that the broker has attempted for each of the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public int[] getAttemptedNumberOfRetries(
            final Uuid[] taskIds)
            throws RemoteException, MJSException;

    /**
     * Adds the supplied text to the log output property of the specified tasks.
     *
     * @param taskIds is the array of IDs for the tasks for which to add the supplied text to the log output.
     * @param text is the text that is to be added to the log output property of the specified tasks.
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.Task
     */
    public void addToLogOutput(
            final Uuid[] taskIds,
            final String[] text)
            throws RemoteException, MJSException;

    /**
     * Removes a command window output stream from a task.
     */
    public void removeCommandWindowOutputStreamFromTask(
            TaskCWOStreamIdentifier[] streamIDs)
            throws MJSException, RemoteException;

    /**
     * Adds a command window output stream to a task.
     */
    public void addCommandWindowOutputStreamToTask(
            TaskCWOStreamIdentifier[] streamIDs,
            InputStream[] streams)
            throws RemoteException, MJSException;

}
