/*
 * Runs the job manager service: it builds storage, security, the client proxy, the access objects
 * and the worker pool, then answers remote requests for jobs, workers, queue control and
 * credentials. The constructor sets everything up in a fixed order, because each step uses what
 * earlier steps built: storage feeds security, security and the optional peer session feed the
 * proxy, and the proxy feeds the access objects. Jobs are created by checking the caller's
 * credentials, writing the job to storage and handing its info to an access object, and the stored
 * job is removed if that hand-off fails. Worker and queue queries go to the process-wide
 * WorkerPool, JobRunner and JobCounter singletons, and the unit-test teardown clears them. Queue
 * order changes run under one lock, which orders promote and demote calls against each other.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pml.MatlabPoolJobImpl;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessImpl;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DatabaseFactory;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.test.CommTestException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.util.DatabaseInitException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.JobInfoForCreation;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.id.Uuid;

/**
 * Remote job manager service: DistcompServiceImpl supplies export, configuration and lookup
 * registration, and this class adds job storage, authorisation and the worker and job machinery.
 */
public class JobManagerImpl extends DistcompServiceImpl implements JobManagerRemote
{
    private static final String JMCONFIG = "com.mathworks.toolbox.distcomp.jobmanager";
    /**
     * Multiplied by the maximum number of callers to give the size argument for the database
     * factory; for example 8 callers give 4 * 8 = 32.
     */
    public static final int NUM_WORK_UNITS_PER_CALLER = 4;
    /**
     * Threshold derived once in the constructor as a quarter of the job manager heap divided by
     * the caller count. It is passed to the proxy and all three access objects, so they all share
     * the same value.
     */
    private long fMinTransferUsingDataStore;
    private JobManagerProxy fJobManagerProxy;
    private JobAccessImpl fJobAccess;
    private ParallelJobAccessImpl fParallelJobAccess;
    private TaskAccessImpl fTaskAccess;
    private JobManagerStorage fStorage;
    private DataStorage fDataStorage;
    private CredentialStorage fCredentialStorage;

    private AuthorisationModule fAuthorisationModule;

    /**
     * Only promote and demote take this lock, so other storage writers can still change queue
     * state while a swap is in progress.
     */
    private Object fPromoteDemoteLock = new Object();
    private PeerInstance fPeerInstance;
    /**
     * Stays null unless the configuration asks for server sockets across the cluster; the proxy,
     * shutdown and teardown code all check for null before using it.
     */
    private JobManagerImplPeerSession fJobManagerPeerSession = null;

    
    public JobManagerImpl(ActivationID activation, MarshalledObject data)
        throws DistcompException
    {
        // Reads the service configuration through the superclass, then exports the service before
        // any other setup. Every checked failure in the steps below is wrapped in a
        // DistcompException, so a partly built job manager never finishes construction.
        super(activation,data,JMCONFIG);
        try {
            exportDistcompService();
        } catch (NetworkConfigException jee) {
            throw new DistcompException(jee);
        } catch (ServiceExportException ee) {
            throw new DistcompException(ee);
        }

        // The peer session must start before the proxy is created, because createJobManagerProxy
        // reads its connect info.
        if (shouldStartPeerSession()) {
            try {
                initPeerSession();                
            } catch (CouldNotStartException e) {
                throw new DistcompException(e);
            } catch (IOException e) {
                throw new DistcompException(e);
            }
        }
        
        int maxNumberOfCallers = getPersistentConfiguration().getMaxNumberOfCallers();
        // Worked example: a 512 MB heap limit and 8 callers give (512 MB / 4) / 8 = 16 MB. The
        // division is integer arithmetic, so a caller count of zero throws ArithmeticException
        // here.
        fMinTransferUsingDataStore = (getPersistentConfiguration().getMaxJobManagerHeapMemory()/4)/maxNumberOfCallers;

        try {
            initStorage(maxNumberOfCallers);
        } catch (DatabaseInitException e) {
            throw new DistcompException(e);
        }

        // AFTER initStorage so that CredentialStorage available
        initSecurity(fCredentialStorage);
        
        try {
            // The proxy needs the authorisation module from initSecurity and the threshold
            // computed above, so it must be created after both.
            createJobManagerProxy();
        } catch (ProxyCreationException pce) {
            throw new DistcompException(pce);
        }
        WorkUnitTimeoutChecker.init(fStorage);
        // The job counter is seeded from storage, so it runs after initStorage and before the
        // runners start to use the counts.
        initJobCounter();

        try {
            // The access objects embed fJobManagerProxy, and the worker pool and dispatchers come
            // after them, so that nothing can run work before the access objects exist.
            initAccessObjects();
            initJobAndTaskRunner();
        } catch (ProxyCreationException pce) {
            throw new DistcompException(pce);
        } catch (ServiceExportException ee) {
            throw new DistcompException(ee);
        }

        try {
            // Registering with lookup services comes last, so clients can only discover the job
            // manager once every part above is in place.
            registerWithLookupServices(fJobManagerProxy);
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE,"Started JM");
    }
    
