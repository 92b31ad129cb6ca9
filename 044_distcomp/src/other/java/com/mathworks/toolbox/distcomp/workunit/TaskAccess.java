package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This interface provides access to Task data.
 * 
 */
public interface TaskAccess extends WorkUnitAccess {

    /**
     * @see Task#isCaptureCommandWindowOutput()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the {@link Task#isCaptureCommandWindowOutput()} attribute for
     *         each of the supplied tasks.
     * @throws RemoteException on RMI error.
     */
    boolean[] getCaptureCommandWindowOutput(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getNumOutArgs()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the getNumOutArgs attribute for each of the
     *         supplied tasks.
     * @throws RemoteException on RMI error.
     */
    int[] getNumOutArgs(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getErrorStruct()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the getErrorStruct attribute for each of the
     *         supplied tasks.
     * @throws RemoteException on RMI error.
     */
    byte[][] getErrorStruct(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getErrorMessage()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the getErrorMessage attribute for each of the
     *         supplied tasks.
     * @throws RemoteException on RMI error.
     */
    String[] getErrorMessage(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getErrorIdentifier()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the getErrorIdentifier attribute for each of the
     *         supplied tasks.
     * @throws RemoteException on RMI error.
     */
    String[] getErrorIdentifier(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getWorker()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the getWorker attribute for each of the
     *         supplied tasks.
     * @throws RemoteException on RMI error.
     */
    Worker[] getWorker(Uuid[] taskIDs) throws RemoteException;
    /**
     * @see Task#getJob()
     * @param taskIDs tasks to access
     * 
     * @return the parent job for each of the supplied tasks.
     * @throws RemoteException on RMI error.
     */
    Uuid[] getJob(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see com.mathworks.toolbox.distcomp.workunit.Task#getLogLevel()
     * @param taskIDs tasks to access
     * 
     * @return the log leves for each of the supplied tasks
     * @throws RemoteException on RMI error.
     */
    int[] getLogLevel(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getMLFunctionName()
     * @param taskIDs tasks to access.
     * 
     * @return the value of the getMLFunctionName attribute for each of the
     *         supplied tasks.
     * @throws RemoteException on RMI error.
     */
    String[] getMLFunctionName(Uuid[] taskIDs) throws RemoteException;

    /**
     * @see Task#getMaximumNumberOfRetries()
     * @param taskIDs tasks to access.
     * 
     * @return the maximum number of retries for the supplied tasks.
     * @throws RemoteException on RMI error.
     */
    int[] getMaximumNumberOfRetries(Uuid[] taskIDs) throws RemoteException;
    
    /**
     * @see Task#getAttemptedNumberOfRetries()
     * @param taskIDs tasks to access.
     * 
     * @return the number of previous attempts for the supplied tasks.
     * @throws RemoteException on RMI error.
     */
    int[] getAttemptedNumberOfRetries(Uuid[] taskIDs) throws RemoteException;
    
    /**
     * @see Task#getFailedAttemptInformation()
     * @param taskIDs tasks to access.
     * 
     * @return the failure information for all previous attempts for the supplied tasks.
     * @throws RemoteException on RMI error.
     */
    TaskInfo[][] getFailedAttemptInformation(Uuid[] taskIDs) throws RemoteException;
    
    /**
     * @see Task#addToLogOutput(String)
     * @param taskIDs tasks to access.
     * @param messages The messages to add
     * 
     * @throws RemoteException on RMI error.
     */
    void addToLogOutput(final Uuid[] taskIDs, final String[] messages) throws RemoteException;
    
}
