package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;

import java.io.OutputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Remote face of the job manager, combining JobManager with service and password handling. Every
 * method can fail with RemoteException on a transport failure and with TransferableMJSException
 * for an error raised by the job manager, so callers must handle both. The create methods return
 * the Uuid of the new job. Most calls take the client's credentials so the job manager can check
 * them.
 */
public interface JobManagerRemote
    extends JobManager, DistcompServiceRemote, PasswordHandlerRemote
{
    /**
     * Create a job.
     *
     * @param jobInfo A {@link JobInfo}.
     * @param credentialsProviderLocal The credentials of the client.
     * @return A {@link Uuid}.
     * @throws RemoteException If a communication failure occurs.
     */
    Uuid createJob(JobInfo jobInfo, CredentialProviderLocal credentialsProviderLocal) throws RemoteException, TransferableMJSException;

    /**
     * Create a parallel job.
     *
     * @param jobInfo A {@link JobInfo}.
     * @param credentialsProviderLocal The credentials of the client.
     * @return A {@link Uuid}.
     * @throws RemoteException If a communication failure occurs.
     */
    Uuid createParallelJob(JobInfo jobInfo, CredentialProviderLocal credentialsProviderLocal) throws RemoteException, TransferableMJSException;

    /**
     * Create a MATLAB pool job.
     *
     * @param jobInfo A {@link JobInfo}.
     * @param credentialsProviderLocal The credentials of the client.
     * @param poolConfig The pool configuration.
     * @param poolJobData The pool job data.
     * @return A {@link Uuid}.
     * @throws RemoteException If a communication failure occurs.
     */
    Uuid createMatlabPoolJob(JobInfo jobInfo, CredentialProviderLocal credentialsProviderLocal, byte[] poolConfig, byte[] poolJobData) throws RemoteException, TransferableMJSException;

    /**
     * Create a concurrent job.
     *
     * @param jobInfo A {@link JobInfo}.
     * @param credentialsProviderLocal The credentials of the client.
     * @return A {@link Uuid}.
     * @throws RemoteException If a communication failure occurs.
     */
    Uuid createConcurrentJob(JobInfo jobInfo, CredentialProviderLocal credentialsProviderLocal) throws RemoteException, TransferableMJSException;

    /**
     * Method used by the client to test whether the client and service are communicating
     * properly.
     *
     * @param commInfo contains test parameters.
     * @throws RemoteException If a communications failure occurs.
     */
    void testCommunicationWithClient(CommTestInfo commInfo) throws RemoteException, TransferableMJSException;

    /**
     * Update the storage credentials.
     *
     * @param credUserId The user whose credentials are updated.
     * @param credentialProviderLocal The credentials of the client.
     * @throws RemoteException If there is an RMI communication failure.
     */
    void updateStorageCredentials(UserIdentity credUserId, CredentialProviderLocal credentialProviderLocal)
        throws RemoteException, TransferableMJSException;

    /**
     * Change the storage for this jobmanager.
     *
     * @param newStorage The new storage
     * @throws RemoteException If there is an RMI communication failure.
     */
    void changeStorage(StorageFactory newStorage) throws RemoteException, TransferableMJSException;


    /**
     * Get all the cluster logs and stream them back to the client.
     *
     * @param os The stream to stream the logs into.
     * @param credentialsProviderLocal The credentials of the client.
     * @throws RemoteException If there is an RMI communication failure.
     */
    void getClusterLogs(OutputStream os, CredentialProviderLocal credentialsProviderLocal) throws RemoteException, TransferableMJSException;


    /**
     * Set the logging threshold for the cluster logs
     *
     * @param logLevel  The level at which we want to log
     * @param credentialsProviderLocal The credentials of the client.
     * @throws RemoteException If there is an RMI communication failure.
     */
    void setClusterLogLevel(int logLevel, CredentialProviderLocal credentialsProviderLocal) throws RemoteException, TransferableMJSException;

    /**
     * Check a set of credentials, comparing it against the owner of the jobmanager
     *
     * @param credUserId  The details of the user to check
     * @param clientCPL  The credentials of the client
     */
    void checkCredentialsUserOnly(UserIdentity credUserId, CredentialProviderLocal clientCPL) throws RemoteException, TransferableMJSException;
}