    private void initPeerSession() throws IOException, CouldNotStartException {
        // Two fresh random UUIDs are given to the PeerInstance on each start, so a restarted job
        // manager does not reuse the previous pair.
        UUID fromUUID = UUID.randomUUID();
        UUID toUUID = UUID.randomUUID();
        fPeerInstance = new PeerInstance(fromUUID, toUUID);

        SSLContext sslContext = createSharedSecretSSLContext();
        PackageInfo.LOGGER.info("Created shared secret SSLContext " + sslContext);
        
        // A shared-secret certificate is handed to the peer session only when the configuration
        // trusts clients; otherwise null is passed.
        Certificate serverSocketCertificate = getPersistentConfiguration().isTrustingClients() ? 
                getSharedSecretCertificate() : null;

        PackageInfo.LOGGER.info("Obtained shared secret certificate " + serverSocketCertificate);
                
        fJobManagerPeerSession = new JobManagerImplPeerSession(
                fPeerInstance,
                sslContext, 
                serverSocketCertificate);

        // Binds the peer session on this host at the configured peer-session port; the last
        // argument is passed through to start unchanged.
        fJobManagerPeerSession.start(getHostName(), getPeerSessionPort(), 10);
    }


    private boolean shouldStartPeerSession() {        
        return getPersistentConfiguration().allServerSocketsInCluster();
    }

    private int getPeerSessionPort() {
        return getPersistentConfiguration().getPeerSessionPort();
    }

    @Override
    public void prepareForShutdown() {

        // Only the storage is closed here. The worker pool, the runners and the peer session are
        // left as they are, unlike destroyForUnitTests.
        fStorage.close();
    }


    //
    // Implementation of Security Interface (JobManager)
    //

    @Override
    public void checkCredentials(String userName,CredentialProviderLocal credentialProvider)
        throws AuthorisationWrapperException
    {
        UserIdentity userID = new UserIdentity(userName);
        // An empty certificate list is passed, so the check relies on the user identity and the
        // credential provider alone.
        LinkedList certificates = new LinkedList();
        try {
            // AuthorisationFailedException is wrapped in AuthorisationWrapperException here, and
            // the same wrapping is repeated by every credential method below.
            getAuthorisationModule().checkCredentials(userID,certificates,credentialProvider);
        } catch (AuthorisationFailedException afe) {
            throw new AuthorisationWrapperException(afe);
        }
    }

    @Override
    public void checkCredentialsUserOnly(String userName,CredentialProviderLocal credentialProvider)
        throws AuthorisationWrapperException, RemoteException
    {
        UserIdentity userID = new UserIdentity(userName);
        try {
            getAuthorisationModule().checkCredentialsUserOnly(userID,credentialProvider);
        } catch (AuthorisationFailedException afe) {
            throw new AuthorisationWrapperException(afe);
        }
    }

    @Override
    public boolean userExists(UserIdentity userID)
    {
        return getAuthorisationModule().userExists(userID);
    }

    @Override
    public void addNewUser(UserIdentity userID,CredentialProviderLocal credentialProvider)
        throws AuthorisationWrapperException
    {
        try {
            getAuthorisationModule().addNewUser(userID,credentialProvider);
        } catch (AuthorisationFailedException afe) {
            throw new AuthorisationWrapperException(afe);
        }
    }

    @Override
    public void addAdminUser(CredentialProviderLocal credentialProvider)
        throws AuthorisationWrapperException
    {
        try {
            getAuthorisationModule().addAdminUser(getAdminUserIdentity(),credentialProvider);
        } catch (AuthorisationFailedException afe) {
            throw new AuthorisationWrapperException(afe);
        }
    }

    @Override
    public void changeCredentialsOfExistingUser(UserIdentity userID,
                                                CredentialProviderLocal oldCredentialProvider,
                                                CredentialProviderLocal newCredentialProvider)
        throws AuthorisationWrapperException
    {
        try {
            getAuthorisationModule().changeCredentialsOfExistingUser(userID,oldCredentialProvider,newCredentialProvider);
        } catch (AuthorisationFailedException afe) {
            throw new AuthorisationWrapperException(afe);
        }
    }

