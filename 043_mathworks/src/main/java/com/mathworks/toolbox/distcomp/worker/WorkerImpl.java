/*
 * Worker service that runs tasks handed to it by a job manager, reached remotely through a
 * WorkerProxy that wraps this object's stub. Construction loads a PersistentWorkerConfiguration,
 * creates the worker directories, the proxy, a log handler and a reflectively chosen
 * TaskEvaluator, and only then starts a RegistrationMaintainer whose callbacks depend on all of
 * these. executeTask pauses registration, retires any leftover current task, records the new one
 * as current, blocks in the evaluator, then resumes registration; any failure restarts the
 * evaluator instead. The current and last job/task pair lives in the configuration, and
 * taskFinished moves current to last. The cancel/submit flag fOkayToCancelRunningTask is read and
 * written only inside methods synchronized on this object.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.logging.TaskHandler;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.test.TwoWayCommTester;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.JobMLType;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;
import com.mathworks.util.PlatformInfo;
import com.sun.jini.system.FileSystem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.util.Date;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;

/**
 * The worker service implementation that runs on the server side, i.e. in the
 * JVM where the worker service runs.
 */
public class WorkerImpl
        extends DistcompServiceImpl
        implements WorkerRemote {

    /**
     * Configuration component name; both constructors pass it to the superclass, which builds
     * fServiceConfig from it through createServiceConfiguration.
     */
    private static final String WORKERCONFIG
            = "com.mathworks.toolbox.distcomp.mlworker";

    /**
     * The worker proxy that points to this worker impl.
     */
    private WorkerProxy fWorkerProxy;

    /**
     * Maintain registration of the worker and the job manager proxy.
     */
    private RegistrationMaintainer fRegistrationMaintainer;

    /**
     * Whether the worker is shutting down.
     */
    private boolean fWorkerShuttingDown;

    /**
     * Set to true when a function evaluation is running on this worker that
     * can be aborted.
     */
    private boolean fOkayToCancelRunningTask;

    /**
     * Whether or not a parallel job has been executed on this worker.
     */
    private boolean fParallelJobWasExecuted = false;

    /**
     * Log handler attached in initTaskHandler. executeTaskInMATLAB tags it with the running task's
     * ID and debug level, taskFinished flushes and clears it, and the job manager proxy saver
     * swaps its task access whenever a new proxy is accepted.
     */
    private TaskHandler fTaskHandler;

    /**
     * Task evaluator used to run MCR tasks on this worker. Set when the worker
     * is initialized.
     */
    private TaskEvaluator fTaskEvaluator;
    
    /**
     * Assigned once by the static block below from the host platform; it is returned by
     * getComputerMLType and baked into the worker proxy.
     */
    public static String COMPUTERMLTYPE;

    static {
        if ( PlatformInfo.isLinux() ) {
            COMPUTERMLTYPE = PlatformInfo.isLinux64() ? "GLNXA64" : "GLNX86";
        }
        else if ( PlatformInfo.isWindows() ) {
            COMPUTERMLTYPE = PlatformInfo.isWindows64() ? "PCWIN64" : "PCWIN";
        }
        else if ( PlatformInfo.isIntelMac() ) {
            COMPUTERMLTYPE = PlatformInfo.isIntelMac64() ? "MACI64" : "MACI";
        }
        else if( PlatformInfo.isSolaris64() ) {
            COMPUTERMLTYPE = "SOL64";
        }
        else {
            // An exception thrown from a static initializer makes class initialization fail with
            // ExceptionInInitializerError, so WorkerImpl cannot be used at all on a platform
            // outside these four families.
            throw new RuntimeException("Unknown platform.");
        }
    }

    /**
     * Construct the worker impl.
     */
    public WorkerImpl( ActivationID id, MarshalledObject object )
        throws DistcompException
    {
        // exportDistcompService runs before initWorker, which builds the worker proxy from
        // getStub().
        super( id, object, WORKERCONFIG );
        exportDistcompService();

        try {
            // A persistence directory failure is wrapped without an added message; the private
            // constructor instead adds the failing directory to its message.
            initWorker();
        } catch (PersistenceDirException e) {
            throw new DistcompException(new PersistenceDirServiceStarterException(e));
        }
        // Must follow initWorker: the maintainer's callbacks read fTaskEvaluator and the worker
        // proxy, and it is started immediately inside initRegistrationMaintainer.
        initRegistrationMaintainer();
        registerWithLookupServices( fWorkerProxy );

        // Only this public constructor prints the startup message; the local constructor skips it.
        printWorkerStartupMessage();
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Started Worker" );
    }

    /*
     * Must call this whenever this worker is removed
     */
    public void dispose() {
        // The maintainer is stopped before the job manager is asked to drop this worker's ID. Any
        // Throwable, including a remote failure or a missing job manager proxy, is swallowed so
        // dispose never throws.
        try {
            terminateRegistrationMaintainer();
            getJobManagerProxy().removeWorker( getID() );
        } catch ( final Throwable ex ) {
            // Ignore
        }
    }

    /**
     * Used to create a worker that will run locally and connect to the JobManager directly.
     *
     * @param id The worker activation ID.
     * @param object The activation data.
     * @param jobManagerProxy The job manager proxy to use.
     * @throws DistcompException If there is an error initializing the service.
     */
    private WorkerImpl( ActivationID id, MarshalledObject object,
                        JobManagerProxy jobManagerProxy ) throws DistcompException {
        super( id, object, WORKERCONFIG );
        exportDistcompService();
        // The supplied proxy is stored before initWorker so initTaskHandler can fetch task access
        // from it and the registration maintainer starts with it as its current proxy.
        try {
            ((PersistentWorkerConfiguration)fServiceConfig).setJobManagerProxy(jobManagerProxy);
            initWorker();
        } catch (PersistenceDirException e) {
            // Unlike the public constructor, the message names the directory that could not be
            // written.
            PersistenceDirException persDirExc = e;
            throw new DistcompException(new PersistenceDirServiceStarterException("This worker " +
                    "cannot save information to the directory:\n\t"
                    + persDirExc.getPersistenceDir(), persDirExc));
        }
        initRegistrationMaintainer();
        registerWithLookupServices( fWorkerProxy );

        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Started Worker" );
    }

    /*
     * @see Worker#executeTask
     */
    public synchronized void executeTask( final JobAndTaskIdentifier taskAndJobId,
                                          final int evaluationMLType,
                                          final boolean forceJobInitialization,
                                          final int debugLevel )
            throws RemoteException {

        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Received task to execute" );
        
        // A busy or stopped evaluator causes an immediate refusal: no state changes, registration
        // is not paused, and the caller gets a DistcompException wrapping WorkerNotReadyException.
        if (fTaskEvaluator.canEvaluateTask()) {
            try {
                // Registration stays paused for the whole blocking run and is resumed on the
                // normal path only after evaluateTask returns; on failure, restartWorkerOnError
                // resumes it.
                fRegistrationMaintainer.pauseRegistration();
                executeTaskInMATLAB( fTaskEvaluator,
                                     taskAndJobId,
                                     evaluationMLType,
                                     forceJobInitialization,
                                     debugLevel );
                fRegistrationMaintainer.resumeRegistration();

            } catch ( Throwable error ) {
                // Catches every Throwable, including Errors and persistence failures, so a failed
                // run always prints, clears the current task, restarts the evaluator and resumes
                // registration before the error is rethrown to the caller wrapped in a
                // DistcompException.
                printWorkerError( error );
                restartWorkerOnError( taskAndJobId );
                throw new DistcompException( error );
            }
        } else {
            throw new DistcompException( new WorkerNotReadyException() );
        }
    }

    /*
     * @see Worker#cancelRunningTask(TaskAttemptIdentifier)
     */
    public synchronized void cancelRunningTask( TaskAttemptIdentifier taskAttemptId ) throws RemoteException {
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Received new cancellation message from job manager" );
        JobAndTaskIdentifier currentJobAndTask = getCurrentJobAndTask();
        // Both conditions are required: the attempt must equal the current task's attempt, and
        // cancellation must still be allowed, which holds from the start of executeTaskInMATLAB
        // until notifyFunctionEvaluationComplete, an earlier cancel, or an error restart clears
        // the flag. Anything else is silently ignored.
        if( taskAttemptId.equals( currentJobAndTask.getTaskAttemptIdentifier() ) &&
                fOkayToCancelRunningTask ) {
            PackageInfo.LOGGER.log( DistcompLevel.THREE, "Cancelling running task (matching task attempts)" );
            // Cleared first so a repeated cancel for the same attempt finds the flag false and
            // does nothing, and okayToSubmitResult then reports false for this task.
            fOkayToCancelRunningTask = false;
            try {
                // If recording the task as finished fails, the finally block still cancels the
                // evaluator and resumes registration before the wrapped exception escapes.
                taskFinished( currentJobAndTask );
            } catch (PersistenceDirException e) {
                throw new DistcompException(e);
            } finally {
                fTaskEvaluator.cancelTask( currentJobAndTask );
                fRegistrationMaintainer.resumeRegistration();
            }
        }
    }

    /*
     * @see Worker#getCurrentJobAndTask()
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() {
        return ((PersistentWorkerConfiguration)fServiceConfig).getCurrentJobAndTask();
    }
    
    /*
     * @see Worker#getLastJobAndTask()
     */
    public JobAndTaskIdentifier getLastJobAndTask() {
        return ((PersistentWorkerConfiguration)fServiceConfig).getLastJobAndTask();
    }

    /*
     * @see Worker#getJobManager()
     */
    public JobManager getJobManager() throws RemoteException {
        return getJobManagerProxy();
    }

    public String getComputerMLType() {
        return COMPUTERMLTYPE;
    }

    /**
     * This class has no paused path, so it reports RUNNING_STATE unconditionally; getServiceInfo
     * does the same.
     */
    public int getState() throws RemoteException {
        return Worker.RUNNING_STATE;
    }

    public DistcompServiceInfo getServiceInfo() throws RemoteException {
        // The pair comes from a single configuration call, index 0 current and index 1 last,
        // rather than from two separate getter calls.
        JobAndTaskIdentifier[] currentAndLastTask = ((PersistentWorkerConfiguration)fServiceConfig).getCurrentAndLastJobsAndTasks();
        JobAndTaskIdentifier currentJobAndTask = currentAndLastTask[0];
        JobAndTaskIdentifier lastJobAndTask    = currentAndLastTask[1];
        return new WorkerServiceInfo( currentJobAndTask,
                                      lastJobAndTask,
                                      Worker.RUNNING_STATE,
                                      getComputerMLType() );
    }

    /*
     * @see DistcompService#getNodeInfo()
     */
    public NodeInfo getNodeInfo() throws RemoteException {
        // When there is no job manager proxy, the live name and host stay empty strings; the
        // configured name and host are reported alongside so the two can be compared.
        JobManagerProxy jobManager = getJobManagerProxy();
        String jmName = "";
        String jmHost = "";
        if(jobManager!=null) {
            jmName = jobManager.getName();
            jmHost = jobManager.getHostName();
        }
        String cfgJMName = ((PersistentWorkerConfiguration)fServiceConfig).getJobManagerName();
        String cfgJMHost = ((PersistentWorkerConfiguration)fServiceConfig).getJobManagerHostName();
        boolean ping = TwoWayCommTester.testTwoWayBasicCommunication( jobManager );
        String fileDepDir = getFileDependencyDir();
        String workerDir = getWorkerDir();
        boolean jobAndTaskIDValid = getCurrentJobAndTask().areValid();
        WorkerNodeInfo nodeInfo = new WorkerNodeInfo(
                                jmName, jmHost,
                                cfgJMName, cfgJMHost,
                                fileDepDir, workerDir,
                                jobAndTaskIDValid, ping );
        // The freshly built node info is also handed to the superclass before being returned.
        setDistcompServiceNodeInfo( nodeInfo );
        return nodeInfo;
    }

    /*
     * @see DistcompService#getDistcompProxy()
     */
    public DistcompService getDistcompProxy() {
        return getWorkerProxy();
    }

    /**
     * Returns the worker proxy this worker impl points to
     */
    private WorkerProxy getWorkerProxy() {
        return fWorkerProxy;
    }

    /*
     * @see Worker#okayToSubmitResult()
     */
    public synchronized boolean okayToSubmitResult() {
        // Returns the cancellation flag itself, so it is true from the start of a run until
        // evaluation completes, the task is cancelled, or an error restart happens.
        return fOkayToCancelRunningTask;
    }
    
    @Deprecated
    void runRecoveredTask( final MCRTaskEvaluator taskEvaluator, 
                           final JobAndTaskIdentifier taskAndJobId,
                           final int evaluationMLType,
                           final int debugLevel )
            throws TaskExecutionException, PersistenceDirException {
        // Unlike executeTask, this skips the canEvaluateTask check and registration pausing, never
        // forces job initialization, and lets exceptions propagate to the caller without
        // restarting anything.
        executeTaskInMATLAB( taskEvaluator, taskAndJobId, evaluationMLType, false, debugLevel );
    }
    
    /*
     * @see Worker#notifyFunctionEvaluationComplete()
     */
    public synchronized void notifyFunctionEvaluationComplete() {
        // After this call, cancelRunningTask ignores matching attempts and okayToSubmitResult
        // returns false.
        fOkayToCancelRunningTask = false;
    }

    /*
     * @see Worker#makeJavaWorkerIdle(JobAndTaskIdentifier)
     */
    public synchronized void makeJavaWorkerIdle( final JobAndTaskIdentifier taskAndJob ) throws PersistenceDirException {
        // Completion is recorded before the evaluator is told and registration resumes. A
        // PersistenceDirException from taskFinished propagates before either of those later steps
        // runs.
        taskFinished( taskAndJob );
        fTaskEvaluator.taskFinished();
        fRegistrationMaintainer.resumeRegistration();
    }

    /*
     * @see Worker#restartWorkerOnError(JobAndTaskIdentifier)
     */
    public synchronized void restartWorkerOnError( final JobAndTaskIdentifier taskAndJob ) {
        // Persistence failures are ignored here so that the evaluator restart, which its interface
        // requires to be synchronous, and the registration resume always happen.
        fOkayToCancelRunningTask = false;
        try {
            taskFinished( taskAndJob );
        } catch ( final PersistenceDirException ignored ) {
            // Ignore
        }
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Restarting TaskEvaluator because an error occurred" );
        fTaskEvaluator.restart("Restarting because an error occurred.");
        fRegistrationMaintainer.resumeRegistration();
    }

    /*
     * @see Worker#getFileDependencyDir()
     */
    public String getFileDependencyDir() {
        return ((PersistentWorkerConfiguration)fServiceConfig).getFileDependencyDir();
    }

    /*
     * @see Worker#getWorkerDir()
     */
    public String getWorkerDir() {
        return ((PersistentWorkerConfiguration)fServiceConfig).getWorkerDir();
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.mathworks.toolbox.distcomp.service.DistcompServiceImpl#
     * createServiceConfiguration(net.jini.config.Configuration, java.lang.String)
     */
    protected PersistentServiceConfiguration createServiceConfiguration(
        final Configuration cfg, final String serviceName) throws ConfigurationException, PersistenceDirException {
        // Superclass factory hook; it is the reason fServiceConfig can be cast to
        // PersistentWorkerConfiguration throughout this class.
        return new PersistentWorkerConfiguration( cfg, serviceName );
    }


    /*
     * @see DistcompServiceImpl#serviceTypeForPrinting()
     */
    protected String serviceTypeForPrinting() {
        return "worker";
    }

    /**
     * Can return null before any job manager proxy is known; getNodeInfo and initTaskHandler check
     * for that.
     */
    private JobManagerProxy getJobManagerProxy() {
        return ((PersistentWorkerConfiguration)fServiceConfig).getJobManagerProxy();
    }

    /**
     * Order matters: directories first, then the proxy, then the log handler, and the evaluator
     * last because its constructor receives this fully prepared worker. The assert only runs when
     * assertions are enabled.
     */
    private synchronized void initWorker() throws DistcompException, PersistenceDirException {
        createDirectoriesForWorker();
        createWorkerProxy();
        initTaskHandler();
        this.fTaskEvaluator = createTaskEvaluator();
        assert fTaskEvaluator.canEvaluateTask()
               : "TaskEvaluator should be ready after construction";
        
    }
    
    private TaskEvaluator createTaskEvaluator()
        throws PersistenceDirException, DistcompException {
        
        final PersistentWorkerConfiguration cfg
                = (PersistentWorkerConfiguration) fServiceConfig;
        
        try {
            // The class named in the configuration must implement TaskEvaluator and have a public
            // constructor whose parameter types exactly match the runtime classes of this worker
            // and of the configuration, because getConstructor matches exact types.
            final String className = cfg.getTaskEvaluator();
            
            final Class<? extends TaskEvaluator> klass
                    = Class.forName(className).asSubclass(TaskEvaluator.class);
            
            final Constructor<? extends TaskEvaluator> ctor
                    = klass.getConstructor(getClass(), cfg.getClass());
            return ctor.newInstance(this, cfg);
        }
        catch (Throwable thr) {
            // Any failure, such as a missing class, a wrong type, no matching constructor, or an
            // exception inside the constructor, becomes an Error. It therefore escapes the
            // constructor's declared checked exceptions and is not caught by the
            // PersistenceDirException handlers.
            throw new TaskEvaluatorInstantationError(thr);
        }
    } // TaskEvaluator createTaskEvaluator()
    
    private static class TaskEvaluatorInstantationError extends Error {
        TaskEvaluatorInstantationError(Throwable thr) {
            super("Failed to instantiate TaskEvaluator", thr);
        }
    }
    
    private boolean isJobInitRequired( final JobAndTaskIdentifier taskAndJobId ) {
        // Compares only job IDs with the last finished task. For example, if the last task was job
        // 5 task 3, then job 5 task 4 gives false and job 6 task 1 gives true.
        return !taskAndJobId.getJobID().equals( getLastJobAndTask().getJobID() );
    }

    private synchronized void finishPreviousTask() throws PersistenceDirException {
        // Passing the current identifier makes taskFinished's ID check match, so any
        // still-recorded current task is moved to last.
        taskFinished( getCurrentJobAndTask() );
    }

    private synchronized void executeTaskInMATLAB( final TaskEvaluator taskEvaluator,
                                                   final JobAndTaskIdentifier taskAndJobId,
                                                   final int evaluationMLType,
                                                   final boolean forceJobInitialization,
                                                   final int debugLevel )
            throws TaskExecutionException, PersistenceDirException {

        // Must run before isJobInitRequired so that a leftover current task counts as the last job
        // for the comparison.
        finishPreviousTask();

        boolean jobInitialisationRequired = isJobInitRequired(taskAndJobId);
        
        ((PersistentWorkerConfiguration)fServiceConfig).setCurrentJobAndTask(taskAndJobId);
        // From here on, log records are tagged with this task's ID and debug level until
        // taskFinished clears them.
        fTaskHandler.setTaskIDAndLevel( taskAndJobId.getTaskID(), debugLevel );

        // Cancellation and result submission become allowed only after the task is recorded as
        // current, so cancelRunningTask can match it.
        fOkayToCancelRunningTask = true;

        // If we're working on a Mac with a parallel job, force init if we've previously done one.
        final boolean finalJobInitialisationRequired =
            forceJobInitialization || isMacSecondParallelJob( evaluationMLType );

        // Runs after the Mac check so the first parallel job itself does not force initialization.
        // On a Mac, the first parallel job runs with the flag false, which this call then sets;
        // the next parallel job sees true and gets forceJobInit.
        checkFirstParallelJob( evaluationMLType );

        PackageInfo.LOGGER.log( DistcompLevel.TWO, "Calling MATLAB to execute task" );

        // Blocks until the task completes. jobInitNeeded reflects a change of job ID, while
        // forceJobInit combines the caller's request with the Mac parallel rule.
        taskEvaluator.evaluateTask( getJobManagerProxy(),
                                    fWorkerProxy,
                                    taskAndJobId,
                                    evaluationMLType,
                                    jobInitialisationRequired,
                                    finalJobInitialisationRequired,
                                    PackageInfo.LOGGER,
                                    debugLevel );

    }

    private boolean isMacSecondParallelJob( final int evaluationMLType ) {
        return PlatformInfo.isMacintosh() &&
               JobMLType.isParallelType( evaluationMLType ) &&
               fParallelJobWasExecuted; 
    }

    private void checkFirstParallelJob( final int evaluationMLType ) {
        if (!fParallelJobWasExecuted ) {
            // Sticky: once a parallel job type is seen the flag stays true for this worker's
            // lifetime, and later non-parallel jobs cannot reset it.
            fParallelJobWasExecuted = JobMLType.isParallelType( evaluationMLType );
        }
    }
    
    /**
     * Uses mkdir, not mkdirs, so only the last path component is created, and its boolean result
     * is ignored. A missing parent or an existing plain file leaves no directory and raises no
     * error.
     */
    private static void createDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        if (!dirFile.isDirectory()) {
            dirFile.mkdir();
        }
    }

    private void createDirectoriesForWorker() {
        createDirectory(((PersistentWorkerConfiguration)fServiceConfig).getFileDependencyDir());
        createDirectory(((PersistentWorkerConfiguration)fServiceConfig).getWorkerDir());
    }

    /*
     * Creates a worker proxy pointing to this
     */
    private void createWorkerProxy() throws DistcompException {
        try {
            // Both failure kinds become a DistcompException wrapping ProxyCreationException; only
            // the message distinguishes a serialization failure from other I/O failures.
            fWorkerProxy = new WorkerProxy( (Worker)getStub(),
                                            fUuid,
                                            getAllHostAddresses(),
                                            getHostName(),
                                            getName(),
                                            getCryptoModule().getEncryptor(),
                                            getComputerMLType() );
        } catch ( final DistcompProxy.SerializeProxyException ex ) {
            throw new DistcompException( new ProxyCreationException( "Unable to serialize the worker proxy", ex ) );
        } catch ( final IOException ex ) {
            throw new DistcompException( new ProxyCreationException( "Unable to create a proxy to the worker", ex ) );
        }
    }

    /*
     * Starts a maintainer object that will register this worker with lookup services.
     */
    private void initRegistrationMaintainer() throws DistcompException {
        try {
            // May be null; the maintainer receives it as its starting proxy and replaces it
            // through the saver below.
            final JobManagerProxy jobManagerProxy = getJobManagerProxy();

            // Create a RegistrationMaintainer to register this worker and job manager proxy with LUS.
            final String desiredJobManagerCfgName = ((PersistentWorkerConfiguration)fServiceConfig).getJobManagerName();
            final long lusQueryIntervalMillis = ((PersistentWorkerConfiguration)fServiceConfig).getLookupServiceQueryIntervalMillis();
            final LookupLocator [] lookupLocators = fServiceConfig.getLookupLocators();

            final RegistrationMaintainer.JobManagerProxySaver jobManagerProxySaver =
                new RegistrationMaintainer.JobManagerProxySaver() {
                    // Accepts a candidate job manager only when the evaluator can reach its data
                    // store both ways. On acceptance, failures to persist the proxy or to fetch
                    // task access are ignored and true is still returned, so the handler may keep
                    // its previous task access.
                    public boolean saveJobManagerProxy( JobManagerProxy proxy) {
                        if (fTaskEvaluator.testTwoWayDataStoreCommunication(proxy)) {
                            try {
                                ((PersistentWorkerConfiguration)
                                    fServiceConfig).setJobManagerProxy(proxy);
                            } catch (final PersistenceDirException ignored) {
                                // Ignore
                            }
                            try {
                                fTaskHandler.setTaskAccess( proxy.getTaskAccess() );
                            } catch ( final java.rmi.RemoteException ignored ) {
                                // Ignore
                            }
                            return true;

                        } else {
                            PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                        "TaskEvaluator." +
                                        "testTwoWayDataStoreCommunication() failed");
                            return false;
                        }
                    }
                };

            final RegistrationMaintainer.WorkerRegistrant w = new RegistrationMaintainer.WorkerRegistrant() {

                // Reports idle when the evaluator is ready and no valid task is current; otherwise
                // it reports busy together with the current task. The int returned by the job
                // manager is widened to long.
                public long register( WorkerRegistration worker ) throws RemoteException {
                    final WorkerProxy wp = getWorkerProxy();

                    if ( shouldRegisterAsIdle() ) {
                        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Registering with job manager as idle" );
                        return (long) worker.registerAsIdle( wp );
                    }

                    PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Registering with job manager as busy" );
                    final JobAndTaskIdentifier taskAndJob = getCurrentJobAndTask();
                    return (long) worker.registerAsBusy( new WorkerTaskInfo( wp, taskAndJob ) );
                } 
            };
            
            fRegistrationMaintainer = new RegistrationMaintainer( w,
                                                                  jobManagerProxySaver,
                                                                  desiredJobManagerCfgName,
                                                                  lusQueryIntervalMillis,
                                                                  lookupLocators,
                                                                  jobManagerProxy);

            fRegistrationMaintainer.start();
        } catch ( Throwable e ) {
            // Lets any Throwable from setup escape as-is, with no DistcompException wrapper.
            throw rethrow( e );
        } 
    }

    /*
     * Rethrows the given throwable unchanged, without wrapping checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        // The cast to T is erased at run time, so a checked or unchecked Throwable leaves
        // unchanged. The caller infers T as an unchecked type, and the RuntimeException return
        // type exists only so the call site can write throw and end the path for the compiler.
        throw (T) thrown;
    }

    private boolean shouldRegisterAsIdle() {
        JobAndTaskIdentifier taskAndJob = getCurrentJobAndTask();
        // A null identifier is treated the same as an invalid one.
        return fTaskEvaluator.canEvaluateTask() && ( taskAndJob == null || !taskAndJob.areValid() );   
    }

    private static void printWorkerError( Throwable error ) {
        // Persistence failures get an explanatory message naming the directory; every other
        // Throwable is printed as-is.
        if ( error instanceof PersistenceDirException )
        {
            new ErrorPrinterImpl().printError("This worker " +
                    "was restarted because it could not save information to the directory:\n\t"
                    + ((PersistenceDirException)error).getPersistenceDir()
                    + "\nThe worker will be restarted because it cannot run tasks without accessing the directory.",
                    (Exception)error);
        } else {
            new ErrorPrinterImpl().printError( error );
        }
    }
    
    private synchronized void terminateRegistrationMaintainer() {
        fRegistrationMaintainer.terminate();
    }

    /*
     * NOTE: this function is NOT remote
     */
    private synchronized void taskFinished( final JobAndTaskIdentifier taskAndJob ) throws PersistenceDirException {
        // Nothing happens for an invalid identifier, and also when the task ID differs from the
        // current one, so stale cancels or idle notices change nothing. Only task IDs are
        // compared, not job IDs. On a match, logs are flushed and untagged, then current is
        // cleared and the old current becomes last in one configuration call.
        JobAndTaskIdentifier currentJobAndTask = getCurrentJobAndTask();

        if(!taskAndJob.areValid()) {
            return;
        }

        if ( taskAndJob.getTaskID().equals( currentJobAndTask.getTaskID() ) ) {
            fTaskHandler.flush();
            fTaskHandler.clearTaskIDAndLevel();
            try {
                ((PersistentWorkerConfiguration)fServiceConfig)
                        .setCurrentAndLastJobsAndTasks(new JobAndTaskIdentifier(), // cleared current
                               currentJobAndTask);
            } catch (final PersistenceDirException exc) {
                // The handler has already been cleared when this is printed and rethrown, so the
                // failure leaves current and last unchanged but the task's log tagging gone.
                printWorkerError(exc);
                throw exc;
            }
        }
    }

    private void printWorkerStartupMessage() {
        try {
            // A RemoteException, which can come from getName, suppresses the message entirely.
            final String workerStartedMessage =
                new Date() + " Worker started: " + getName() + '\n';
            final NativeMethods nativeMethods = new NativeMethods();
            nativeMethods.printOutput( workerStartedMessage );
        } catch ( final RemoteException ignored ) {
            // Ignore
        }
    }

    /*
     * Initialize the task handler that receives the log output of the
     * current task.
     */
    private void initTaskHandler() {
        // Task access stays null when there is no job manager proxy or the remote call fails; the
        // proxy saver supplies it later once a job manager is accepted.
        TaskAccessLocal taskAccess = null;
        JobManager jobManager = getJobManagerProxy();
        if ( jobManager != null ) {
            try {
                taskAccess = jobManager.getTaskAccess();
            } catch (final RemoteException e) {
                // Ignore
            }
        }
        fTaskHandler = new TaskHandler( taskAccess );
        // Attached to the parent logger, so records from PackageInfo.LOGGER reach it through
        // normal parent-handler propagation.
        PackageInfo.LOGGER.getParent().addHandler(fTaskHandler);
    }

    @Deprecated
    void prepareForRestart() {
        // Only stops registration; the evaluator and log handler are left untouched.
        terminateRegistrationMaintainer();
    }

    public void destroyForUnitTests() {
        // The maintainer is stopped and its thread joined before the handler and configuration are
        // torn down, so no registration callback runs against destroyed state. The directory paths
        // are read after fServiceConfig.destroy().
        terminateRegistrationMaintainer();
        try {
            fRegistrationMaintainer.join();
        } catch (final InterruptedException ignored) {
            // Ignore
        }
        if ( fTaskHandler != null ) {
            fTaskHandler.close();
            PackageInfo.LOGGER.getParent().removeHandler( fTaskHandler );
        }
        super.destroyForUnitTests();
        fServiceConfig.destroy();
        destroyDirectoryForUnitTests(((PersistentWorkerConfiguration)fServiceConfig).getFileDependencyDir());
        destroyDirectoryForUnitTests(((PersistentWorkerConfiguration)fServiceConfig).getWorkerDir());
    }
    
    private static void destroyDirectoryForUnitTests( final String persistenceDirPath ) {
        final File fileDepDir = new File( persistenceDirPath );
        // A missing directory is skipped and deletion errors are ignored, so cleanup never fails a
        // test.
        if ( fileDepDir.isDirectory() ) {
            try {
                FileSystem.destroy( fileDepDir, false );
            } catch ( final IOException ignored ) {
                // Ignore
            }
        }
    }
}
