package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pml.MatlabPoolJobImpl;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessImpl;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessProxy;
import com.mathworks.toolbox.distcomp.pml.ParallelJobImpl;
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
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.JobInfoForCreation;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.id.Uuid;

/**
 * Top level class representing one job manager.
 * It implements the JobManagerRemote interface.
 * 
 */
public class JobManagerImpl extends DistcompServiceImpl implements
		JobManagerRemote {
	private static final String JMCONFIG = "com.mathworks.toolbox.distcomp.jobmanager";
    public static final int NUM_WORK_UNITS_PER_CALLER = 4;
    private long fMinTransferUsingDataStore;
    private JobManagerProxy fJobManagerProxy;
    private JobAccessImpl fJobAccess;
    private ParallelJobAccessImpl fParallelJobAccess;
    private TaskAccessImpl fTaskAccess;
    private JobManagerStorage fStorage;
    private DataStorage fDataStorage;
    private CredentialStorage fCredentialStorage;
    private AuthorisationModule fAuthorisationModule;

    //So that we can ensure that only one thread is updating queue numbers at
    //a time
    private Object fPromoteDemoteLock = new Object();

    /**
     * Create an instance of JobManagerImpl.
     * 
     * @param id
     *            activation ID
     * @param data
     *            marshalled object used to obtain the location of a config file
     * @throws DistcompException
     */
    public JobManagerImpl(ActivationID id, MarshalledObject data)
            throws DistcompException {
        super(id, data, JMCONFIG);
        // This runs before createJobManagerProxy, which wraps the stub returned by getStub().
        exportDistcompService();
        int maxNumberOfCallers = getPersistentConfiguration()
                .getMaxNumberOfCallers();

        // Size threshold above which work units go through the data store. The heap limit is split
        // across each caller's work units: a limit of 1,000,000,000 with 10 callers gives
        // 1,000,000,000 / 4 / 10 = 25,000,000. Integer division rounds down, and a caller count of
        // zero throws ArithmeticException. It must be set before createJobManagerProxy and
        // initAccessObjects, which both take it.
        fMinTransferUsingDataStore = getPersistentConfiguration()
                .getMaxJobManagerHeapMemory()
                / NUM_WORK_UNITS_PER_CALLER
                / maxNumberOfCallers;

        // Storage comes first: initSecurity needs fCredentialStorage, and the timeout checker, job
        // counter and access objects all read fStorage.
        initStorage(maxNumberOfCallers);
        // This must precede createJobManagerProxy, which dereferences getAuthorisationModule() and
        // so needs the module set.
        initSecurity(fCredentialStorage);
        createJobManagerProxy();

        // Start the work unit timeout checker
        WorkUnitTimeoutChecker.init(fStorage);
        // The counts are seeded from storage, so jobs already persisted as queued or running are
        // counted from the start.
        initJobCounter();
        // This needs fJobManagerProxy, so it follows createJobManagerProxy.
        initAccessObjects();
        initJobAndTaskRunner();
        // Registration is last, so lookup services advertise the proxy only once storage,
        // counters, access objects and the worker pool are in place.
        registerWithLookupServices(fJobManagerProxy);
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started JM");
    }

    /**
     * Shut down job manager.
     */
    public void dispose() {
        // This closes the shared DatabaseStorage, which also backs fDataStorage and
        // fCredentialStorage.
        fStorage.close();
    }

    public String getComputerMLType() {
        return com.mathworks.toolbox.distcomp.worker.WorkerImpl.COMPUTERMLTYPE;
    }

    /**
     * Creates a proxy for the job manager.
     * 
     * @throws DistcompException
     *             , if proxy creation fails.
     */
    private void createJobManagerProxy() throws DistcompException {
        try {
            // Name, host and persistent session ID are joined by underscores. A name jm1 on host
            // node4 gives jm1_node4_ followed by the session ID.
            final String proxyName = getName() + '_' + getHostName() + '_'
                    + getPersistentSessionID();
            fJobManagerProxy = new JobManagerProxy((JobManagerRemote) getStub(),
                    fUuid, fMinTransferUsingDataStore, getAllHostAddresses(),
                    getHostName(), getName(), getLookupURL(), proxyName,
                    getAuthorisationModule().getRemoteAuthorisationModule(),
                    getCryptoModule().getEncryptor());
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new DistcompException(new ProxyCreationException(
                    "Unable to serialize the job manager proxy", e));
        } catch (IOException e) {
            throw new DistcompException(new ProxyCreationException(
                    "Unable to create a proxy to the job manager", e));
        }
    }

    /**
     * Initializes classes related to job and task running.
     * 
     * @throws DistcompException
     *             , if worker pool initialization fails.
     */
    private void initJobAndTaskRunner() throws DistcompException {
        long workerStartTimeoutMillis = getPersistentConfiguration()
                .getWorkerStartTimeoutMillis();
        long workerRenewalIntervalMillis = getPersistentConfiguration()
                .getWorkerRenewalIntervalMillis();

        // Tasks whose worker is still initializing
        Uuid[] taskIDs = fStorage
                .readTasksByState(2);

        try {
            WorkerPool.create(workerStartTimeoutMillis,
                    workerRenewalIntervalMillis, fStorage, taskIDs,
                    this.fUnitTesting);
        } catch (ExportException e) {
            throw new DistcompException(new ServiceExportException(
                    "Unable to export a Worker Pool", e));
        }

        // JobRunner keeps this manager; resumeQueue later reaches the runner through
        // JobRunner.instance().
        JobRunner.init(this, fStorage);

        TaskDispatcherForJobs.init(fStorage, getAuthorisationModule());
        TaskDispatcherForParallelJobs.init(fStorage, getAuthorisationModule());
    }

    /**
     * Initializes the storage.
     * 
     * @param maxNumberOfCallers
     * @throws DistcompException
     *             , if database initialization fails.
     */
    private void initStorage(int maxNumberOfCallers) throws DistcompException {
        // Four connections per caller, so 8 callers give 32 connections.
        final int dbConnections = 4 * maxNumberOfCallers;
        final String databaseToUse = getPersistentConfiguration()
                .getDatabaseToUse();
        final String persistenceDirectory = getPersistentConfiguration()
                .getPersistenceDirectory();
        final String tableName = "TaskStoreTable";
        DatabaseStorage database;
        try {
            database = DatabaseFactory.getDatabase(databaseToUse,
                    persistenceDirectory, tableName, dbConnections);
        } catch (DatabaseInitException e) {
            throw new DistcompException(e);
        }
        // One DatabaseStorage object serves as job, data and credential storage, so closing
        // fStorage closes it for all three.
        fStorage = database;
        fDataStorage = database;
        fCredentialStorage = database;
    }

    /**
     * Initializes the AuthorisationModule using the given CredentialStorage.
     * 
     * @param storage
     */
    private void initSecurity(CredentialStorage storage) {
        fAuthorisationModule = SecurityModuleProvider
                .createAuthorisationModule(getSecurityLevel(),
                        getCryptoModule(), getTrustModule(), storage);
    }

    /**
     * Gets the AuthorisationModule.
     * 
     * @return AuthorisationModule object.
     */
    private AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }

    /**
     * Initializes the JobCounter on startup, with the number of queued and
     * running jobs in the database.
     */
    private void initJobCounter() {
        // State 1 is the queued state, as in retrieveQueuedJob. Counts are added to whatever the
        // static JobCounter totals already hold.
        int numQueuedJobs = fStorage.readJobsByState(
                1).length;
        JobCounter.instance().incQueuedJobs(numQueuedJobs);

        Uuid[] jobIDs = fStorage.readJobsByState(2);
        int runningJobs = 0;
        for (int i = 0; i < jobIDs.length; i++) {
            // A job read in state 2 counts as running only if it has at least one task before
            // state 3. Three such jobs with 2, 0 and 5 of those tasks add 2.
            int numRunningTasks =
                fStorage.countTasksByJobIDAndBeforeState(jobIDs[i],
                        3);
            if (numRunningTasks > 0)
                runningJobs++;
        }
        JobCounter.instance().incRunningJobs(runningJobs);
    }

    /**
     * Initializes the access objects.
     * 
     * @throws DistcompException
     *             , if proxy could not be created.
     */
    private void initAccessObjects() throws DistcompException {
        final String persistenceDirectory = getPersistentConfiguration()
                .getPersistenceDirectory();
        int maxConcurrentResultSubmissions = getPersistentConfiguration()
            .getMaxConcurrentResultSubmissions();

        try {
            fJobAccess = new JobAccessImpl(fMinTransferUsingDataStore, fStorage,
                    fDataStorage, persistenceDirectory, fJobManagerProxy,
                    getAuthorisationModule());
            fParallelJobAccess = new ParallelJobAccessImpl(fMinTransferUsingDataStore, fStorage,
                    fDataStorage, persistenceDirectory, fJobManagerProxy,
                    getAuthorisationModule());
            fTaskAccess = new TaskAccessImpl(fMinTransferUsingDataStore, fStorage,
                    fDataStorage, persistenceDirectory, fJobManagerProxy,
                    getAuthorisationModule(), maxConcurrentResultSubmissions);
        } catch (ExportException e) {
            throw new DistcompException(new ServiceExportException(
                    "Unable to export proxies to the access objects on the job manager"
                            , e));
        } catch (DistcompProxy.SerializeProxyException e) {
			throw new DistcompException(
					new ProxyCreationException(
							"Unable to serialize the job manager proxy", e));
		}
    }

    /**
     * Gets the host names and names of all of the workers that this job
     * manager is aware of.
     * 
     * @return host names in the first row, worker names in the second row
     * 
     * @throws RemoteException
     */
    private String[][] getAllWorkerHostsAndNames() throws RemoteException {
        final Worker[] workers = WorkerPool.instance()
                .getAllWorkersOrderedByName();
        // Row 0 holds host names and row 1 worker names, with column i describing the same worker
        // in name order. No workers gives a 2 x 0 array.
        final String[][] hostsAndNames = new String[2][workers.length];

        for (int i = 0; i < workers.length; i++) {
            hostsAndNames[0][i] = workers[i].getHostName();
            hostsAndNames[1][i] = workers[i].getName();
        }
        return hostsAndNames;
    }

    /**
     * Returns the length in bytes of a file, or the sum over everything beneath a directory,
     * recursing into subdirectories. It returns -1 only when fileOrDirectory itself is a directory
     * that cannot be listed. An unlistable subdirectory is skipped, so the total is then a partial
     * sum. A path that does not exist gives 0 from File.length().
     */
    private long getFileOrDirectorySize(final File fileOrDirectory) {
        long totalSize = 0;
        final boolean isDir = fileOrDirectory.isDirectory();
        if (isDir) {
            // Could take some time if running over a slow link
            final File[] files = fileOrDirectory.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    final long size = getFileOrDirectorySize(files[i]);
                    if (size != -1) {
                        totalSize += size;
                    }
                }
            } else {
                // listFiles() returns null when the directory cannot be read or an I/O error
                // occurs.
                return -1;
            }
        } else {
            totalSize = fileOrDirectory.length();
        }
        return totalSize;
    }

    /***********************************************************************
     * Implementation of abstract methods in DistcompServiceImpl.
     ***********************************************************************/

    /**
     * Creates a PersistentServiceConfiguration for the job manager.
     * @throws ConfigurationException, PersistenceDirException
     *
     */
    @Override
    protected PersistentServiceConfiguration createServiceConfiguration(
            Configuration jiniConfig, String osPersistenceDir)
            throws ConfigurationException, PersistenceDirException {
        return new PersistentJobManagerConfiguration(jiniConfig,
                osPersistenceDir);
    }

    /**
     * Returns the type of this service, for error messages.
     */
    @Override
    protected String serviceTypeForPrinting() {
        return "jobmanager";
    }

    /**
     * Returns the proxy for this service.
     */
    @Override
    public DistcompService getDistcompProxy() {
        return fJobManagerProxy;
    }

    /***********************************************************************
     * Implementation of methods in the JobManagerRemote interface.
     ***********************************************************************/

    /**
     * public API calls start with //---------
     */

    //----------------------------------------------------------------------

    /**
     * Put this job manager into a paused state, during which tasks will not be
     * transferred to workers.
     * 
     * @throws RemoteException
     */
    @Override
    public void pauseQueue() throws RemoteException {
        // The old state decides whether a failed save is reported. Only a change from running to
        // paused throws; if the queue was not running, the failure is dropped.
        int oldState = getPersistentConfiguration().getJobManagerState();
        try {
            getPersistentConfiguration().setJobManagerState(
                    JobManager.PAUSED_STATE);
        } catch (PersistenceDirException pde) {
            if (oldState == JobManager.RUNNING_STATE) {
                final String text = "The job manager's queue has been paused.\n"
                        + "However, the state of the queue could not be saved in the directory:\n"
                        + "\t"
                        + pde.getPersistenceDir()
                        + "\n"
                        + "on the job manager computer. Restarting the job manager may cause jobs\n"
                        + "in the queue to begin running.";
                new ErrorPrinterImpl().printError(text, pde);
                throw new DistcompException(new SavePausedStateException(text));
            }
        }
    }

    //----------------------------------------------------------------------

    /**
     * Take this job manager out of a paused state, and begin processing tasks.
     * 
     * @throws RemoteException
     */
    @Override
    public void resumeQueue() throws RemoteException {

        // Only a change from paused to running reports a failed save. Any other failure is
        // dropped, and the method goes on to run tasks.
        int oldState = getPersistentConfiguration().getJobManagerState();
        try {
            getPersistentConfiguration().setJobManagerState(
                    JobManager.RUNNING_STATE);
        } catch (PersistenceDirException pde) {
            if (oldState == JobManager.PAUSED_STATE) {
                final String text = "Jobs in the job manager's queue can begin "
                        + "running." + "\n"
                        + "However, the state of the queue could not be saved in the "
                        + "directory:" + "\n" + "\t" + pde.getPersistenceDir()
                        + "\n" + "on the job manager computer. Restarting the "
                        + "job manager may cause the" + "\n"
                        + "queue to be paused again.";
                new ErrorPrinterImpl().printError(text, pde);
                throw new DistcompException(
                        new SaveRunningStateException(text));
            }
        }

        // This is reached after a successful save or an unreported failure. When the exception
        // above is thrown, no tasks are started by this call.
        JobRunner.instance().runAvailableTasks();
    }

    //----------------------------------------------------------------------

    public Uuid createJob(final JobInfo info) throws RemoteException {
    	// info must be a JobInfoForCreation. Any other JobInfo fails with ClassCastException
    	// before a job number is taken.
    	final JobInfoForCreation jobInfo = (JobInfoForCreation) info;
        int jobMLType = jobInfo.getJobMLType();
        // The number is consumed even if creation fails below, so job numbers can have gaps.
        final long jobNum =  fStorage.nextJobNum();
        Uuid job = createJobInStorage(jobNum, jobMLType);
        try {
            fJobAccess.setWorkUnitInfo(jobInfo.getProxy(),
            		new Uuid[] { job },
            		new JobInfo[] { jobInfo });
         } catch (RemoteException re) {
        	// The storage entry is undone so that a job whose info could not be set is not left
        	// behind. The exception is rethrown unchanged.
        	fStorage.removeJob(job);
        	throw re;
         }
    	
    	PackageInfo.LOGGER.log(DistcompLevel.ONE, "job " + jobNum
                + " has been created");
    	return job;
    }

	public Uuid createParallelJob(final JobInfo info) throws RemoteException {
			final JobInfoForCreation jobInfo = (JobInfoForCreation) info;
			int jobMLType = jobInfo.getJobMLType();
			final long jobNum = fStorage.nextJobNum();
			Uuid job = createParallelJobInStorage(jobNum, jobMLType);
			try {
				fParallelJobAccess.setWorkUnitInfo(jobInfo.getProxy(),
						new Uuid[] { job }, new JobInfo[] { jobInfo });
			} catch (RemoteException re) {
				fStorage.removeJob(job);
				throw re;
			}
			// If there was an exception while trying to set the job info,
			// the job will not exist, but the jobNum will have been
			// used up.
			PackageInfo.LOGGER.log(DistcompLevel.ONE, "parallel job " + jobNum
					+ " has been created");
			return job;
	}

	public Uuid createMatlabPoolJob(final JobInfo info,
			byte[] MPDCommands, byte[] MPDFile)
			throws RemoteException {
		final JobInfoForCreation jobInfo = (JobInfoForCreation) info;
		int jobMLType = jobInfo.getJobMLType();
		final long jobNum = fStorage.nextJobNum();
		Uuid job = createMatlabPoolJobInStorage(jobNum, jobMLType, MPDCommands,
				MPDFile);
		try {
			// MatlabPool jobs use the same parallel job access object as parallel jobs.
			fParallelJobAccess.setWorkUnitInfo(jobInfo.getProxy(),
					new Uuid[] { job }, new JobInfo[] { jobInfo });
		} catch (RemoteException re) {
			fStorage.removeJob(job);
			throw re;
		}
		PackageInfo.LOGGER.log(DistcompLevel.ONE, "MatlabPool job " + jobNum
				+ " has been created");
		return job;
	}
    
    //----------------------------------------------------------------------

    /**
     * Returns identifying information for all of the jobs managed by this job
     * manager.
     * 
     * @return job identification information
     * 
     * @throws RemoteException
     */
    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException {
        return fStorage.readJobsAndTypes();
    }

    //----------------------------------------------------------------------

    /**
     * Returns identifying information for all jobs managed by this job manager
     * in the specified states.
     * 
     * @param states
     *            array of job states to return jobs for
     * 
     * @return job identification information
     * 
     * @throws RemoteException
     */
    @Override
    public JobIDAndMLType[][] getJobs(final int[] states)
            throws RemoteException {
        return getJobsFromStorage(states);
    }

    //----------------------------------------------------------------------

    /**
     * Gets the job access object for this job manager.
     * 
     * @return Job access object.
     * 
     * @throws RemoteException
     */
	public JobAccessLocal getJobAccess() throws RemoteException {
		return (JobAccessProxy) fJobAccess.getProxy();
	}

    //----------------------------------------------------------------------
	/**
	 * Gets the parallel job access object for this job manager.
	 * 
	 * @return Parallel job access object.
	 * 
	 * @throws RemoteException
	 */
	public ParallelJobAccessLocal getParallelJobAccess() throws RemoteException {
		return (ParallelJobAccessProxy) fParallelJobAccess.getProxy();
	}

	//----------------------------------------------------------------------
	
    /**
     * Gets the task access object for this job manager.
     * 
     * @return Task access object.
     * 
     * @throws RemoteException
     */
	public TaskAccessLocal getTaskAccess() throws RemoteException {
		return (TaskAccessProxy) fTaskAccess.getProxy();
	}

    //----------------------------------------------------------------------

    /**
     * Gets the current state of this job manager, which is one of
     * RUNNING_STATE, PAUSED_STATE or UNAVAILABLE_STATE.
     * 
     * @return job manager state
     * 
     * @throws RemoteException
     */
    public int getState() throws RemoteException {
        return getPersistentConfiguration().getJobManagerState();
    }

    //----------------------------------------------------------------------

    /**
     * Returns information about this service.
     * 
     * @return service information
     * 
     * @throws RemoteException
     */
    public DistcompServiceInfo getServiceInfo() throws RemoteException {
        final Worker[][] allWorkers = WorkerPool.instance()
                .getIdleAndBusyWorkers();
        final int jmState = getPersistentConfiguration().getJobManagerState();
        // Index 0 holds idle workers and index 1 busy ones. The counts are taken from these same
        // arrays, so they always match the listed workers.
        return new JobManagerServiceInfo(allWorkers[0], allWorkers[1],
                allWorkers[0].length, allWorkers[1].length, getJobs(), jmState);
    }

    //----------------------------------------------------------------------

    /**
     * Returns information about the state of the node on which this service is
     * running.
     * 
     * @return node information
     * 
     * @throws RemoteException
     */
    public NodeInfo getNodeInfo() throws RemoteException {
        // Runtime.totalMemory() is the heap currently reserved by the JVM, including free space
        // within it.
        final long usedHeapMemory = Runtime.getRuntime().totalMemory();
        final String directory = getPersistentConfiguration()
                .getPersistenceDirectory();
        // This is -1 when the persistence directory itself cannot be listed.
        final long diskSpaceUsed = getFileOrDirectorySize(new File(directory));

        final long workerRenewalInterval = getPersistentConfiguration()
                .getWorkerRenewalIntervalMillis();
        final String[][] allWorkers = getAllWorkerHostsAndNames();
        final JobManagerNodeInfo result = new JobManagerNodeInfo(usedHeapMemory,
                diskSpaceUsed, workerRenewalInterval, allWorkers[0],
                allWorkers[1]);
        // The result is also stored on the service, so each call refreshes the stored node info.
        setDistcompServiceNodeInfo(result);
        return result;
    }

    //----------------------------------------------------------------------

    /**
     * Gets the worker registration object for this job manager.
     * 
     * @return Worker registration object.
     * 
     * @throws RemoteException
     */
    public WorkerRegistration getWorkerRegistration() throws RemoteException {
        return WorkerPool.instance().getStub();
    }

    //----------------------------------------------------------------------
    
    /**
     * Gets the number of idle workers that this job manager has access to.
     * 
     * @return Number of idle workers.
     * 
     * @throws RemoteException
     */
    public int getNumIdleWorkers() throws RemoteException {
        return WorkerPool.instance().getNumIdleWorkers();
    }

    //----------------------------------------------------------------------
    
    /**
     * Gets the number of busy workers that this job manager has access to.
     * 
     * @return Number of busy workers.
     * 
     * @throws RemoteException
     */
    public int getNumBusyWorkers() throws RemoteException {
        return WorkerPool.instance().getNumBusyWorkers();
    }
    
    //----------------------------------------------------------------------
    
    /**
     * Gets the idle workers that are registered with the worker pool.
     * 
     * @return Array of idle workers.
     * 
     * @throws RemoteException
     */
    public Worker[] getIdleWorkers() throws RemoteException {
        return WorkerPool.instance().getIdleWorkers();
    }

    //----------------------------------------------------------------------
    
    /**
     * Gets the busy workers that are registered with the worker pool.
     * 
     * @return Array of busy workers.
     * 
     * @throws RemoteException
     */
    public Worker[] getBusyWorkers() throws RemoteException {
        return WorkerPool.instance().getBusyWorkers();
    }
    
    //----------------------------------------------------------------------

    /**
     * Promotes a job in the queue by swapping its queue position with the job
     * queued immediately before it. If the job is the oldest job in the queue,
     * it stays in that position.
     * 
     * @param ID
     *            job ID
     * 
     * @throws RemoteException
     */
    @Override
    public void promote(Uuid ID) throws RemoteException {
    	jobPromoteOrDemote(true /*promote*/, ID);
    }

    //----------------------------------------------------------------------

    /**
     * Demotes a job in the queue by swapping its queue position with the job
     * queued immediately after it. If the job is the newest job in the queue,
     * it stays in that position.
     * 
     * @param ID
     *            job ID
     * 
     * @throws RemoteException
     */
    @Override
    public void demote(Uuid ID) throws RemoteException {
    	jobPromoteOrDemote(false /*demote*/, ID);
    }

    //----------------------------------------------------------------------

    /**
     * Removes the specified worker from the worker pool.
     * 
     * @param ID
     *            worker ID
     * 
     * @throws RemoteException
     */
    public void removeWorker(final Uuid ID) throws RemoteException {
        WorkerPool.instance().removeWorker(ID);
    }

    //----------------------------------------------------------------------

    /**
     * Allows the client to test if the two way communication between client and
     * job manager is working OK.
     * 
     * @param testInfo
     *            the CommTestInfo used to test communication
     * 
     * @throws RemoteException
     */
    public void testTwoWayCommunication(final CommTestInfo testInfo)
            throws RemoteException {
        try {
            testInfo.testCommunication();
        } catch (RemoteException e) {
            throw new DistcompException(new CommTestException(e));
        }
    }


    //----------------------------------------------------------------------
    
    /**
     * Gets the lookup URL that the job manager is registered in.
     * @return host and port of the first lookup locator, or an empty string
     * @throws RemoteException
     */
    public String getLookupURL() throws RemoteException {
        LookupLocator[] locators = fServiceConfig.getLookupLocators();
        // No locators gives an empty string rather than null.
        if (locators == null || locators.length <= 0) {
            return "";
        }

        // Only the first locator is reported, as host:port. A locator on lookuphost at port 4160
        // gives lookuphost:4160.
        return locators[0].getHost() + ':' + locators[0].getPort();
    }

    //----------------------------------------------------------------------
    
    /**
     * Common method for promoting or demoting a job in the queue.
     * 
     * @param promote If the queue should be promoted. False implies demotion.
     * @param ID The ID of the job
     * 
     * @throws RemoteException
     */
    private void jobPromoteOrDemote(boolean promote, Uuid ID)
        throws RemoteException {
        Uuid queuedJob = null;
        // The job is read and state-checked before the lock, and again on each pass. A job that is
        // missing or not queued throws before any swap is tried.
        JobImpl job = retrieveQueuedJob(ID);
        boolean queuePositionsSwapped = false;
        
        synchronized (fPromoteDemoteLock) {
            // Each pass re-reads the job, its queue number and its current neighbour. If the swap
            // returns false, for example because the neighbour has just left the queue, the loop
            // goes round and looks up the next neighbour.
            do {
                job = retrieveQueuedJob(ID);
                final long jobQueueNum = job.getQueueNum();
                
                if (promote)
                    queuedJob = fStorage.readPreviousQueuedJob(jobQueueNum);
                else
                    queuedJob = fStorage.readNextQueuedJob(jobQueueNum);
                // No neighbour means the job is already first (promote) or last (demote), so it
                // keeps its position.
                if (queuedJob == null)
                    return;
            } while(!(queuePositionsSwapped = swapQueuePosition(job, queuedJob)));
        }
    }
    
    //----------------------------------------------------------------------
    
    /**
     * Retrieves a job from the storage whose state is 'Queued'. The method
     * throws an exception if the job is either not in the queued state, or is
     * not present in the storage.
     * 
     * @param ID
     *            The ID of the job.
     * @return The retrieved job.
     * @throws DistcompException
     */
    private JobImpl retrieveQueuedJob(Uuid ID) throws DistcompException {
        JobImpl job = null;
        try {
            // A missing job and a job in another state both surface to the caller as
            // DistcompException.
            job = (JobImpl)fStorage.readWorkUnit(ID);
            // 1 is the queued state
            if (job.getState() != 1) {
                throw new DistcompException(new WorkUnitStateException(
                        "Job is not in the queued state"));
            }
        } catch (WorkUnitNotFoundException wunfe) {
            throw new DistcompException(wunfe);
        }
        return job;
    }
    
    //----------------------------------------------------------------------
    
    /**
     * Swaps job queue positions with another job.
     * 
     * @param job
     *            The job whose queue position has to be swapped with the other.
     * @param swapJobID
     *            The job with which the queue position has to be swapped.
     * @return true, if the queue number of {@code job} has been changed. false,
     *         if the other job is not queued, or if the queue number of
     *         {@code job} cannot be changed.
     */
    private boolean swapQueuePosition(JobImpl job, Uuid swapJobID) {
        JobImpl swapJob = null;
        try {
            // The swap job may no longer be queued or may have been removed
            // from the storage.
            swapJob = retrieveQueuedJob(swapJobID);
        } catch (DistcompException e) {
            return false;
        }

        final long jobQueueNum = job.getQueueNum();
        final long swapJobQueueNum = swapJob.getQueueNum();

        try {
            // The job is moved first. If that fails, nothing has changed and false is returned.
            // With queue numbers 7 and 6, the job gets 6 and the neighbour gets 7.
            job.setQueueNum(swapJobQueueNum);
        } catch (WorkUnitStateException wuse) {
            return false;
        }
        
        try {
            swapJob.setQueueNum(jobQueueNum);
        } catch (WorkUnitStateException wuse) {
            // Ignored; the queue number of the first job has already changed.
        }
        
        // True means the job's own number changed, and the promote/demote loop stops on it.
        return true;
    }

    //----------------------------------------------------------------------

    /**
     * Creates a job in storage.
     * 
     * @param jobNum
     *            The job number for the job.
     * @return The ID of the new job.
     */
    private Uuid createJobInStorage(long jobNum, int jobMLType) {
        return fStorage.putJob(new JobImpl(jobNum, jobMLType));
    }

    //----------------------------------------------------------------------

	/**
	 * Creates a parallel job in storage.
	 * 
	 * @param jobNum
	 *            The job number for the job.
	 * @return The ID of the new job.
	 */
	private Uuid createParallelJobInStorage(long jobNum, int jobMLType) {
		return fStorage.putJob(new ParallelJobImpl(jobNum, jobMLType));
	}
	
	//----------------------------------------------------------------------	

	/**
	 * Creates a MatlabPool Job in the storage.
	 * 
	 * @param jobNum The job number for the job.
	 * @return The ID of the new job.
	 */
	private Uuid createMatlabPoolJobInStorage(long jobNum, int jobMLType, byte[] MPDCommands,
			byte[] MPDFile) {
		return fStorage.putJob(new MatlabPoolJobImpl(jobNum, jobMLType, MPDCommands,
				MPDFile));
	}
	
	//----------------------------------------------------------------------

    /**
     * Gets a list of jobs for the specified job states.
     * 
     * @param states
     *            The job states for which to get the list of jobs for.
     * @return The list of jobs for the specified job states.
     */
    private JobIDAndMLType[][] getJobsFromStorage(int[] states) {
        return fStorage.readJobsAndTypesByState(states);
    }

    //----------------------------------------------------------------------

    /**
     * Gets the PersistentJobManagerConfiguration for this distcomp
     *  service.
     */
    private PersistentJobManagerConfiguration getPersistentConfiguration() {
        return (PersistentJobManagerConfiguration)fServiceConfig;
    }

    //----------------------------------------------------------------------
    
    /**
     * Obtains the maximum JM Heap memory. For UnitTests only.
     * @return The max JM Heap memory.
     */
    public long getMaxJMHeapMemoryForUnitTests() {
        return getPersistentConfiguration().getMaxJobManagerHeapMemory();
    }

    //----------------------------------------------------------------------
    
    /**
     * Obtains the value of the minimum size of work units before they are
     * transferred using a DataStore. For UnitTests only.
     * 
     * @return The Minimum Transfer Using Data store value.
     */
    public long getMinTransferUsingDataStoreForUnitTests() {
        return fMinTransferUsingDataStore;
    }

    //----------------------------------------------------------------------

    @Override
    public void destroyForUnitTests() {
        // This resets the process-wide singletons so the next JobManagerImpl in the same JVM
        // starts them afresh. JobCounter.clear() drops only the instance, not its static counts.
        JobCounter.clear();
        JobRunner.clear();
        WorkerPool.destroy();
        TaskDispatcherForJobs.clear();
        TaskDispatcherForParallelJobs.clear();
        WorkUnitTimeoutChecker.clear();
        
        super.destroyForUnitTests();
        fStorage.close();
        getPersistentConfiguration().destroy();
    }
}