    @Override
    public void authoriseRegistration(Worker worker) throws RegistrationAuthority.RegistrationFailedException {
        // The cast assumes the registering worker is a WorkerProxy; any other Worker type fails
        // here with ClassCastException before any security check.
        WorkerProxy workerProxy = (WorkerProxy)worker;
        int workerSecurityLevel = workerProxy.getSecurityLevel();
        int clusterSecurityLevel = getSecurityLevel();

        // The worker's security level must exactly equal the cluster's level; for example a
        // level-2 worker is rejected by a level-3 cluster with a fatal registration failure.
        if (clusterSecurityLevel != workerSecurityLevel) { 
            throw new MisMatchedSecurityLevelException(workerProxy.getName(), workerSecurityLevel, clusterSecurityLevel);
        }

        // The trust check applies only when the cluster's security level means running as the
        // user; at other levels a worker with a matching level is accepted without it.
        if (SecurityModuleProvider.isRunAsUser(clusterSecurityLevel) && !(getAuthorisationModule().isTrusted(workerProxy))) {
            throw new WorkerNotTrustedException(workerProxy.getName());
        }
    }
    
    public static final class MisMatchedSecurityLevelException extends RegistrationAuthority.FatalRegistrationFailedException {

        MisMatchedSecurityLevelException(String workerName, int workerSecurityLevel, int clusterSecurityLevel) {
            super("Worker " + workerName + " "+
                    "can not register with the job manager as it has the wrong security level.\n" + 
                    "Job manager security level = " + clusterSecurityLevel + "\n" +
                    "Worker security level = " + workerSecurityLevel);
        }
    }
    
    public static final class WorkerNotTrustedException extends RegistrationAuthority.FatalRegistrationFailedException {

        WorkerNotTrustedException(String workerName) {
            super("Worker " + workerName + " is not trusted!");
        }
    }
    
    
    private AcceptInfo.ServerSocketAcceptInfo createWorkerAcceptInfo() {
        PlainSecurityDescription securityDescription = new PlainSecurityDescription();
        // Builds a template that accepts connections on any port between the configured worker
        // pool minimum and maximum, using plain security.
        AcceptInfo.ServerSocketAcceptInfo acceptInfo =
            AcceptInfo.ServerSocketAcceptInfo.createTemplate(
                    getPersistentConfiguration().getWorkerMatlabPoolMinPort(), 
                    getPersistentConfiguration().getWorkerMatlabPoolMaxPort(), 
                    securityDescription);
        return acceptInfo;
    }

    private void createJobManagerProxy()
        throws ProxyCreationException
    {
        try {
            // The identifier joins name, host name and persistent session ID with underscores; for
            // example "jm1", "hostA" and "s42" give "jm1_hostA_s42".
            String proxyIdentifier = this.getName()+"_"+this.getHostName()+"_"+this.getPersistentSessionID();
            ConnectInfo.ServerSocketConnectInfo connectInfo = null;
            AcceptInfo.ServerSocketAcceptInfo acceptInfo = null;
            // Without a peer session both infos stay null and are passed to the proxy as null.
            if (null != fJobManagerPeerSession) {
                connectInfo = fJobManagerPeerSession.getConnectInfo();
                acceptInfo = createWorkerAcceptInfo();                
            }
 
            // The proxy carries the remote stub, the shared transfer threshold, the remote
            // authorisation module and the encryptor. This is what clients receive through lookup
            // and through getDistcompProxy.
            fJobManagerProxy = 
                new JobManagerProxy((JobManagerRemote)this.getStub(),
                        fUuid,
                        fMinTransferUsingDataStore,
                        this.getAllHostAddresses(),
                        this.getHostName(),
                        this.getName(),
                        getLookupURL(),
                        proxyIdentifier,
                        getAuthorisationModule().getRemoteAuthorisationModule(),
                        getCryptoModule().getEncryptor(),
                        this.getSecurityLevel(),
                        connectInfo,
                        acceptInfo,
                        getPersistentConfiguration().useNewConnectionManagerForMatlabPoolWhenClientAccepts());                        
        } catch (DistcompProxy.SerializeProxyException spe) {
            throw new ProxyCreationException("Unable to serialize the job manager proxy",spe);
        } catch (IOException ioe) {
            throw new ProxyCreationException("Unable to create a proxy to the job manager",ioe);
        }
    }

    private void initJobAndTaskRunner()
        throws ServiceExportException
    {
        // Both intervals come from the persistent configuration and are handed straight to the
        // worker pool.
        long timeoutIntervalMillis = getPersistentConfiguration().getWorkerTimeoutIntervalMillis();
        long renewalIntervalMillis = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
        // Tasks in state 2 are handed to the worker pool on startup
        Uuid[] pendingTaskIDs = fStorage.readTasksByState(2);
        // The worker pool receives the pending task IDs at creation, so it knows of them from the
        // start; an ExportException is rethrown as ServiceExportException.
        try {
            WorkerPool.create(timeoutIntervalMillis,
                              renewalIntervalMillis,
                              fStorage,
                              pendingTaskIDs,
                              this,
                              getExporterFactory(),
                              fUnitTesting);
        }
        catch (ExportException e) {
            throw new ServiceExportException("Unable to export a Worker Pool", e);
        }

        // The job runner is initialised with this service and shared storage. Both task
        // dispatchers use the authorisation module with the non-trusting exporter factory, while
        // the worker pool uses the normal one.
        JobRunner.init(this,fStorage);
        TaskDispatcherForJobs.init(fStorage,getAuthorisationModule(), getNonTrustingExporterFactory());
        TaskDispatcherForParallelJobs.init(fStorage,getAuthorisationModule(), getNonTrustingExporterFactory());
    }

