package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import net.jini.id.Uuid;

/**
 * JobManagerLocal is a local interface to a job
 * manager
 */
public interface JobManagerLocal extends JobManager,
                                         DistcompServiceLocal,
                                         Identifiable {
    /**
     * Create an Independent Job
     * @param aDelegation
     * @param aJobInfo
     * @return UUID
     * @throws RemoteException
     * @throws MJSException
     */
    public Uuid createJob(AuthorisationContext aDelegation,
                          JobInfo aJobInfo) throws RemoteException, MJSException;
    /**
     * Create a Parallel Job
     * @param aDelegation
     * @param aJobInfo
     * @return UUID
     * @throws RemoteException
     * @throws MJSException
     */
    public Uuid createParallelJob(AuthorisationContext aDelegation,
                                  JobInfo aJobInfo) throws RemoteException, MJSException;
    /**
     * Create a job for a pool of Matlab Workers
     * @param aAuthContext
     * @param aJobInfo
     * @param aPathInfo
     * @param aWorkerLibData
     * @return UUID
     * @throws RemoteException
     * @throws MJSException
     */
    public Uuid createMatlabPoolJob(AuthorisationContext aAuthContext,
                                    JobInfo aJobInfo,
                                    byte [] aPathInfo,
                                    byte [] aWorkerLibData) throws RemoteException, MJSException;

    /**
     * Returns cluster log files in a zip file to specified Output stream.
     * @param aDelegation AuthorisationContext
     * @param aOutputStream OutputStream
     * @throws IOException
     * @throws MJSException
     *
     */
    public void getClusterLogs(AuthorisationContext aDelegation,
                               OutputStream aOutputStream) throws IOException, MJSException;

    /**
     * Sets the cluster logging level.
     * @param aDelegation AuthorisationContext
     * @param aStringLevel int
     * @throws MJSException
     * @throws RemoteException
     */
    public void setClusterLogLevel(AuthorisationContext aDelegation,
                                     final int aStringLevel) throws MJSException, RemoteException;
 /**
     * Gets the cluster logging level.
     * @throws MJSException
     * @throws RemoteException
     */
    public int getClusterLogLevel() throws MJSException, RemoteException;

    /**
     * Returns if user exists or not.
     * @param aUserIdentity UserIdentity
     * @throws RemoteException
     * @throws MJSException
     *
     */
    public boolean userExists(final UserIdentity aUserIdentity) throws RemoteException, MJSException;
    
    /**
     * Store user identity (username and password).
     * @param aDelegation AuthorisationContext
     * @param aUserIdentity UserIdentity
     * @throws RemoteException
     * @throws MJSException
     *
     */
    public void addNewUser(final AuthorisationContext aDelegation,
    		               final UserIdentity aUserIdentity) throws RemoteException, MJSException;
    
    /**
     * Add an admin user described by the given signer.
     * @param aDelegation AuthorisationContext
     * @param aUserSigner Signer
     * @throws RemoteException
     * @throws MJSException
     *
     */
    public void addAdminUser(final AuthorisationContext aDelegation, 
    		                 final SignatureModule.Signer aUserSigner) throws RemoteException, MJSException;
    
    /**
     * Check the credentials of the given user only.
     * @param aDelegation AuthorisationContext
     * @param aUserIdentity UserIdentity
     * @throws RemoteException
     * @throws MJSException
     *
     */
    public void checkCredentialsUserOnly(final AuthorisationContext aDelegation,
    		                             final UserIdentity aUserIdentity) throws RemoteException, MJSException;
    
    /**
     * Change the credentials of an existing user.
     * @param aDelegation AuthorisationContext
     * @param aUserIdentity UserIdentity
     * @throws RemoteException
     * @throws MJSException
     *
     */
    public void changeCredentialsOfExistingUser(final AuthorisationContext aDelegation,
    		                                    final UserIdentity aUserIdentity) throws RemoteException, MJSException;

    /**
     * @param aListenable
     * @param aListenerIdentifiers
     * @throws RemoteException
     * @throws MJSException
     */
    public void attachToListenableObject(DistcompListenableAccess aListenable,
                                         Uuid[] aListenerIdentifiers) throws RemoteException, MJSException;

    /**
     * @return ListenerInfo[]
     * @throws IOException
     */
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException;

    /**
     * @param aListenable
     * @param aListenerIdentifier
     * @throws RemoteException
     * @throws MJSException
     */
    public void detachFromListenableObject(DistcompListenableAccess aListenable,
                                           Uuid[] aListenerIdentifier) throws RemoteException, MJSException;

    /**
     * @param aEventAdaptor
     * @throws MJSException
     */
    public void addEventAdaptor(MatlabEventAdaptor aEventAdaptor) throws MJSException;

    /**
     * @param aEventAdaptor
     */
    public void removeEventAdaptor(MatlabEventAdaptor aEventAdaptor);

    /**
     * @return ServerSocketConnectInfo
     */
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo();

    /**
     * @return ServerSocketAcceptInfo
     */
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate();

    /**
     * Dispose of this job manager.
     */
    public void dispose();
    
    /**
     * @see JobManager
     */
    @Override
    public String[] getAllHostAddresses();
    /**
     * @see JobManager
     */
    @Override
    public String getHostName();
    /**
     * @see JobManager
     */
    @Override
    public String getComputerMLType();
    /**
     * @see JobManager
     */
    @Override
    public String getName();
    /**
     * @see JobManager
     */
    @Override
    public int getSecurityLevel();
    /**
     * @see JobManager
     */
    @Override
    public String getLookupURL();
    /**
     * @see JobManager
     */
    @Override
    public String getMatlabRoot();

    /**
     * @return the alias of the SSL certificate
     */
    public String getSSLCertificateAlias();

    /**
     * Set the SSL certificate.
     */
    public void setSSLCertificate(final Certificate aCertificate);

    /**
     * Set the SSL certificate from a file.
     */
    public void setSSLCertificate(final File aCertificateFile)
        throws CertificateException, FileNotFoundException;

    /**
     * Set the SSL certificate by alias.
     */
    public void setSSLCertificate(final String aCertificateAlias) throws CertificateException;

    /**
     * Force the use of plain RMI.
     */
    public void forceVanillaRmi(final boolean force);

    /**
     * Check whether the version of this Job Manager matches that of workers
     * @return true if version matches, false if not
     */
    public boolean checkVersion();

    /**
     * Get the JobManager version string.
     * 
     * @return version string
     */
    public String getVersionString();

    /**
     * Get the JobManager version number
     * @return version number
     */
    public int getVersionNumber();
    
    /**
     * To test the peer messaging session instantiated
     */
    public boolean testPeerSession();
    
    /**
     * @param aWorkerProxy
     * @throws RemoteException
     */
    public void testCommunicationWithWorker(WorkerProxy aWorkerProxy)
        throws RemoteException;

    /**
     * @return true if communication test is successful
     */
    public boolean testCommunication();

    /**
     * @param aCommTestInfo
     * @throws RemoteException
     */
    public void testCommunicationWithClient(CommTestInfo aCommTestInfo)
        throws RemoteException;

    /**
     * @throws RemoteException
     * @throws MJSException
     */
    public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException;

    /**
     * @return RemoteAuthorisationModule
     */
    public RemoteAuthorisationModule getRemoteAuth();

    /**
     * @return the session ID
     */
    public String getSessionID();

    /**
     * @return ExporterFactory
     */
    public ExporterFactory getCredentialProviderExporterFactory();
    
    /**
     * @return long 
     */
    public long getDataStoreMinLimit(); 
    
    /** 
     * Adding shutdown hook from currently loaded MCR.
     */
    public void addShutdownHookForCurrentMCR();
}
