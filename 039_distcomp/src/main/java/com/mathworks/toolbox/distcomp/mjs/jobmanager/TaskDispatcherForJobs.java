package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.JobManagerStorage;

import java.util.ArrayList;
import java.util.Arrays;

import net.jini.id.Uuid;

/**
 * Dispatches Tasks to Workers on a Job Manager. This class is for normal jobs as opposed
 * to pml jobs.
 */
public class TaskDispatcherForJobs extends TaskDispatcher {

    /** The singleton instance. */
    private static volatile TaskDispatcherForJobs sTaskDispatcherForJobs = null;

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
    private TaskDispatcherForJobs(JobManagerStorage aStorage, 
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
        if (sTaskDispatcherForJobs == null) {
            sTaskDispatcherForJobs = new TaskDispatcherForJobs(aStorage, aAuth, aExporterFactory,
                                             aPermissionChecker, aWorkerPool);
        }
    }

    /** Clears any state held on this JVM. */
    static synchronized void clear() {
        // After this, instance returns null until init runs again.
        sTaskDispatcherForJobs = null;
    }

    /**
     * Gives access to the singleton instance.
     * 
     * @return the singleton instance.
     */
    public static TaskDispatcherForJobs instance() {
        // Null before init or after clear.
        return sTaskDispatcherForJobs;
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
        // The array is copied into a resizable ArrayList because the shared dispatch removes and
        // inserts workers. A list from Arrays.asList alone is fixed-size and would throw on
        // remove. The caller's array is left unchanged.
        return super.dispatchTasks(aJobID, aJobMLType, aJobRestartWorker, 
            new ArrayList<Uuid>(Arrays.asList(aIdleWorkers)), aMaxWorkersToUse);
    }

}
