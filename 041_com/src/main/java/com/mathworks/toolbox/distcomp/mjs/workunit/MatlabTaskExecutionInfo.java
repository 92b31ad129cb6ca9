package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.TaskExecutionInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PreCachedJobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TestedJobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.pml.PreCachedSimultaneousTasksJobAccess;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerServiceMatlabTaskExecutionData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Execution data for one task on a worker, built only through createFromDataWrapper. The final
 * fields come from the task execution data. The volatile fields are filled by private setters
 * right after construction, so other threads see their latest values.
 */
public final class MatlabTaskExecutionInfo implements TaskExecutionInfo  {

    /** Serial version ID. */
    private static final long serialVersionUID =  2567973489640692188L;

    /** The name of this task. */
    private final String                               fTaskName;
    /** The ID of the task for which this TaskExecutionInfo data will be used. */
    private final JobAndTaskIdentifier                 fJobAndTaskID;
    /** The ML type of the job. */
    private final int                                  fJobMLType;
    /** The sequence number of the job. */
    private final long                                 fJobNum;
    /** The sequence number of the task. */
    private final long                                 fTaskNum;
    /** The ID of the task that previously ran on the indicated worker. */
    private final Uuid                                 fPreviousTaskID;
    /** A flag to indicate that the worker must restart before the next task. */
    private volatile boolean                           fRestartWorker;
    /** The number of threads for this task. */
    private final int                                  fNumThreads;
    /** Object to represent authentication tokens and hold instructions for
     * decrypting them. */
    private final TransferableCredentials              fTransferableCredentials;
    /** The salt supplied with the task execution data. */
    private final byte []                              fSalt;
    /** The MATLAB version under which this task is being executed. */
    private final String                               fMatlabRelease;
    /** The port range info needed to enable worker parallel connections. */
    private final PortSelectionInformation             fPortSelectionInformation;
    /** Whether secure communication is being used. */
    private final boolean                              fUsingSecureCommunication;

    /** A local implementation of JobAccess that caches the results of all the RMI calls that will
     * be necessary during a task's execution. */
    private final PreCachedJobAccess                   fPreCachedJobAccess;
    /** A local implementation of SimultaneousTasksJobAccess that caches the results of all the RMI calls that will
     * be necessary during a task's execution. */
    private final PreCachedSimultaneousTasksJobAccess  fPreCachedSimultaneousTasksJobAccess;
    /** A local implementation of TaskAccess that caches the results of all the RMI calls that will
     * be necessary during a task's execution. */
    private final PreCachedTaskAccess                  fPreCachedTaskAccess;

    /* These fields are set after construction from the data wrapper. */

    /** The JobManager to which this task belongs. */
    private volatile JobManagerLocal                   fJobManager;
    /** Whether the job-level initialization tasks should be executed before the indicated task. */
    private volatile boolean                           fPerformJobInit;
    /** An object that contains authentication tokens for the user, encrypted with a secure
     * key. */
    private volatile EncryptedUserCredentials          fSerializedCredentials;
    /** Whether user initialization should be executed before the indicated task. */
    private volatile boolean                           fPerformUserInit;
    /** The file-dependency directory for this task. */
    private volatile String fFileDependencyDir;
    /** The persistent storage directory for this worker. */
    private volatile String fWorkerDir;

    /**
     * Private so that every instance passes through createFromDataWrapper, which also sets the
     * post-construction fields and the worker.
     */
    private MatlabTaskExecutionInfo( final String name,
                             final JobAndTaskIdentifier jobAndTaskID,
                             final int jobMLType,
                             final long jobNum,
                             final long taskNum,
                             final Uuid previousTaskID,
                             final boolean restartWorker,
                             final int numThreads,
                             final TransferableCredentials transferableCredentials,
                             final byte[] salt,
                             final String matlabRelease,
                             final PortSelectionInformation portSelectionInformation,
                             final boolean usingSecureCommunication,
                             final PreCachedJobAccess preCachedJobAccess,
                             final PreCachedSimultaneousTasksJobAccess preCachedSimultaneousTasksJobAccess,
                             final PreCachedTaskAccess preCachedTaskAccess )
    {
        fTaskName            = name;
        fJobAndTaskID        = jobAndTaskID;
        fJobMLType           = jobMLType;
        fJobNum              = jobNum;
        fTaskNum             = taskNum;
        fPreviousTaskID      = previousTaskID;
        fRestartWorker       = restartWorker;
        fNumThreads          = numThreads;
        fTransferableCredentials = transferableCredentials;
        fSalt                = salt;
        fMatlabRelease       = matlabRelease;
        fPortSelectionInformation = portSelectionInformation;
        fUsingSecureCommunication = usingSecureCommunication;
        fPreCachedJobAccess                   = preCachedJobAccess;
        fPreCachedSimultaneousTasksJobAccess  = preCachedSimultaneousTasksJobAccess;
        fPreCachedTaskAccess                  = preCachedTaskAccess;
    }

