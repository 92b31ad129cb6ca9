/*
 * Declares the operations that local code can call on a job manager. They cover creating four
 * kinds of job, handing out job and task access objects, reading and setting cluster logs,
 * managing users and credentials, changing storage, attaching event listeners, running
 * communication tests and reporting host, security and SSL details. Methods that create jobs or
 * change users or log settings take the caller's AuthorisationContext as their first argument,
 * while most read-only getters take none.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import net.jini.id.Uuid;

/**
 * An implementation must also meet the JobManager, DistcompServiceLocal and Identifiable
 * contracts, since this interface inherits all of their methods.
 */
public interface JobManagerLocal extends JobManager, DistcompServiceLocal, Identifiable
{
    /**
     * Each of the four create methods takes the caller's AuthorisationContext and a JobInfo and
     * returns a Uuid, reporting failure through MJSException or RemoteException.
     */
    public Uuid createJob(AuthorisationContext authContext,
                          JobInfo jobInfo) throws RemoteException, MJSException ;
    public Uuid createParallelJob(AuthorisationContext authContext,
                                  JobInfo jobInfo) throws RemoteException, MJSException ;
    /**
     * Only this create method also takes two raw byte arrays, task and midexecData, alongside the
     * JobInfo.
     */
    public Uuid createMatlabPoolJob(AuthorisationContext authContext,
                                    JobInfo jobInfo,
                                    byte[] task,
                                    byte[] midexecData) throws RemoteException, MJSException ;
    public Uuid createConcurrentJob(AuthorisationContext authContext,
                                    JobInfo jobInfo) throws RemoteException, MJSException ;
    /**
     * The three access getters return the same three types that setAccessProxies accepts.
     */
    public JobAccessLocal getJobAccess() throws RemoteException, MJSException ;
    public SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() throws RemoteException, MJSException ;
    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException ;

    /**
     * Output is written to the caller's OutputStream instead of being returned.
     */
    public void getClusterLogs(AuthorisationContext authContext,
                               OutputStream stream) throws RemoteException, MJSException ;
    /**
     * Changing the log level needs an AuthorisationContext, but reading it through
     * getClusterLogLevel does not.
     */
    public void setClusterLogLevel(AuthorisationContext authContext,
                                   int logLevel) throws MJSException, RemoteException;
    public int  getClusterLogLevel() throws MJSException, RemoteException;
    
    /**
     * Takes only the identity and no AuthorisationContext, unlike addNewUser below.
     */
    public boolean userExists(UserIdentity userIdentity) throws RemoteException, MJSException ;
    public void addNewUser(AuthorisationContext authContext,
                           UserIdentity userIdentity)
            throws RemoteException, MJSException ;
    
    /**
     * Identifies the new admin through a SignatureModule.Signer rather than a UserIdentity.
     */
    public void addAdminUser(final AuthorisationContext authContext,
                             final SignatureModule.Signer sign)
            throws RemoteException, MJSException ;
    
    public void checkCredentialsUserOnly(AuthorisationContext authContext,
                                         UserIdentity userIdentity)
            throws RemoteException, MJSException ;
    public void changeCredentialsOfExistingUser(AuthorisationContext authContext,
                                                UserIdentity userIdentity)
            throws RemoteException, MJSException ;

    /**
     * Takes bare UserCredentials with no AuthorisationContext.
     */
    public void updateStorageCredentials(UserCredentials credentials)
            throws RemoteException, MJSException ;

    public void changeStorage(final StorageFactory storageFactory) 
                                      throws RemoteException, MJSException;
    
    /**
     * Takes the same arguments as detachFromListenableObject, so one call can be undone by the
     * other with the same object and event ids.
     */
    public void attachToListenableObject(final DistcompListenableAccess listenable,
                                         final Uuid[] events) 
                                                 throws RemoteException, MJSException;
    /**
     * Declares IOException, which also covers RemoteException because RemoteException is a
     * subclass of IOException.
     */
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException, MJSException;
    public void detachFromListenableObject(final DistcompListenableAccess listenable,
                                           final Uuid[] events)
                                                throws RemoteException, MJSException;
    
    /**
     * Adding an adaptor can fail with MJSException, but removeEventAdaptor declares no checked
     * exception.
     */
    public void addEventAdaptor(final MatlabEventAdaptor matlabEventAdaptor) throws MJSException;
    public void removeEventAdaptor(final MatlabEventAdaptor matlabEventAdaptor);

    /**
     * Returns connect info for reaching the broker, while the next method returns accept info for
     * a listening socket.
     */
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo();
    public ServerSocketAcceptInfo  getWorkerAcceptInfoTemplate();
    public boolean workerProxiesPoolConnections();
    
    /**
     * Set the local {@link com.mathworks.toolbox.distcomp.mjs.peersession.PeerSessionFactory} to accept connections from the newly started MJS
     */
    public void registerWithPeerSessionFactory();
    
    public void dispose();
    
    /**
     * The client and worker tests report failure by throwing, whereas testCommunication and
     * testPeerSession return a boolean and declare no checked exception.
     */
    public void testCommunicationWithWorker(final WorkerProxy worker) 
                                                throws RemoteException, MJSException ;

    public boolean testCommunication();

    public boolean testPeerSession();
    
    public void testCommunicationWithClient(final CommTestInfo client)
                                                      throws RemoteException, MJSException ;
    
    public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException;

    public CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider() throws RemoteException;
    
    /**
     * Takes the three access objects returned by getJobAccess, getSimultaneousTasksJobAccess and
     * getTaskAccess.
     */
    public void setAccessProxies(JobAccessLocal jobAccess,
                                 SimultaneousTasksJobAccessLocal simultaneousTasksJobAccess,
                                 TaskAccessLocal taskAccess) ;
    public RemoteAuthorisationModule getRemoteAuth() ;
    
    public String                getSessionID();
    
    /**
        Return the exporter factory for credential providers published by this
        jobmanager - these are specific to the type of jobmanager.
      */
    public ExporterFactory getCredentialProviderExporterFactory() ;
    
    /**
     * The limit is a long value.
     */
    public long getDataStoreMinLimit() ;
    
    // Registers this jobmanager for shutdown cleanup within the current MCR.
    public void addShutdownHookForCurrentMCR();
    
    /**
     * Returns every host address as an array, while getHostName returns a single name.
     */
    public String[] getAllHostAddresses();
    public String   getHostName();

    public String   getComputerMLType();

    public String   getName();
    public int      getSecurityLevel();
    public String   getLookupURL();
    public String   getMatlabRoot();
    public MpiOption getMpiOption();
    
    public String   getSSLCertificateAlias();
    /**
     * Three setSSLCertificate overloads accept a Certificate, a File or a file name. The File form
     * may also throw FileNotFoundException, the name form only CertificateException, and the
     * Certificate form declares nothing.
     */
    public void     setSSLCertificate(Certificate cert);
    public void     setSSLCertificate(File certFile) throws CertificateException, FileNotFoundException;
    public void     setSSLCertificate(String certFileName) throws CertificateException;

    /**
     * Cause the proxies to use vanillaRmi for talking to the cluster.
     * @param forceVanillaRmi true if vanillaRmi is to be used.
     */
    public void     forceVanillaRmi(boolean forceVanillaRmi);
}