    private void initStorage(int maxNumberOfCallers)
        throws DatabaseInitException
    {
        // The database kind and the persistence directory come from configuration, and the third
        // argument is NUM_WORK_UNITS_PER_CALLER times the caller count.
        DatabaseStorage database = DatabaseFactory.
            getDatabase(getPersistentConfiguration().getDatabaseToUse(),
                        getPersistentConfiguration().getPersistenceDirectory(),
                        NUM_WORK_UNITS_PER_CALLER * maxNumberOfCallers);
        // The database is passed in both of the initializer's roles, then the same object is
        // stored in all three storage fields, so job, data and credential storage are one
        // instance.
        database.setWorkUnitInitializer(new WorkUnitInitializer(database, database));
        fStorage = database;
        fDataStorage = database;
        fCredentialStorage = database;
    }

    private void initSecurity(CredentialStorage storage)
    {
        AuthorisationModuleConfig moduleConfig =
            new AuthorisationModuleConfig(this.getSecurityLevel(),
                                          allowGlobalPasswordlessLogon(),
                                          allowClientPasswordCache(),
                                          this.getName(),
                                          this.getHostName(),
                                          getCryptoModule(),
                                          this.getTrustModule(),
                                          storage,
                                          getAdminUserIdentity(),
                                          getAllowedUsers());
        
        // The module is built from the security level, the logon and password-cache policy, the
        // admin identity, the allowed-user list and the credential storage that initStorage
        // created.
        fAuthorisationModule = SecurityModuleProvider.createAuthorisationModule(moduleConfig);

    }
    
    private AuthorisationModule getAuthorisationModule() { 
        return fAuthorisationModule;
    }

    private void initJobCounter()
    {
        //Set the number of jobs queued based on how many job states are
        //in a queued state in storage
        int numJobsQueued = fStorage.readJobsByState(1).length;
        // Counts queued jobs by reading every job in state 1 and adding the number found to the
        // shared JobCounter.
        JobCounter.instance().incQueuedJobs(numJobsQueued);
        //Determine the number of jobs that are currently running
        Uuid[] runningJobIDs = fStorage.readJobsByState(2);
        int numJobsRunning = 0;
        // A job read in state 2 counts as running only if storage reports at least one of its
        // tasks before state 3. For example, jobs with 2, 0 and 5 such tasks give a running count
        // of 2.
        for (int i = 0; i < runningJobIDs.length; ++i) {
            if (fStorage.countTasksByJobIDAndBeforeState(runningJobIDs[i],3) > 0) {
                numJobsRunning++;
            }
        }
        //Count the number of jobs that are currently running
        JobCounter.instance().incRunningJobs(numJobsRunning);
    }

    private void initAccessObjects()
        throws ProxyCreationException, ServiceExportException
    {
        // All three access objects share the threshold, the storage, the persistence directory,
        // the proxy and the authorisation module; only the task access object also gets the limit
        // on concurrent result submissions.
        String persistenceDirectory = getPersistentConfiguration().getPersistenceDirectory();
        int maxConcurrentResultSubmissions = getPersistentConfiguration().getMaxConcurrentResultSubmissions();
        try {
            fJobAccess = new JobAccessImpl(fMinTransferUsingDataStore,
                                           fStorage,
                                           fDataStorage,
                                           persistenceDirectory,
                                           fJobManagerProxy,
                                           getAuthorisationModule(),
                                           getExporterFactory());
            fParallelJobAccess = new ParallelJobAccessImpl(fMinTransferUsingDataStore,
                                                           fStorage,
                                                           fDataStorage,
                                                           persistenceDirectory,
                                                           fJobManagerProxy,
                                                           getAuthorisationModule(),
                                                           getExporterFactory());
            fTaskAccess = new TaskAccessImpl(fMinTransferUsingDataStore,
                                             fStorage,
                                             fDataStorage,
                                             persistenceDirectory,
                                             fJobManagerProxy,
                                             getAuthorisationModule(),
                                             maxConcurrentResultSubmissions,
                                             getExporterFactory());
        } catch (ExportException e) {
            throw new ServiceExportException("Unable to export proxies to the access objects on the job manager",e);
        } catch (DistcompProxy.SerializeProxyException spe) {
            throw new ProxyCreationException("Unable to serialize the job manager proxy",spe);
        }
    }

