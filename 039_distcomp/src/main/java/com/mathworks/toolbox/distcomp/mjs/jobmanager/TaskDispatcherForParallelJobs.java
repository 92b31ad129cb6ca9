package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJob;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Dispatches Tasks to Workers on a Job Manager.  This class is for simultaneous-tasks 
 * (pml) jobs as opposed to non-simultaneous-tasks (i.e. normal) jobs.
 */
public final class TaskDispatcherForParallelJobs extends TaskDispatcher {

    /** The singleton instance. */
    private static TaskDispatcherForParallelJobs sTaskDispatcherForParallelJobs = null;

    /**
     * Constructor for TaskDispatcher
     * 
     * @param aStorage
     *            a JobManagerStorage
     * @param aAuth
     *            AuthorisationModule for this JobManager
     * @param aExporterFactory
     *            Factory to create Jini Exporters
     * @param aPermissionChecker
     *            Permission checker to perform permission checks
     * @param aWorkerPool
     *            Worker pool to use
     */
    private TaskDispatcherForParallelJobs(JobManagerStorage aStorage, 
                                          AuthorisationModule aAuth, 
                                          ExporterFactory aExporterFactory,
                                          PermissionChecker aPermissionChecker,
                                          WorkerPool aWorkerPool) {
        super(aStorage, aAuth, aExporterFactory, aPermissionChecker, aWorkerPool);
    }

    /**
     * Creates/initialises the singleton instance.
     * 
     * @param aStorage
     *            a JobManagerStorage
     * @param aAuth
     *            AuthorisationModule for this JobManager
     * @param aExporterFactory
     *            Factory to create Jini Exporters
     * @param aPermissionChecker
     *            Permission checker to perform permission checks
     * @param aWorkerPool
     *            Worker pool to use
     */
    static synchronized void init(JobManagerStorage aStorage, 
                                  AuthorisationModule aAuth, 
                                  ExporterFactory aExporterFactory,
                                  PermissionChecker aPermissionChecker,
                                  WorkerPool aWorkerPool) {
         
        // Only the first call builds the instance. Later calls are ignored, even with different
        // arguments, until clear resets it.
        if (sTaskDispatcherForParallelJobs == null) {
            sTaskDispatcherForParallelJobs = new TaskDispatcherForParallelJobs(aStorage, 
                                                                 aAuth, 
                                                                 aExporterFactory,
                                                                 aPermissionChecker,
                                                                 aWorkerPool);
        }
    }

    /** Clears any state held on this JVM. */
    static synchronized void clear() {
        // After this, instance returns null until init runs again.
        sTaskDispatcherForParallelJobs = null;
    }

    /**
     * Gives access to the singleton instance.
     * 
     * @return the singleton instance.
     */
    public static synchronized TaskDispatcherForParallelJobs instance() {
        // Null before init or after clear.
        return sTaskDispatcherForParallelJobs;
    }

    /**
     * Dispatches the Pending Tasks of a Job to an array of Workers.
     * 
     * @param aJobID
     *            the ID of the Job whose Pending Tasks are to be dispatched
     * @param aJobMLType
     *            the MATLAB Type of the Job
     * @param aJobRestartWorker
     *            indicates whether workers should be restarted after each Task in the Job
     * @param aIdleWorkers
     *            the Workers to dispatch to
     * @param aMaxWorkersToUse
     *            the most workers to use to dispatch the job to
     * @return the number of Tasks successfully dispatched
     * @throws MJSException
     *             if there is an error reading the job
     */
    @Override
    protected int dispatchTasks(Uuid aJobID,
                                 int aJobMLType,
                                 boolean aJobRestartWorker,
                                 Uuid[] aIdleWorkers,
                                 int aMaxWorkersToUse) throws MJSException {
        return dispatchTasksOfParallelJobs(aJobID, aJobMLType, aJobRestartWorker, aIdleWorkers,
                                           aMaxWorkersToUse);
    }

    /**
     * Dispatch the tasks of aJobID to aIdleWorkers.  This handles
     * simultaneous-tasks (pml) jobs.
     **/  
    private int dispatchTasksOfParallelJobs(Uuid aJobID,
                                             int aJobMLType,
                                             boolean aJobRestartWorker,
                                             Uuid[] aIdleWorkers,
                                             int aMaxWorkersToUse) throws MJSException {
        // This should only be called with simultaneous tasks jobs.
        SimultaneousTasksJob job;
        try {
            // The cast assumes only simultaneous-tasks jobs reach this dispatcher. A job deleted
            // in the meantime counts as nothing dispatched.
            job = (SimultaneousTasksJob) fStorage.readWorkUnit(aJobID);
        } catch (WorkUnitNotFoundException e) {
            // The job has been deleted since the job manager decided to dispatch it. 
            return 0;
        }
        // The first dispatch removes the workers it used from this list in place, and the second
        // dispatch uses whatever is left.
        List<Uuid> workers = new ArrayList<Uuid>(Arrays.asList(aIdleWorkers));

        // Initially send only the rank-1 pending task.
        // The rest of the tasks will be created and dispatched if it starts successfully.
        int numTasksSent = dispatchTasks(aJobID,
                                         aJobMLType,
                                         aJobRestartWorker,
                                         workers,
                                         aMaxWorkersToUse);

        // The rank-1 task is running.
        if (numTasksSent == 1) { 
            // With a limit of 4 and 6 idle workers, the first send uses one worker and leaves 5.
            // numSlavesPossible is then 3, and numSlavesToTry is min(5, 3) = 3. If 2 of those
            // copies start, the third is destroyed and the lab count becomes 3.
            int numSlavesPossible = aMaxWorkersToUse - numTasksSent;

            // Create the rest of the tasks.
            int numSlavesToTry = Math.min(workers.size(), numSlavesPossible);	        
            try {
                // Copies are made only for workers still in the list, so no more tasks are created
                // than can be tried.
                job.createCopiesOfTask(numSlavesToTry);
            } catch (MJSException e) {
                // Failed to create the rank-2+ tasks, 
                // but we can at least run the rank-1 task on its own.
                job.setNumLabs(numTasksSent);
                // Returns 1, matching the lab count just set, since only the rank-1 task is
                // running.
                return numTasksSent;
            }

            // Dispatch the rank-2+ tasks.
            int numSlavesStarted = 
                dispatchTasks(aJobID, aJobMLType, aJobRestartWorker, workers, numSlavesPossible);
            // Copies that were not sent stay pending. Removing them keeps the tasks equal to the
            // lab count set below.
            job.destroyPendingTasks(); // get rid of any that didn't transfer.

            // We have successfully started a job with numSlavesStarted slaves.
            numTasksSent += numSlavesStarted;
            // The lab count comes from what actually started, not from how many copies were
            // created.
            job.setNumLabs(numTasksSent);
            return numTasksSent;
        }
        // else, we did not send exactly the rank-1 task, so nothing counts as dispatched.

        return 0;
    }
}
