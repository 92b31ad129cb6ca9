package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * <code>TaskAccess</code> provides methods for setting and getting attributes
 * of a set of tasks.
 */

public interface TaskAccess extends WorkUnitAccess {

    /**
     * Get the values of the capture command window output flags for the tasks.
     * 
     * @param tasks
     *            Uuids for which flags are requested
     * @return Capture command window output flags
     * @throws RemoteException
     */
    boolean[] getCaptureCommandWindowOutput(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the output argument requests for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Number of output arguments for the tasks.
     * @throws RemoteException
     */
    int[] getNumOutArgs(Uuid[] tasks) throws RemoteException;

    /**
     * Get the error struct for the tasks.
     * 
     * @param tasks
     *            Uuids for which error structures are requested
     * @return Error structures
     * @throws RemoteException
     */
    byte[][] getErrorStruct(Uuid[] tasks) throws RemoteException;

    /**
     * Get the error message for the tasks.
     * 
     * @param tasks
     *            Uuids for which error messages are requested
     * @return Error messages
     * @throws RemoteException
     */
    String[] getErrorMessage(Uuid[] tasks) throws RemoteException;

    /**
     * Get the error identifier for the tasks.
     * 
     * @param tasks
     *            Uuids for which error identifiers are requested
     * @return Error identifiers
     * @throws RemoteException
     */
    String[] getErrorIdentifier(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the worker properties for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Worker values
     * @throws RemoteException
     */
    Worker[] getWorker(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the job properties for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Job values
     * @throws RemoteException
     */
    Uuid[] getJob(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the log level for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Log level values
     * @throws RemoteException
     */
    int[] getLogLevel(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the maximum number of retries for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Maximum number of retries values
     * @throws RemoteException
     */
    int[] getMaximumNumberOfRetries(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the attempted number of retries for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Attempted number of retries values
     * @throws RemoteException
     */
    int[] getAttemptedNumberOfRetries(Uuid[] tasks) throws RemoteException;

    /**
     * Get the values of the failed attempt information for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are requested
     * @return Failed attempt information values
     * @throws RemoteException
     */
    TaskInfo[][] getFailedAttemptInformation(Uuid[] tasks) throws RemoteException;

    // ********* setters *********** //
    /**
     * Sets the capture command window output flags for the tasks.
     * 
     * @param tasks
     *            Uuids for which flags are to be set
     * @param captureOutput
     *            Flag values to be set
     * @throws RemoteException
     */
    void setCaptureCommandWindowOutput(Uuid[] tasks, boolean[] captureOutput) throws RemoteException;

    /**
     * Sets the output arguents request values for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are to be set
     * @param numOutArgs
     *            Output arguments request values
     * @throws RemoteException
     */
    void setNumOutArgs(Uuid[] tasks, int[] numOutArgs) throws RemoteException;

    /**
     * Sets the log level for the tasks.
     * 
     * @param tasks
     *            Uuids for which values are to be set
     * @param logLevel
     *            Log level values to be set
     * @throws RemoteException
     */
    void setLogLevel(Uuid[] tasks, int[] logLevel) throws RemoteException;

    /**
     * Appends the contents of 'logMessage' to the existing log output for the
     * tasks.
     * 
     * @param tasks
     *            Uuids of the tasks for which the contents of 'logMessage' is
     *            to be appended to the log output
     * @param logMessage
     *            Contents to be appended to the log output
     * @throws RemoteException
     */
    void addToLogOutput(Uuid[] tasks, String[] logMessage) throws RemoteException;

    /**
     * Sets the maximum number of times the tasks are to be retried.
     * 
     * @param tasks
     *            Uuids for which values are to be set
     * @param numOfRetries
     *            Maximum number of times the tasks are to be retried
     * @throws RemoteException
     */
    void setMaximumNumberOfRetries(Uuid[] tasks, int[] numOfRetries) throws RemoteException;

}
