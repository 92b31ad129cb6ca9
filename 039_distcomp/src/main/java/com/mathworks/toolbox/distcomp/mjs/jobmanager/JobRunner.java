package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Thread which is awakened through the worker pool's wakeup signal and then tries to dispatch
 * the tasks of running and queued jobs to the available workers.
 */
public final class JobRunner extends Thread
{
    /** Job manager which sets this as a runner of its tasks */
    private final JobManager fJobManager;

    /** Storage used to read job */
    private final JobManagerStorage fStorage;

    /**
     * Checked before each dispatch pass, so the runner only proceeds when queued or running jobs
     * exist.
     */
    private final JobCounter fJobCounter;

    /** Pool of available or busy Workers */
    private final WorkerPool fWorkerPool;

    /** Flag used to wake up the JobRunner */
    private final SignalingAtomicBoolean fWakeupSignal;
    
    /** Flag used to stop the runner */
    private AtomicBoolean fTerminateForUnitTest = new AtomicBoolean(false);
    
    /**
     * Creates a new JobRunner.
     *
     * @param jobManager The JobManager managing this JobRunner
     * @param storage The persistent storage keeping Jobs and Tasks
     * @param jobCounter The counter that tells whether queued or running jobs are present
     * @param workerPool The pool of known Workers
     */
    public JobRunner(JobManager jobManager,
                     JobManagerStorage storage,
                     JobCounter jobCounter,
                     WorkerPool workerPool)
    {
        fJobManager = jobManager;
        fStorage = storage;
        fJobCounter = jobCounter;
        fWorkerPool = workerPool;

        // This is the signal the worker pool raises when a worker turns idle. Both idle workers
        // and runAvailableTasks therefore wake this thread.
        fWakeupSignal = fWorkerPool.getWorkerIdleSignal();
    }

    /**
     * Call this once; Thread.start throws IllegalThreadStateException on a second call.
     */
    public void init() {
        start();
    }

    /**
     * The flag and signal are set first so that a blocked wait returns; join then waits for the
     * thread to end.
     */
    public void clear() throws InterruptedException {
        terminate();
        join();
    }

    public void runAvailableTasks() {
        breakJobRunnerWait();
    }

    /**
     * Waits for tasks and workers and dispatches tasks until terminated.
     */
    @Override
    public void run()
    {
        // Each pass serves running jobs before queued ones, so pending tasks of running jobs get
        // idle workers first. NoWorkersAvailableException ends the pass early.
        while (true) {
            try {
                if (fTerminateForUnitTest.get()) {
                    return;
                }
                waitForTasksAndWorkers();
                try {
                    dispatchTasksOfAllRunningJobs();
                    dispatchTasksOfAllQueuedJobs();
                } catch (NoWorkersAvailableException e) {
                    // Done
                }
            } catch (Throwable e) {
                // Keep the runner alive
                PackageInfo.LOGGER.log(Level.WARNING, "JobRunner failed to dispatch tasks. "
                                                     + "It will try again on the next wakeup.", e);
            }
        }
    }

    private void breakJobRunnerWait() {
        fWakeupSignal.set(true);
    }

    /**
     * The flag is set before the signal so the waiting loop sees termination when it wakes.
     */
    private void terminate() {
        fTerminateForUnitTest.set(true);
        fWakeupSignal.set(true);
    }

    /**
     * Waits for jobs to dispatch tasks from.
     */
    private void waitForTasksAndWorkers()
    {
        while (!fTerminateForUnitTest.get()) {
            
            // State 1 counts as paused. The signal is cleared and the thread blocks, so wakeups
            // arriving during a pause are dropped rather than kept.
            boolean isPaused = (getJobManagerState() == 1);
            if (isPaused) {
                fWakeupSignal.set(false);   // don't notify
            } else if (fWakeupSignal.getAndSet(false) && fJobCounter.queuedOrRunningJobsPresent()) {
                return;
            }
            
            try {
                fWakeupSignal.awaitTrue();
            } catch (InterruptedException e) {
                // Ignore it.
                PackageInfo.LOGGER.log(Level.WARNING, "JobRunner interrupted while waiting for tasks or idle "
                                                     + "workers. This will be ignored.", e);
            }
        }
    }