    /**
     * Get the jobAndTaskID for this task.
     *
     * @return the job and task identifier for this task.
     */
    public JobAndTaskIdentifier getJobAndTaskID() {
        return fJobAndTaskID;
    }

    /**
     * Get the ML type of the job.
     *
     * @return the ML type of the job.
     */
    public int getJobMLType()
    {
        return fJobMLType;
    }

    /**
     * Get the port selection info for this job.
     *
     * @return the port selection info for this job.
     */
    public PortSelectionInformation getPortSelectionInformation() {
        return fPortSelectionInformation;
    }

    /**
     * Get the ID of the task that previously ran on the worker that this TaskExecutionInfo
     * data will be used on. This will be null if there is no previous task.
     *
     * @return An Uuid identifying the previous task on the indicated worker.
     */
    public Uuid getPreviousTaskID() {
        return fPreviousTaskID;
    }

    /**
     * Get the worker that this task is assigned to.
     *
     * @return the worker assigned to this task.
     */
    public Worker getWorker() {
        // This works only because createFromDataWrapper sets the worker on the pre-cached task
        // access; that access is the only place the worker is kept.
        return fPreCachedTaskAccess.getWorker();
    }

    private void setFileDependencyDir( final String dir )
    {
        fFileDependencyDir = dir;
    }

    private void setWorkerDir( final String dir )
    {
        fWorkerDir = dir;
    }

    private void setJobManager( final JobManagerLocal manager )
    {
        fJobManager = manager;
    }

    private void setPerformJobInit( final boolean performInit )
    {
        fPerformJobInit = performInit;
    }

    public boolean getPerformJobInit()
    {
        return fPerformJobInit;
    }

    private void setSerializedCredentials( final EncryptedUserCredentials credentials )
    {
        fSerializedCredentials = credentials;
    }

    public EncryptedUserCredentials getSerializedCredentials()
    {
        return fSerializedCredentials;
    }

    private void setPerformUserInit( final boolean performInit )
    {
        fPerformUserInit = performInit;
    }

    public boolean getPerformUserInit()
    {
        return fPerformUserInit;
    }

    /**
     * Get a proxy JobManager object backed by the pre-cached job and task accesses.
     */
    public JobManagerLocal getJobManager() throws MJSException, RemoteException {
        // Each call re-points the pre-cached accesses at the job manager's live accesses before
        // wrapping them. fJobManager must already be set, or this throws a NullPointerException.
        // With simultaneous-tasks data, fPreCachedJobAccess and
        // fPreCachedSimultaneousTasksJobAccess are the same instance, so both of its underlying
        // accesses are set here.
        fPreCachedJobAccess.setUnderlyingJobAccess( fJobManager.getJobAccess() );
        fPreCachedTaskAccess.setUnderlyingTaskAccess( fJobManager.getTaskAccess() );
        SimultaneousTasksJobAccessLocal spmdJobAccess = fJobManager.getSimultaneousTasksJobAccess();
        // Without simultaneous-tasks data, the job manager's own simultaneous-tasks access is
        // passed on as it is, with no cache in front of it.
        if ( fPreCachedSimultaneousTasksJobAccess != null ) {
            fPreCachedSimultaneousTasksJobAccess.setUnderlyingSimultaneousTasksJobAccess( spmdJobAccess );
            spmdJobAccess = fPreCachedSimultaneousTasksJobAccess;
        }
        // A new PreCachedJobManager is built on every call, but all of them share the same
        // pre-cached access objects.
        return TestedJobManagerProxy.createSuccess( new PreCachedJobManager( fJobManager, fPreCachedJobAccess, spmdJobAccess, fPreCachedTaskAccess, fUsingSecureCommunication ) );
    }

