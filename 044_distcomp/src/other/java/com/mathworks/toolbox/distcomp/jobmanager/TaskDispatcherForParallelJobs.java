package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;

public class TaskDispatcherForParallelJobs extends TaskDispatcher {


    private static TaskDispatcherForParallelJobs sTaskDispatcherForParallelJobs = null;


    private TaskDispatcherForParallelJobs(final JobManagerStorage storage, final AuthorisationModule authzModule,
            final ExporterFactory exporterFactory) {
        super(storage, authzModule, exporterFactory);
    }

    
    static void init(final JobManagerStorage storage, final AuthorisationModule authzModule, 
            final ExporterFactory exporterFactory) {
        if (sTaskDispatcherForParallelJobs == null) {
            sTaskDispatcherForParallelJobs = new TaskDispatcherForParallelJobs(storage, authzModule, exporterFactory);
        }
    }

    
    /**
     * Dispatches the single task of a parallel job, then copies of it to the remaining workers.
     */
    @Override
    protected int dispatchTasks(Uuid jobID, int jobMLType, boolean restartWorker, Uuid[] tentativeWorkerIDs, int maxTasks) {
        return dispatchTasksOfParallelJobs(jobID, jobMLType, restartWorker, tentativeWorkerIDs, maxTasks);
    }


    static void clear() {
        sTaskDispatcherForParallelJobs = null;
    }

    
    public static TaskDispatcherForParallelJobs instance() {
        return sTaskDispatcherForParallelJobs;
    }
    
    
    /**
     * Sends the parent task first, then creates copies for the workers still left in workerIDs and
     * sends those. Example: with 4 workers and a budget of 4, the parent takes 1 worker and up to
     * 3 copies are created.
     */
    private int dispatchTasksOfParallelJobs(final Uuid jobID, final int jobMLType,
            final boolean restartWorker, final Uuid[] tentativeWorkerIDs, final int maxTasks) {
        
        ParallelJobImpl job;
        try {
            job = (ParallelJobImpl)fStorage.readWorkUnit(jobID);
        } catch (WorkUnitNotFoundException e) {
            return 0;
        }
        
        List<Uuid> workerIDs = new ArrayList<Uuid>(Arrays.asList(tentativeWorkerIDs));
        final int numSends = dispatchTasks(jobID, jobMLType, restartWorker, workerIDs, maxTasks);
        // Any other count, including 0, aborts without creating copies.
        if (numSends != 1) {
            // Exactly one (parent) task is expected to have been sent
            return 0;
        }
        int maxSends = maxTasks - numSends;
        try {
            // The number of copies is capped by both the workers left and the remaining budget.
            job.createCopiesOfTask(Math.min(workerIDs.size(), maxSends));
        } catch (WorkUnitStateException e) {
            // We were unable to create child tasks, so the parallel task will only use
            // the single lab created from the parent task
            job.setNumLabs(numSends);
            return numSends;
        }
        
        final int numSendsWithChildren = dispatchTasks(jobID, jobMLType, restartWorker, workerIDs, maxSends);
        
        // At this time, all tasks have been dispatched or will not be dispatched
        job.destroyPendingTasks();
        final int totalSends = numSends + numSendsWithChildren;
        job.setNumLabs(totalSends);
        return totalSends;
    }

}