    /**
     * Call scheduling tasks of all queued job one after the other until all finished
     */
    private void dispatchTasksOfAllQueuedJobs() throws NoWorkersAvailableException, MJSException
    {
        // 1: queued
        Uuid jobId = fStorage.readFirstJobByState(1);
        // The first queued job is read again after each one, because dispatching can move a job
        // out of the queued state.
        while (jobId != null) {
            PackageInfo.LOGGER.log(Level.FINEST, "Dispatching tasks for first queued job: " + jobId);
            try {
                JobImpl job = (JobImpl) fStorage.readWorkUnit(jobId);

                Worker[] workers = job.checkConstraintsAndRunJob(fWorkerPool.getIdleAndBusyWorkers(), fWorkerPool.getSupportedReleases());
                // The queued pass stops at the first job with no usable workers, so later queued
                // jobs wait behind it.
                if (!workersExist(workers)) {
                    return;
                }
                if (!dispatchTasksOfAQueuedJob(job, workers)) {
                    // Nothing dispatched; the job stays queued until the next wakeup
                    return;
                }
            } catch (WorkUnitNotFoundException e) {
                // Done or already destroyed
            } catch (WorkUnitStateException e) {
                // Done or already destroyed
            }
            jobId = fStorage.readFirstJobByState(1);
        }
    }

    /**
     * Loads all running jobs that have pending tasks from storage and passes each of them to
     * <code>dispatchTasksOfARunningJob</code>.
     */
    private void dispatchTasksOfAllRunningJobs() throws NoWorkersAvailableException, MJSException
    {
        // 2: running jobs, 0: pending tasks
        Uuid[] ids = fStorage.readJobsByJobStateWithTasksInState(2, 0);
        PackageInfo.LOGGER.log(Level.FINEST, "Dispatching pending tasks of running jobs: " + Arrays.toString(ids));
        // Idle workers are read again for each job, because each dispatch can make workers busy.
        for (Uuid jobId : ids) {
            try {
                JobImpl job = (JobImpl) fStorage.readWorkUnit(jobId);

                Worker[][] workers = fWorkerPool.getIdleAndBusyWorkers();
                // Index 0 holds the idle workers
                if (!workersExist(workers[0])) {
                    // No idle worker is left, so the whole pass ends, including the queued jobs.
                    throw new NoWorkersAvailableException();
                }

                Worker[] usableWorkers = job.checkConstraintsOnRunningJob(workers);

                if (workersExist(usableWorkers)) {
                    dispatchTasksOfARunningJob(job, usableWorkers);
                 }
            } catch (WorkUnitNotFoundException e) {
                // Done or already destroyed
            } catch (WorkUnitStateException e) {
                // Done or already destroyed
            } catch (MJSException e) {
                PackageInfo
                    .LOGGER
                    .log(Level.SEVERE,
                         "Could not dispatch tasks due to an MJSException.",
                         e);
                // Rethrown after logging; run() swallows it and the next wakeup tries again.
                throw e;
            }
        }
    }

    private boolean dispatchTasksOfAQueuedJob(JobImpl job, Worker[] workers) throws MJSException {
        int minWorkers = job.getMinWorkers();
        int maxWorkers = job.getMaxWorkers();
        // A queued job can take up to maxWorkers workers in this pass.
        int numTasksDispatched = runTaskDispatcher(job, workers, maxWorkers);
        if (numTasksDispatched == 0) {
            // Nothing was dispatched
            return false;
        }

        // Too few tasks went out, so the job is rerun or cancelled, for example 2 dispatched
        // against minWorkers 4. The method still returns true, so the queued loop moves on.
        if (numTasksDispatched < job.getMinimumTasksToDispatch()) {
            job.rerunOrCancel(new FewerTasksThanMinWorkersMessage(job.workUnitTypeForPrinting(), numTasksDispatched,
                                                                  minWorkers));
        }
        return true;
    }