    private String[][] getAllWorkerHostsAndNames()
        throws RemoteException
    {
        // Each worker's host and name are read through the Worker interface, which can throw
        // RemoteException, and the workers are taken in name order.
        Worker[] allWorkers = WorkerPool.instance().getAllWorkersOrderedByName();
        String[] hosts = new String[allWorkers.length];
        String[] names = new String[allWorkers.length];
        for (int wctr = 0; wctr < allWorkers.length; wctr++) {
            hosts[wctr] = allWorkers[wctr].getHostName();
            names[wctr] = allWorkers[wctr].getName();
        }
        // Returns two parallel rows, hosts in row 0 and names in row 1, so index i in both rows
        // describes the same worker.
        String[][] output = new String[2][];
        output[0] = hosts;
        output[1] = names;
        return output;
    }

    private long getFileOrDirectorySize(File file)
    {
        long retval = 0;
        // A directory's size is the sum of its children's sizes, computed recursively. A child
        // that returns -1 is skipped, so a tree with unreadable subdirectories reports the size of
        // the readable part.
        if (file.isDirectory()) {
            File[] subfiles = file.listFiles();
            if (subfiles != null) {
                for (int subfileCtr = 0; subfileCtr < subfiles.length; subfileCtr++) {
                    long subFileSize = getFileOrDirectorySize(subfiles[subfileCtr]);
                    if (subFileSize != -1) {
                        retval += subFileSize;
                    }
                }
            }
            else {
                // listFiles returned null, for example for an unreadable directory, so -1 is
                // returned. A caller at the top level can therefore receive -1 instead of a size.
                retval = -1;
            }
        }
        else {
            // Plain files use File.length, which gives 0 for a file that does not exist.
            retval = file.length();
        }
        return retval;
    }

    @Override
    protected String serviceTypeForPrinting()
    {
        return "jobmanager";
    }

    @Override
    protected PersistentServiceConfiguration createServiceConfiguration(Configuration config,String persistenceDir)
        throws ConfigurationException,PersistenceDirException
    {
        // getPersistentConfiguration relies on this factory, because it casts fServiceConfig to
        // PersistentJobManagerConfiguration.
        return new PersistentJobManagerConfiguration(config,persistenceDir);
    }

    @Override
    public DistcompService getDistcompProxy()
    {
        return fJobManagerProxy;
    }

    /**
     * getJobs()
     * Returns a list of JobIDAndMLType in the job manager.
     *
     * @return     JobIDAndMLType[]
     */
    @Override
    public JobIDAndMLType[] getJobs()
    {
        return fStorage.readJobsAndTypes();
    }

    /**
     * getJobs()
     * Returns a list of all the JobIDAndMLType in the job manager that are in the
     * specified job states.
     *
     * @param      jobStates - The job states for which jobs should be returned.
     * @return     JobIDAndMLType[][]
     */
    @Override
    public JobIDAndMLType[][] getJobs(int[] jobStates)
    {
        return getJobsFromStorage(jobStates);
    }
    
    @Override
    public JobAccessLocal getJobAccess()
    { 
        // Callers receive the exported proxy of the access object, not the implementation itself.
        return (JobAccessLocal)fJobAccess.getProxy();
    }

    @Override
    public ParallelJobAccessLocal getParallelJobAccess()
    { 
        return (ParallelJobAccessLocal)fParallelJobAccess.getProxy();
    }

    @Override
    public TaskAccessLocal getTaskAccess()
    {
        return (TaskAccessLocal)fTaskAccess.getProxy();
    }

    @Override
    public WorkerRegistration getWorkerRegistration()
    {
        WorkerRegistration returnStub = WorkerPool.instance().getStub();
        return returnStub;
    }

    @Override
    public Uuid createJob(JobInfo jobInfo,CredentialProviderLocal credentialProvider)
        throws AuthorisationWrapperException, RemoteException
    {
        // Credentials are checked before a job number is taken or anything is written, so a
        // rejected caller leaves storage unchanged.
        checkCredentials(jobInfo.getUserName(),credentialProvider);
        JobInfoForCreation jobInfoCreation = (JobInfoForCreation)jobInfo;

        int mlType = jobInfoCreation.getJobMLType();
        // The job number comes from storage before the job exists, and it is used both in the new
        // job and in the log line below.
        long jobNum = fStorage.nextJobNum();
        Uuid jobUuid = createJobInStorage(jobNum,mlType,jobInfo.getUserName());
        try {
            fJobAccess.setWorkUnitInfo(jobInfoCreation.getProxy(),
                                       new Uuid[]{ jobUuid },
                                       new JobInfo[]{ jobInfoCreation },
                                       credentialProvider);
        } catch (RemoteException re) {
            // If handing the job info to the access object fails remotely, the new job is removed
            // from storage and the same exception is rethrown, so the caller never gets the ID of
            // a half-built job.
            fStorage.removeJob(jobUuid);
            throw re;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE,"job " + jobNum + " has been created");
        return jobUuid;
    }

