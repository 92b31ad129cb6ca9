package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Defines the methods of the JobManager that are suitable for remote access.
 */
public interface JobManagerRemote extends JobManager, DistcompServiceRemote, PasswordHandlerRemote {

    /**
     * Create a job and return its ID.
     *
     * @param jobInfo The JobInfo object representing details of the job.
     * @param credProv The CredentialProviderLocal instance supplied by the client
     * @return the job ID.
     * @throws MJSException If it's not possible to create the job on the MJS.
     */
    Uuid createJob(JobInfo jobInfo, CredentialProviderLocal credProv) throws RemoteException, MJSException;

    /**
     * Creates a parallel job.
     *
     * @param jobInfo Specification of the job to create.
     * @param credProv A CredentialProviderLocal object that will provide credentials supplied by the client.
     *
     * @return the job ID.
     */
    Uuid createParallelJob(JobInfo jobInfo, CredentialProviderLocal credProv) throws RemoteException, MJSException;

    /**
     * Create a MATLAB pool job and return its ID.
     *
     * @param jobInfo Information about the new MATLAB Pool job.
     * @param clientCredentialProvider A CredentialProviderLocal object
     * supplied by the client.
     * @param sslCertificate the client public SSL certificate.
     * @param password an encrypted password, may be null.
     * @return The newly created job's ID.
     */
    Uuid createMatlabPoolJob(JobInfo jobInfo, CredentialProviderLocal clientCredentialProvider, byte[] sslCertificate, byte[] password) throws RemoteException, MJSException;

    /**
     * Create a concurrent job and return its ID.
     *
     * @param jobInfo Information about the new job to create.
     * @param clientCredentialProvider A CredentialProviderLocal object supplied by the client
     * that will provide the client credentials.
     *
     * @return the job ID.
     * @throws MJSException If it's not possible to create the job on the MJS.
     */
    Uuid createConcurrentJob(JobInfo jobInfo, CredentialProviderLocal clientCredentialProvider) throws RemoteException, MJSException;

    /**
     * Test communication from JobManager to Client
     *
     * @param testInfo Information about the callback test.
     */
    void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException;

    /**
     * Check whether these login credentials are correct.
     *
     * @param userName User name
     * @param clientCredentialProvider A CredentialProviderLocal object supplied by the client
     * that will provide the client credentials. This is required to bootstrap the
     * remote auth module, and then the JobManager's CredentialProvider can be
     * used.
     *
     * @throws AuthorisationFailedException If the credentials are not correct.
     */
    void checkCredentials(String userName, CredentialProviderLocal clientCredentialProvider) throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    /**
     * Streams the database logs.
     *
     * @param output Where to stream to.
     * @param clientCredentialProvider A CredentialProviderLocal object supplied by the client
     * that will provide the client credentials. This is required to bootstrap the
     * remote auth module, and then the JobManager's CredentialProvider can be
     * used.
     *
     * @throws IOException If the streaming fails.
     * @throws MJSException If there's a problem obtaining the logs.
     */
    void getClusterLogs(OutputStream output, CredentialProviderLocal clientCredentialProvider) throws IOException, MJSException;

    /**
     * Set the logging level for the cluster.
     *
     * @param loggingLevel logging level.
     * @param clientCredentialProvider A CredentialProviderLocal object supplied by the client
     * that will provide the client credentials. This is required to bootstrap the
     * remote auth module, and then the JobManager's CredentialProvider can be
     * used.
     */
    void setClusterLogLevel(int loggingLevel, CredentialProviderLocal clientCredentialProvider) throws RemoteException, MJSException;

    /**
     * Performs basic (user name and password) authentication, but without any authorisation
     * (i.e. does not check, for example, that the user is an administrator).
     *
     * @param testCredentials the proffered credentials.
     * @param clientCredentialProvider A CredentialProviderLocal object supplied by the client
     *
     * @throws AuthorisationFailedException If the credentials are not correct.
     */
    void checkCredentialsUserOnly(UserIdentity testCredentials, CredentialProviderLocal clientCredentialProvider) throws AuthorisationFailedException, RemoteException, CredentialStorageException;
}