    /**
     * Message providing a reason for the JM cancelling a job when fewer tasks were dispatched than
     * minimum workers requested.
     */
    private static class FewerTasksThanMinWorkersMessage extends SimpleCancelMessage
    {
        FewerTasksThanMinWorkersMessage(String workUnitType, int numTasks, int minWorkers)
        {
            super(new mjs.FewerTasksThanMinWorkers(workUnitType,
                                                                       Integer.toString(numTasks),
                                                                       Integer.toString(minWorkers)));
        }
    }

    /**
     * Finally dispatch tasks for a running job
     */
    private void dispatchTasksOfARunningJob(JobImpl job, Worker[] workers) throws MJSException
    {
        Uuid jobId = job.getID();

        int maxWorkers = job.getMaxWorkers();
        int busyWorkers = fWorkerPool.getNumBusyWorkersForJob(jobId);
        // Caps new workers at what the job can still use: maxWorkers 8 with 3 busy allows 5 more.
        int maxNewWorkers = maxWorkers - busyWorkers;

        runTaskDispatcher(job, workers, maxNewWorkers);
    }

    /**
     * Runs the job's dispatcher.
     *
     * @param job
     *        Job whose task dispatcher we should run
     * @param workers
     *        Workers
     * @param maxNewWorkers
     *        Maximum number of Workers that should be dispatched
     * @return Number of tasks dispatched
     */
    private int runTaskDispatcher(JobImpl job, Worker[] workers, int maxNewWorkers) throws MJSException
    {
        // Sorting before taking the IDs hands the dispatcher the workers in the order the job
        // prefers.
        job.sortWorkers(workers);
        Uuid[] workerIds = getWorkerIDs(workers);

        return job.getTaskDispatcherToUse().dispatchTasks(job.getID(), job.getJobMLType(), job.isRestartWorker(),
                                                          workerIds, maxNewWorkers);
    }

    /**
     * Retrieves IDs of the passed list of Workers.
     *
     * @param workers
     *        All Workers
     * @return Array of Worker IDs
     */
    private Uuid[] getWorkerIDs(Worker[] workers)
    {
        Uuid[] ids = new Uuid[workers.length];
        for (int i = 0; i < ids.length; i++) {
            // Every worker must be a WorkerProxy; any other Worker type throws ClassCastException.
            ids[i] = ((WorkerProxy) workers[i]).getID();
        }

        return ids;
    }

    private int getJobManagerState(){
        // Any state other than 1 lets dispatching go ahead, so an unreachable job manager does not
        // pause the runner.
        int state;
        try {
            state = fJobManager.getState();
        } catch (RemoteException e) {
            state = 2;  // unreachable job manager is treated as state 2
        }
        return state;
    }

    /**
     * Checks that a non-null array has positive length
     * @param workers The array of workers
     */
    private boolean workersExist(Worker[] workers) {
        return (workers != null) && (workers.length > 0);
    }


    /**
     * Signals that there are no workers available and the current dispatch pass should stop.
     */
    private static class NoWorkersAvailableException extends Exception
    {

    }
    
    /**
     * Dispatches the available tasks synchronously for unit tests.
     */
    public void runAvailableTasksForUnitTests() throws Exception {
        // Runs one dispatch pass on the calling thread, without waiting for the signal or checking
        // for the paused state.
        try {
            // Call private methods in test
            dispatchTasksOfAllRunningJobs();
            dispatchTasksOfAllQueuedJobs();
        } catch (NoWorkersAvailableException ex) {
            // Done
        }
    }
}