    /**
     * Creates a {@link MatlabTaskExecutionInfo} object from the given {@link WorkerServiceMatlabTaskExecutionData} object.
     *
     * @param wrapper the wrapped task execution data.
     * @return The {@link MatlabTaskExecutionInfo} that the given wrapper represents.
     */
    public static MatlabTaskExecutionInfo createFromDataWrapper(final WorkerServiceMatlabTaskExecutionData wrapper) {
        
        final MatlabTaskExecutionData taskExecutionData = wrapper.getData();
        // A missing previous task yields a null ID, which getPreviousTaskID documents as "no
        // previous task".
        final Uuid previousTaskID = taskExecutionData.getPreviousTaskIDAndNum() == null
            ? null
            : taskExecutionData.getPreviousTaskIDAndNum().getTaskID();
            
        // Created first because, when present, it already contains the job access. Reusing it
        // avoids building a second, separate PreCachedJobAccess.
        final PreCachedSimultaneousTasksJobAccess preCachedSimultaneousTasksJobAccess = createPreCachedSimultaneousTasksJobAccess( taskExecutionData );
        final PreCachedJobAccess preCachedJobAccess = preCachedSimultaneousTasksJobAccess == null
            ? createPreCachedJobAccess( taskExecutionData )
            : preCachedSimultaneousTasksJobAccess;
        final PreCachedTaskAccess preCachedTaskAccess = createPreCachedTaskAccess( taskExecutionData );
        // getWorker reads the worker back from this task access, so it must be set here.
        preCachedTaskAccess.setWorker( wrapper.getWorker() );
            
        final MatlabTaskExecutionInfo result =
            new MatlabTaskExecutionInfo( taskExecutionData.getTaskName(),
                taskExecutionData.getJobAndTaskID(),
                taskExecutionData.getJobData().getJobMLType(),
                taskExecutionData.getJobData().getNum(),
                taskExecutionData.getTaskData().getNum(),
                previousTaskID,
                wrapper.isRestartWorker(),
                taskExecutionData.getNumThreads(),
                taskExecutionData.getTransferableCredentials(),
                taskExecutionData.getSalt(),
                taskExecutionData.getMatlabRelease(),
                taskExecutionData.getPortSelectionInformation(),
                wrapper.getJobManagerInfo().isUsingSecureCommunication(),
                preCachedJobAccess,
                preCachedSimultaneousTasksJobAccess,
                preCachedTaskAccess );
        // These values come from the wrapper rather than the task data. They must be set before
        // the object is returned; getJobManager dereferences fJobManager.
        result.setJobManager( wrapper.getJobManagerLocal() );
        result.setPerformJobInit( wrapper.getPerformJobInit() );
        result.setSerializedCredentials( wrapper.getSerializedCredentials() );
        result.setPerformUserInit( wrapper.getPerformUserInit() );
        result.setFileDependencyDir( wrapper.getFileDependencyDir() );
        result.setWorkerDir( wrapper.getWorkerDir() );
        
        return result;
    }

    /**
     * Returns null for a job without simultaneous-tasks data. Callers treat null as "use the plain
     * job access".
     */
    private static PreCachedSimultaneousTasksJobAccess createPreCachedSimultaneousTasksJobAccess( final MatlabTaskExecutionData taskExecutionData ) {
        
        final MatlabTaskExecutionData.SimultaneousTasksJobData simultaneousTasksData = taskExecutionData.getSimultaneousTasksJobData();
        if ( simultaneousTasksData == null ) {
            return null;
        }
        return new PreCachedSimultaneousTasksJobAccess(
            createPreCachedJobAccess( taskExecutionData ),
            simultaneousTasksData.getNumLabs(),
            simultaneousTasksData.getSpmdEnabled(),
            simultaneousTasksData.getLeadingTaskID(),
            simultaneousTasksData.getLeadingTaskNum(),
            simultaneousTasksData.getApiTag(),
            simultaneousTasksData.isAutoAddClientPath(),
            simultaneousTasksData.getEnvironmentVariableNames(),
            simultaneousTasksData.getTasks() );
    }

    private static PreCachedJobAccess createPreCachedJobAccess( final MatlabTaskExecutionData taskExecutionData ) {
        final MatlabTaskExecutionData.JobData jobData = taskExecutionData.getJobData();
        return new PreCachedJobAccess( jobData.getID(),
            jobData.getNum(),
            jobData.getNumThreads(),
            jobData.getProductList(),
            jobData.getPathList(),
            jobData.getNumPathsToAppend(),
            jobData.getMatlabDrivePathMaps(),
            jobData.getFileDepPathList(),
            jobData.getAutoAttachedFileList(),
            jobData.getAttachedFilePaths(),
            jobData.getFileDepData(),
            jobData.getMatlabExecutionMode(),
            jobData.getMatlabRelease() );
    }

    private static PreCachedTaskAccess createPreCachedTaskAccess( final MatlabTaskExecutionData taskExecutionData ) {
        final MatlabTaskExecutionData.TaskData taskData = taskExecutionData.getTaskData();
        return new PreCachedTaskAccess( taskData.getID(),
            taskData.getNum(),
            taskData.isCaptureCommandWindowOutput(),
            taskData.getMLFunction(),
            taskData.getNumOutArgs(),
            taskData.getInputData() );
    }

    @Override
    public String toString() {
        // Only the task name is shown, so log output omits job and task IDs.
        return fTaskName;
    }
}
