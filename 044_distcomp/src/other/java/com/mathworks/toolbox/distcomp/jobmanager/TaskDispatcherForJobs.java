/*
 * Holds the single dispatcher for ordinary jobs. init creates it once, instance returns it (null
 * before init or after clear), and dispatchTasks hands the worker IDs to the inherited list-based
 * dispatch loop.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;

import java.util.ArrayList;
import java.util.Arrays;

import net.jini.id.Uuid;

public class TaskDispatcherForJobs extends TaskDispatcher {


    private static TaskDispatcherForJobs sTaskDispatcherForJobs = null;


    private TaskDispatcherForJobs(final JobManagerStorage storage, final AuthorisationModule authzModule,
            final ExporterFactory exporterFactory) {
        super(storage, authzModule, exporterFactory);
    }

    
    static void init(final JobManagerStorage storage, final AuthorisationModule authzModule, 
            final ExporterFactory exporterFactory) {
        // While an instance exists, later init calls are ignored; clear must run first for new
        // arguments to take effect.
        if (sTaskDispatcherForJobs == null) {
            sTaskDispatcherForJobs = new TaskDispatcherForJobs(storage, authzModule, exporterFactory);
        }
    }

    
    /**
     * Dispatches the pending tasks of the job to the given workers.
     */
    @Override
    protected int dispatchTasks(Uuid jobID, int jobMLType, boolean restartWorker, Uuid[] tentativeWorkerIDs, int maxTasks) {
        // The array is copied into an ArrayList because the inherited loop removes IDs and
        // re-inserts them, and a bare Arrays.asList list cannot change size.
        return dispatchTasks(jobID, jobMLType, restartWorker, new ArrayList<Uuid>(Arrays.asList(tentativeWorkerIDs)), maxTasks);
    }


    static void clear() {
        sTaskDispatcherForJobs = null;
    }


    public static TaskDispatcherForJobs instance() {
        return sTaskDispatcherForJobs;
    }

}
