package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

import java.io.InputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * An interface for remote access to Tasks.
 * 
 */
public interface TaskAccessRemote extends TaskAccess, WorkUnitAccessRemote {

    /**
     * Batch read of captured command window output. Like the other getters that take a DataStore,
     * it returns LargeData handles from that store rather than raw bytes. The caller's credential
     * provider is passed with every call.
     */
    LargeData[] getCommandWindowOutput( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Input data comes back as LargeData. TaskInfo's no-argument constructor starts input and
     * function data as empty byte items, not null.
     */
    LargeData[] getInputData( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * The result is two-dimensional: one array of failed-attempt TaskInfo records for each
     * requested task.
     */
    TaskInfo[][] getFailedAttemptInformation( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Same parameters, exceptions and result shape as getFailedAttemptInformation, so only the
     * method name tells the two apart.
     */
    TaskInfo[][] getFailedAttemptInformation2( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Returns the function payload set through setMLFunction. The function's name is read
     * separately through getMLFunctionName.
     */
    LargeData[] getMLFunction( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * A TaskInfo holds no output data until setOutputData is called, unless it came from the
     * constructor that takes outputData.
     */
    LargeData[] getOutputData( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Query the warnings.
     * @param identifiers
     *            the unique identifier for this
     * @return the array of warnings
     * @throws RemoteException
     */
    byte[][] getWarnings(Uuid[] identifiers) throws RemoteException, MJSException;
    /**
     * Overload of the byte[][] getWarnings above. This one reads through a DataStore and reports
     * TransferableMJSException; the other returns raw bytes and reports MJSException.
     */
    LargeData[] getWarnings(DataStore dataStore, Uuid[] identifiers) throws RemoteException, TransferableMJSException;

    /**
     * Unlike getWorkUnitInfo2 below, this takes neither a DataStore nor a credential provider.
     */
    WorkUnitInfo[] getWorkUnitInfoSmallItems2( Uuid[] identifiers) throws RemoteException, TransferableMJSException;

    WorkUnitInfo[] getWorkUnitInfo2( DataStore dataStore, Uuid[] identifiers, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the auto attached file lists.
     * 
     * @param identifiers
     *            the unique identifiers for these elements
     * @param infos
     *            the files that should be automatically attached to this task
     * @throws RemoteException
     *             Remote/network exception
     * @throws TransferableMJSException
     */
    void setAutoAttachedFileList(Uuid[] identifiers, String[][] infos,
                                 CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the flags to capture the output of the command window
     * 
     * @param identifiers
     *            the unique identifiers for these elements
     * @param infos
     *            the infos that should be sent to this task
     * @throws RemoteException
     *             Remote/network exception
     * @throws TransferableMJSException
     */
    void setCaptureCommandWindowOutput(Uuid[] identifiers, boolean[] infos,
                                       CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the input data for the matlab function
     * 
     * @param identifiers
     *            the unique identifiers for these elements
     * @param args
     *            the input data for the matlab function
     * @throws RemoteException
     *             Remote/network exception
     * @throws TransferableMJSException
     */
    void setInputData( Uuid[] identifiers, TransferableData[] args, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the name of the ML function to be executed.
     * @param identifiers
     *            the unique identifiers for these elements
     * @param names
     *            the names to use for these tasks
     * @throws RemoteException
     *             Remote/network exception
     * @throws TransferableMJSException
     */
    void setMLFunctionName(Uuid[] identifiers, String[] names,
                           CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the ML function
     * @param identifiers
     *            the unique identifiers for these elements
     * @param infos
     *            the functions that should be automatically attached to this task
     * @throws RemoteException
     *             Remote/network exception
     * @throws TransferableMJSException
     */
    void setMLFunction( Uuid[] identifiers, TransferableData[] infos,
                        CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Sets the number of times this Task can be re-executed if an execution attempt failed.
     * 
     * @param identifiers
     *            the unique identifiers for these elements
     * @param infos
     *            the retry values
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void setMaximumNumberOfRetries(Uuid[] identifiers, int[] infos,
                                   CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the parallel port info needed to launch a task
     * @param identifiers
     *            the unique identifier for this
     * @param info
     *            the parallel port info for this task
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void setParallelPortInfo(Uuid[] identifiers, ParallelPortInfo[] info,
                             CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set NumOutArgs for the given Tasks.
     * 
     * @param identifiers
     *            the unique identifier for this
     * @param outArgs
     *            the number of output arguments
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void setNumOutArgs( Uuid[] identifiers, int[] outArgs,
                        CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Submit a result for the task with the given task identifier and attempt number.
     * 
     * @param taskID
     *            the identifier for the task
     * @param attemptIdentifier
     *            the identifier for the attempt on the task
     * @param result
     *            the result of the task execution
     * @param warnings
     *            any warnings that occurred during task execution
     * @param commandWindowOuput
     *            any output from the command window
     * @param credentialProvider
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void submitResult( Uuid taskID,
                       TaskAttemptIdentifier attemptIdentifier,
                       TransferableData result,
                       byte[] errorStruct,
                       String errorMessage,
                       String errorIdentifier,
                       TransferableData warnings,
                       TransferableData commandWindowOuput,
                       CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException;

    /**
     * This method is deprecated.
     * <p>
     * Submit result(s) for the given task ID(s).
     * @param identifiers
     *            the unique identifier for this
     * @param infos
     *            the results to be saved
     * @param credentialProvider
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    @Deprecated
    void submitResult(Uuid[] identifiers, TransferableData[] infos,
        byte[][] errorStructs,
        String[] errorMessages, 
        String[] errorIdentifiers,
        TransferableData[] warnings, TransferableData[] cmdWindowOutputs,
                      CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * This method is deprecated.
     * <p>
     * Submit result(s) for the given task ID(s).
     * @param identifiers
     *            the unique identifier for this
     * @param infos
     *            the results to be saved
     * @param cmdWindowOutputs
     *            any output generated from the command window
     * @param credentialProvider
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    @Deprecated
    void submitResult(Uuid[] identifiers, TransferableData[] infos,
                        byte[][] errorStructs, 
                        String[] errorMessages, 
                        String[] errorIdentifiers,
                        byte[][] warnings, TransferableData[] cmdWindowOutputs,
                      CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException;

    /**
     * Write any data that was sent to standard output and/or standard error
     * during the execution of the given tasks.
     * 
     * @param identifiers
     *            the unique identifier for this
     * @param outputs
     *            the output and error messages to be written
     * @throws TransferableMJSException
     * @throws RemoteException
     */
    void writeCommandWindowOutput(Uuid[] identifiers, byte[][] outputs)
            throws TransferableMJSException, RemoteException;

    /**
     * These redeclare inherited getters. An overriding interface method may keep or narrow the
     * checked exceptions of the method it overrides, never widen them. A new checked exception
     * here must therefore also be declared on the inherited method.
     */
    @Override
    String[][] getAutoAttachedFileList(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    boolean[] getCaptureCommandWindowOutput(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    int[] getNumOutArgs(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    byte[][] getErrorStruct(Uuid[] pIdentifiers) throws RemoteException, MJSException;

    @Override
    String[] getErrorMessage(Uuid[] pIdentifiers) throws RemoteException, MJSException;

    @Override
    String[] getErrorIdentifier(Uuid[] pIdentifiers) throws RemoteException, MJSException;

    @Override
    Worker[] getWorker(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    WorkerProperties[] getWorkerProperties(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    Uuid[] getJob(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    String[] getMLFunctionName(Uuid[] identifiers) throws RemoteException, MJSException;

    @Override
    int[] getMaximumNumberOfRetries(Uuid[] identifiers) throws RemoteException, MJSException;

    /**
     * Pairs with getMaximumNumberOfRetries above. TaskInfo keeps that maximum at 1 when its
     * constructor does not set it.
     */
    @Override
    int[] getAttemptedNumberOfRetries(Uuid[] identifiers) throws RemoteException, MJSException;

    /**
     * Removal takes only stream identifiers. Adding, below, also takes an InputStream array
     * alongside them.
     */
    @Override
    void removeCommandWindowOutputStreamFromTask( TaskCWOStreamIdentifier[] taskCWOStreamIdentifiers )
        throws MJSException, RemoteException;

    @Override
    void addCommandWindowOutputStreamToTask( TaskCWOStreamIdentifier[] taskCWOStreamIdentifiers, InputStream[] streams )
            throws RemoteException, MJSException;

}
