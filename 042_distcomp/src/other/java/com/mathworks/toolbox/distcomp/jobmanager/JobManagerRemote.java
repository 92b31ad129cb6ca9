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
 * JobManagerRemote is a remote interface to a job
 * manager
 */
public interface JobManagerRemote extends JobManager,
                                          DistcompServiceRemote,
                                          PasswordHandlerRemote {

    /**
     * Create an Independent Job
     * @param aJobInfo
     * @param aLocalCredentialProvider
     * @return UUID
     * @throws RemoteException
     * @throws MJSException
     */
    public Uuid createJob(JobInfo aJobInfo,
                          CredentialProviderLocal aLocalCredentialProvider
    ) throws RemoteException, MJSException;
    /**
     * Create a Parallel Job
     * @param aJobInfo
     * @param aLocalCredentialProvider
     * @return UUID
     * @throws RemoteException
     * @throws MJSException
     */
    public Uuid createParallelJob(JobInfo aJobInfo,
                                  CredentialProviderLocal aLocalCredentialProvider)
    throws RemoteException, MJSException;

    /**
     * This is the remote counterpart of the local createMatlabPoolJob. The caller's authorisation
     * comes as a CredentialProviderLocal instead of an AuthorisationContext. aPathInfo and
     * aWorkerLibData are passed through as raw byte arrays together with the job info. It returns
     * the new job's Uuid and throws RemoteException or MJSException.
     */
    public Uuid createMatlabPoolJob(JobInfo aJobInfo,
                                    CredentialProviderLocal aLocalCredentialProvider,
                                    byte [] aPathInfo,
                                    byte [] aWorkerLibData)
    throws RemoteException, MJSException;

    /**
     * @param aCommTestInfo
     * @throws RemoteException
     */
    public void testCommunicationWithClient(CommTestInfo aCommTestInfo)
        throws RemoteException;

    /**
     * Checks the credentials of the given user context.
     * @throws RemoteException
     * @throws CredentialStorageException
     * @throws AuthorisationFailedException
     */
    public void checkCredentials(String aUserContext,
                                 CredentialProviderLocal aLocalCredentialProvider)
        throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    /**
     * Returns cluster log files in a zip file to specified Output stream.
     * @param aOutputStream OutputStream
     * @param aCredentialProvider CredentialProviderLocal
     * @throws IOException
     * @throws MJSException
     *
     */
    public void getClusterLogs(OutputStream aOutputStream,
                               CredentialProviderLocal aCredentialProvider) throws IOException, MJSException;
    

    /**
     * Sets the cluster logging level.
     * @param aStringLevel int
     * @param aCredentialProvider CredentialProviderLocal
     * @throws MJSException
     * @throws RemoteException
     */
    public void setClusterLogLevel(final int aStringLevel,
                                   CredentialProviderLocal aCredentialProvider) throws RemoteException, MJSException;
    
    /**
     * Check the credentials of the given user only.
     * @param aUserIdentity UserIdentity
     * @param aLocalCredentialProvider CredentialProviderLocal
     * @throws AuthorisationFailedException
     * @throws RemoteException
     * @throws CredentialStorageException
     *
     */
    public void checkCredentialsUserOnly(final UserIdentity aUserIdentity,
                                         CredentialProviderLocal aLocalCredentialProvider)
    throws AuthorisationFailedException, RemoteException, CredentialStorageException;

}