    @Override
    public Uuid createParallelJob(JobInfo jobInfo,CredentialProviderLocal credentialProvider)
        throws AuthorisationWrapperException, RemoteException
    {
        checkCredentials(jobInfo.getUserName(),credentialProvider);
        JobInfoForCreation jobInfoCreation = (JobInfoForCreation)jobInfo;

        int mlType = jobInfoCreation.getJobMLType();
        long jobNum = fStorage.nextJobNum();

        Uuid jobUuid = createParallelJobInStorage(jobNum,mlType,jobInfo.getUserName());
        try {
            // Parallel jobs use the parallel access object for their info, but follow the same
            // create-then-remove-on-failure pattern as createJob.
            fParallelJobAccess.setWorkUnitInfo(jobInfoCreation.getProxy(),
                                               new Uuid[]{ jobUuid },
                                               new JobInfo[]{ jobInfoCreation },
                                               credentialProvider);
        } catch (RemoteException re) {
            fStorage.removeJob(jobUuid);
            throw re;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE,"parallel job "+jobNum+" has been created");
        return jobUuid;
    }

    @Override
    public Uuid createMatlabPoolJob(JobInfo jobInfo,CredentialProviderLocal credentialProvider,byte[] callback, byte[] cancel)
        throws AuthorisationWrapperException, RemoteException
    {
        checkCredentials(jobInfo.getUserName(),credentialProvider);
        JobInfoForCreation jobInfoCreation = (JobInfoForCreation)jobInfo;

        int mlType = jobInfoCreation.getJobMLType();
        long jobNum = fStorage.nextJobNum();

        // The callback and cancel byte arrays are stored with the job as given, and the info goes
        // to the parallel access object.
        Uuid jobUuid = createMatlabPoolJobInStorage(jobNum,mlType,jobInfo.getUserName(),callback,cancel);
        try {
            fParallelJobAccess.setWorkUnitInfo(jobInfoCreation.getProxy(),
                                               new Uuid[]{ jobUuid },
                                               new JobInfo[]{ jobInfoCreation },
                                               credentialProvider);
        } catch (RemoteException re) {
            fStorage.removeJob(jobUuid);
            throw re;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE,"MatlabPool job "+jobNum+" has been created");
        return jobUuid;
    }

    @Override
    public DistcompServiceInfo getServiceInfo()
    {
        // Idle and busy workers are read in one call, so the counts below are the lengths of those
        // same arrays and agree with the lists.
        Worker[][] idleAndBusyWorkers = WorkerPool.instance().getIdleAndBusyWorkers();
        int numIdleSlots = idleAndBusyWorkers[0].length;
        int numBusySlots = idleAndBusyWorkers[1].length;
        int state = getPersistentConfiguration().getJobManagerState();
        JobIDAndMLType[] jobs = getJobs();
        JobManagerServiceInfo serviceInfo = new JobManagerServiceInfo(idleAndBusyWorkers[0],
                                                                      idleAndBusyWorkers[1],
                                                                      numIdleSlots,
                                                                      numBusySlots,
                                                                      jobs,
                                                                      state);
        return serviceInfo;
    }

    @Override
    public NodeInfo getNodeInfo()
        throws RemoteException
    {
        long totalMemory = Runtime.getRuntime().totalMemory();
        String peristenceDir = getPersistentConfiguration().getPersistenceDirectory();
        // The persistence directory size can be -1 when its listing fails, and that value is
        // passed on unchanged.
        long peristenceSize = getFileOrDirectorySize(new File(peristenceDir));
        long maxTime = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
        String[][] hostsAndNames = getAllWorkerHostsAndNames();
        String[] hosts = hostsAndNames[0];
        String[] names = hostsAndNames[1];

        long maxCacheSize = fStorage.getCacheSize();
        JobManagerNodeInfo retval = new JobManagerNodeInfo(totalMemory,
                                                           peristenceSize,
                                                           maxCacheSize,
                                                           maxTime,
                                                           hosts,
                                                           names);
        // The node info is stored in the superclass before it is returned.
        setDistcompServiceNodeInfo(retval);
        return retval;
    }

