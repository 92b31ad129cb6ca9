package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobExecutionOptions;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttempt;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.parallel.spf.endpoint.ConnectEndpoint;

import java.util.Date;
import java.util.Set;

/**
 * An interface used by WorkUnits to query their parent JobManager for certain
 * properties, without needing to know about specific implementations.
 */
public interface WorkUnitJobManager extends com.mathworks.toolbox.distcomp.mjs.core.JobManager {
    /**
     * @return ConnectEndpoint used to connect to the cluster.
     */
    ConnectEndpoint getConnectEndpoint();
    
    /**
     * Generates the CancelMessage to be used when the WorkUnit is
     * cancelled because of being unable to schedule its SchedulingUnit.
     * 
     * @param requirements the requirements of the SchedulingUnit which
     * cannot be scheduled
     * @return the CancelMessage to be used if cancelling a WorkUnit which
     * cannot be scheduled
     */
    CancelMessage getUnableToScheduleMessage( Requirements requirements );
    
    /**
     * <p>
     * Record historical information about an executed task.
     * </p>
     * <p>
     * <b>Note:</b> This is provided as a hook to allow the recording of task
     * history, for use in determining when to retry a task after a worker node
     * goes down.
     * </p>
     */
    void recordHistory(Job job, Task task, TaskAttempt attempt,
                       Date startTime, Date finishTime, FinishedState result,
                       com.mathworks.toolbox.distcomp.mjs.worker.Worker worker );
    
    /**
     * Returns an integer priority to be associated with a task newly added to
     * the pending job Queue. This priority is used for grouping tasks in a
     * job.
     * 
     * @return Incremented next priority.
     */
    long getNextPriority();
    
    /**
     * @return the releases supported by this JobManager.
     */
    Set<String> getSupportedReleases();
    
    /**
     * @param userIdentity The identity of the user owning the WorkUnit.
     * @param execOptions The execution options of the Job about to run on the Worker.
     * @return The credentials with which the WorkUnit should be executed.
     * @throws CredentialsNotFoundException 
     * @throws CredentialCreationException 
     * @throws CredentialStorageException 
     */
    UserCredentials getWorkerCredentials( UserIdentity userIdentity, JobExecutionOptions execOptions ) 
        throws CredentialsNotFoundException, CredentialCreationException, CredentialStorageException; 
    
    /**
     * @return whether communications between the manager and the worker
     * should be encrypted.
     */
    boolean getNeedToEncrypt();
    
    /**
     * Gets a proxy for the worker which the manager should communicate with.
     * 
     * @param rhs the worker we need a proxy for.
     * @return the proxy for the worker.
     */
    WorkerProxy getWorkerProxy( Worker rhs );
    
    /**
     * Get the maximum data allowed to dispatch to workers.
     */
    long getMaxTaskDispatchDataNumBytes();
    
    /**
     * Get the work unit initializer for this job manager.
     */
    WorkUnitInitializer getWorkUnitInitializer();
    
    /**
     * Get the largest size of task/job data objects that can be stored directly
     * in memory rather than swapped to disk.
     */
    int getInMemoryLargeDataLimitBytes();
}