    @Override
    public void pauseQueue()
        throws DistcompException
    {
        // The state is read before writing, so that a failed save can be reported only when it
        // really changes something.
        int currentState = getPersistentConfiguration().getJobManagerState();
        try {
            getPersistentConfiguration().setJobManagerState(1);
        } catch (PersistenceDirException pde) {
            // A save failure is reported only if the queue was at 0 before this call. Pausing a
            // queue already at 1 ignores the failure, and the message says the pause has taken
            // effect but was not saved.
            if (currentState == 0) {
                String errorMessage = "The job manager's queue has been paused.\n" +
                    "However, the state of the queue could not be saved in the directory:\n" +
                    "\t" + pde.getPersistenceDir() + "\n" +
                    "on the job manager computer. Restarting the job manager may cause jobs\n" +
                    "in the queue to begin running.";
                new ErrorPrinterImpl().printError(errorMessage,pde);
                throw new DistcompException(new SavePausedStateException(errorMessage));
            }
        }
    }

    @Override
    public void resumeQueue()
        throws DistcompException
    {
        int currentState = getPersistentConfiguration().getJobManagerState();
        try {
            getPersistentConfiguration().setJobManagerState(0);
        } catch (PersistenceDirException pde) {
            // This mirrors pauseQueue: the failure is raised only when the queue was at 1 before,
            // and the throw skips runAvailableTasks below.
            if (currentState == 1) {
                String errorMessage = "Jobs in the job manager's queue can begin running.\n" +
                    "However, the state of the queue could not be saved in the directory:\n" +
                    "\t" + pde.getPersistenceDir() + "\n" +
                    "on the job manager computer. Restarting the job manager may cause the\n" +
                    "queue to be paused again.";
                new ErrorPrinterImpl().printError(errorMessage,pde);
                throw new DistcompException(new SaveRunningStateException(errorMessage));
            }
        }
        // Resuming asks the job runner to start any available tasks at once instead of waiting for
        // the next event.
        JobRunner.instance().runAvailableTasks();
    }

    @Override
    public int getNumIdleWorkers()
    {
        return WorkerPool.instance().getNumIdleWorkers();
    }

    @Override
    public int getNumBusyWorkers()
    {
        return WorkerPool.instance().getNumBusyWorkers();
    }

    @Override
    public Worker[] getIdleWorkers()
    {
        return WorkerPool.instance().getIdleWorkers();
    }

    @Override
    public Worker[] getBusyWorkers()
    {
        return WorkerPool.instance().getBusyWorkers();
    }
    
    @Override
    public int getState()
    { 
        return getPersistentConfiguration().getJobManagerState();
    }

    @Override
    public boolean allowClientPasswordCache()
    {
        return getPersistentConfiguration().allowClientPasswordCache();
    }

    @Override
    public UserIdentity getAdminUserIdentity()
    {
        // A new identity is built from the configured admin user name on each call.
        return new UserIdentity(getPersistentConfiguration().getAdminUser());
    }

    private AllowedUserList getAllowedUsers() { 
        return AllowedUserList.create(getPersistentConfiguration().getAllowedUsers());
    }

    private boolean allowGlobalPasswordlessLogon()
    {
        return getPersistentConfiguration().allowGlobalPasswordlessLogon();
    }

    @Override
    public void promote(Uuid uuid)
        throws DistcompException
    {
        jobPromoteOrDemote(true,uuid);
    }

    @Override
    public void demote(Uuid uuid)
        throws DistcompException
    {
        jobPromoteOrDemote(false,uuid);
    }

    @Override
    public void testTwoWayCommunication(CommTestInfo commTestInfo)
        throws DistcompException
    {
        try {
            commTestInfo.testCommunication();
        } catch (RemoteException re) {
            throw new DistcompException(new CommTestException(re));
        }
    }

    @Override
    public String getLookupURL() { 
        LookupLocator[] lookupLocators = fServiceConfig.getLookupLocators();
        // Only the first lookup locator is used, formatted as host:port. With no locators the
        // method returns an empty string.
        if (null != lookupLocators && lookupLocators.length > 0) {
            return lookupLocators[0].getHost()+':'+lookupLocators[0].getPort();
        }
        return "";
    }

    @Override
    public void removeWorker(Uuid workerID) {
        WorkerPool.instance().removeWorker(workerID);
    }


    //
    // Helper methods for the implementation of the public methods
    //
    
    private void jobPromoteOrDemote(boolean promote,Uuid uuid)
        throws DistcompException
    {
        // This first read makes a job that is missing or not queued fail before the lock is taken;
        // the loop reads it again under the lock.
        JobImpl job = retrieveQueuedJob(uuid);
        Uuid nextUuid;
        long queueNum;
        boolean swapped = false;
        synchronized (fPromoteDemoteLock) {
            // Each pass re-reads this job, its queue number and its neighbour. A swap fails when
            // the neighbour has left the queued state, and the search is then repeated; a job that
            // is no longer queued throws. The lock only orders promote and demote calls against
            // each other.
            while (!swapped) {
                job = retrieveQueuedJob(uuid);
                queueNum = job.getQueueNum();
                if (promote) {
                    nextUuid = fStorage.readPreviousQueuedJob(queueNum);
                } else {
                    nextUuid = fStorage.readNextQueuedJob(queueNum);
                }
                if (nextUuid == null) {
                    // We cannot promote/demote, return success
                    return;
                }
                swapped = swapQueuePosition(job,nextUuid);
            }
        }
    }

    private JobImpl retrieveQueuedJob(Uuid job)
        throws DistcompException
    {
        JobImpl jobImpl;
        try {
            jobImpl = (JobImpl)fStorage.readWorkUnit(job);
        } catch (WorkUnitNotFoundException wune) {
            throw new DistcompException(wune);
        }
        // State 1 is the queued state
        if (jobImpl.getState() != 1) {
            throw new DistcompException(new WorkUnitStateException("Job is not in the queued state"));
        }
        return jobImpl;
    }

    /**
     * Returns true once the first job has taken the second job's queue number, and false when no
     * swap was made, which makes the caller search for a neighbour again.
     */
    private boolean swapQueuePosition(JobImpl firstJob,Uuid secondJob)
    {
        JobImpl firstJobImpl;
        JobImpl secondJobImpl;
        try {
            firstJobImpl = firstJob;
            // A neighbour that has been removed or has left state 1 makes retrieveQueuedJob throw,
            // which is turned into false here.
            secondJobImpl = retrieveQueuedJob(secondJob);
        } catch (DistcompException de) {
            // One of the jobs is no longer queued so we can't swap
            return false;
        }
        // Both queue numbers are captured before either is changed; the first job is updated
        // first, so a failure there leaves both jobs untouched.
        long firstQueue = firstJobImpl.getQueueNum();
        long secondQueue = secondJobImpl.getQueueNum();
        try {
            firstJobImpl.setQueueNum(secondQueue);
        } catch (WorkUnitStateException wuse) {
            // The first job has changed state so we cannot swap
            return false;
        }
        try {
            secondJobImpl.setQueueNum(firstQueue);
        } catch (WorkUnitStateException wuse) {
            // The second job has changed state but that doesn't matter
            // because it now has the correct queue number so we can
            // proceed safely
        }
        return true;
    }

    private Uuid createJobInStorage(long jobNum,int jobMLType,String userName)
    {
        JobImpl job = new JobImpl(jobNum,jobMLType,userName);
        return fStorage.putJob(job);
    }

    private Uuid createParallelJobInStorage(long jobNum,int jobMLType,String userName)
    {
        ParallelJobImpl parallelJob = new ParallelJobImpl(jobNum,jobMLType,userName);
        return fStorage.putJob(parallelJob);
    }

    private Uuid createMatlabPoolJobInStorage(long jobNum,int jobMLType,String userName,byte[] callback,byte[] cancel)
    {
        MatlabPoolJobImpl matlabPoolJob = new MatlabPoolJobImpl(jobNum,jobMLType,userName,callback,cancel);
        return fStorage.putJob(matlabPoolJob);
    }

    private JobIDAndMLType[][] getJobsFromStorage(int[] states)
    {
        return fStorage.readJobsAndTypesByState(states);
    }

    
    //
    // Implementation convenience methods
    //

    private PersistentJobManagerConfiguration getPersistentConfiguration()
    {
        // The cast holds because createServiceConfiguration always builds a
        // PersistentJobManagerConfiguration.
        return (PersistentJobManagerConfiguration)fServiceConfig;
    }


    //
    // Methods added for unit testing
    //

    public long getMaxJMHeapMemoryForUnitTests()
    {
        return getPersistentConfiguration().getMaxJobManagerHeapMemory();
    }

    public long getMinTransferUsingDataStoreForUnitTests()
    {
        return fMinTransferUsingDataStore;
    }

    @Override
    public void destroyForUnitTests()
    {
        // The process-wide singletons are cleared before the superclass teardown, so a later job
        // manager in the same JVM starts with fresh state.
        JobCounter.clear();
        JobRunner.clear();
        WorkerPool.destroy();
        TaskDispatcherForJobs.clear();
        TaskDispatcherForParallelJobs.clear();
        WorkUnitTimeoutChecker.clear();
        super.destroyForUnitTests();
        // Storage is closed after the singletons that use it are cleared; the peer session is then
        // stopped if it exists, and the configuration is destroyed last.
        fStorage.close();
        if (null != fJobManagerPeerSession) {
            fJobManagerPeerSession.stop();
        }
        fJobManagerPeerSession = null;
        getPersistentConfiguration().destroy();
    }
}
