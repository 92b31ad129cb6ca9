package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Background thread that dispatches the tasks of running and queued jobs
 * onto the available workers.
 */

public class JobRunner extends Thread {
    /**
     * Only one runner per process; init and clear are not synchronized, so callers must not race
     * them.
     */
    private static JobRunner sJobRunner = null;

    private JobManager fJobManager;

    private JobManagerStorage fStorage;

    private boolean fBreakJobRunnerWait = false;

    private boolean fTerminateForUnitTest = false;

    // PRIVATE

    private JobRunner(final JobManager aJobManager, final JobManagerStorage aStorage) {
        fJobManager = aJobManager;
        fStorage = aStorage;
    }

    // PACKAGE

    static void init(final JobManager aJobManager, final JobManagerStorage aStorage) {
        if (sJobRunner == null) {
            sJobRunner = new JobRunner(aJobManager, aStorage);
            // Later init calls are ignored while a runner exists, even with a different job
            // manager or storage.
            sJobRunner.start();
        }
    }

    static void clear() {
        if (sJobRunner != null) {
            sJobRunner.terminate();
            try {
                // Waits for the thread to leave run() so a following init starts a fresh runner;
                // an interrupt just stops the wait early.
                sJobRunner.join();
            } catch (InterruptedException ie) {
            }
            sJobRunner = null;
        }
    }

    // PUBLIC

    public static JobRunner instance() {
        return sJobRunner;
    }

    /**
     * @see JobRunner#workerIsIdle()
     *
     * Wakes the runner so that it tries to dispatch available tasks.
     **/
    public void runAvailableTasks() {
        // Workers may have become idle.
        breakJobRunnerWait();
    }

    /**
     * @see JobRunner#runAvailableTasks()
     *
     * Called when a worker has become idle; wakes the runner so that it tries
     * to dispatch available tasks.
     **/
    public void workerIsIdle() {
        // A Worker may have become idle.
        breakJobRunnerWait();
    }

    /**
     * Waits until there is work to do, then dispatches the tasks of running
     * and queued jobs, until asked to terminate.
     */
    public void run() {
        // The loop ends only on terminate; any other failure is swallowed so the runner thread
        // keeps going.
        while (true) {
            try {
                // Once only exit from run(): check for our termination request
                synchronized (this) {
                    // Read under the lock so a terminate set on another thread is seen.
                    if (fTerminateForUnitTest)
                        break;
                }

                // If there are no jobs available to be run, or the runner
                // has not been woken, sit and wait.
                waitForTasksAndWorkers();

                // Distribute all tasks of all jobs that are running onto
                // their workers, so long as MATLAB workers exist.
                try {
                    // Running jobs go first, so their ready tasks get idle workers before queued
                    // jobs start.
                    dispatchTasksOfAllRunningJobs();

                    // Distribute all tasks of all jobs that are queued onto
                    // MATLAB workers, so long as they exist.
                    dispatchTasksOfAllQueuedJobs();
                } catch (NoWorkersAvailableException nwae) {
                    // No workers are available so we cannot dispatch any
                    // more tasks.
                }
            } catch (Throwable t) {
                // Ignore any exceptions that have got this far.
            }
        }
    }

    // PRIVATE

    /**
     * Wakes the runner from waitForTasksAndWorkers().
     */
    private synchronized void breakJobRunnerWait() {
        // The flag is set under the lock, so a wake sent while the runner is dispatching is kept
        // for the next wait and not lost.
        fBreakJobRunnerWait = true;
        notify();
    }

    /**
     * Wakes the runner and asks it to stop.
     */
    private synchronized void terminate() {
        // After a terminate that arrives during a wait, one more dispatch pass runs before the
        // loop sees the flag.
        fTerminateForUnitTest = true;
        notify();
    }

    /**
     * Wait until the job manager state allows dispatching, queued or running
     * jobs are present and the runner has been woken.
     */
    private synchronized void waitForTasksAndWorkers() {
        boolean bJobsToBeAssigned = false;
        boolean bStateAllowsDispatch = false;

        while (true) {
            if (fTerminateForUnitTest)
                break;

            // Dispatching is held off while the job manager is in state 1
            bStateAllowsDispatch = (getJobManagerState() != 1);

            // Check if jobs available
            bJobsToBeAssigned = JobCounter.instance().queuedOrRunningJobsPresent();

            // A wake with no jobs or with dispatch held off leaves the flag set, so dispatch
            // follows once both conditions allow it.
            if (bJobsToBeAssigned && bStateAllowsDispatch
                && fBreakJobRunnerWait) {
                fBreakJobRunnerWait = false;
                break;
            } else {
                try {
                    // Interrupts are ignored; the loop simply checks all conditions again.
                    wait();
                } catch (InterruptedException ie) {
                }
            }
        }

    }

    /**
     * Find all the queued jobs and distribute them over the available
     * workers.
     *
     * @throws NoWorkersAvailableException
     *             If all the workers become busy.
     */
    private void dispatchTasksOfAllQueuedJobs() throws NoWorkersAvailableException {
        /*
         * Distribute all queued jobs onto idle MATLAB workers.
         */
        Uuid nextJob = fStorage.readFirstJobByState(1);
        // nextJob is read again rather than advanced, so the loop moves on only when the job just
        // handled is no longer first in state 1.
        while (nextJob != null) {
            try {
                JobImpl job = (JobImpl) fStorage.readWorkUnit(nextJob);

                Worker waitingWorkers[] = job.checkConstraintsAndRunJob(WorkerPool.instance().getIdleAndBusyWorkers());

                // If we can't run this job, stop dispatching queued jobs.
                if (!workersExist(waitingWorkers))
                    return;

                // Now dispatch the tasks onto the MATLAB workers; if none
                // were dispatched, try the same job again.
                if (!dispatchTasksOfAQueuedJob(job, waitingWorkers)) {
                    // Retries the same job without rereading storage.
                    continue;
                }
            } catch (WorkUnitNotFoundException wunf) {
            } catch (WorkUnitStateException wuse) {
            }

            // A job that vanished or changed state is skipped by reading the first job in state 1
            // again.
            nextJob = fStorage.readFirstJobByState(1);
        }
    }

    /**
     * Find all the running jobs with tasks ready to run, and distribute those
     * tasks onto the available workers.
     *
     * @throws NoWorkersAvailableException
     *             If all the workers become busy.
     */
    private void dispatchTasksOfAllRunningJobs() throws NoWorkersAvailableException {
        /*
         * Distribute the ready tasks of each running job onto idle
         * MATLAB workers.
         */
        Uuid runningJob;
        for (Uuid aRunningJob : fStorage.readJobsByJobStateWithTasksInState(2, 0)) {
            runningJob = aRunningJob;
            try {
                JobImpl job = (JobImpl) fStorage.readWorkUnit(runningJob);

                Worker[][] waitingWorkers = WorkerPool.instance().getIdleAndBusyWorkers();

                // If there are no idle workers then no tasks can run, so
                // quit out of this method.
                if (!workersExist(waitingWorkers[0])) {
                    // Aborts the whole pass, so queued jobs are not dispatched either until the
                    // next wake.
                    throw new NoWorkersAvailableException();
                }

                Worker runnableWorkers[] = job.checkConstraintsOnRunningJob(waitingWorkers);

                // If there are constraints stopping the set of runnable
                // workers from being used to run this job, don't try and do
                // so.
                if (workersExist(runnableWorkers)) {

                    // Now dispatch the ready tasks for this job.
                    dispatchTasksOfARunningJob(job, runnableWorkers);
                }
            } catch (WorkUnitNotFoundException wunf) {
            } catch (WorkUnitStateException wuse) {
            }
        }
    }

    /**
     * Distribute the tasks onto the workers.
     *
     * @param job
     *            The job to be run.
     * @param waitingWorkers
     *            The workers on which tasks must be run.
     * @return True if we dispatched tasks this time around, false if no tasks
     *         were dispatched.
     * @throws JobStateException
     *             If the job is invalid.
     */
    private boolean dispatchTasksOfAQueuedJob(final JobImpl job,
                                              final Worker[] waitingWorkers) throws JobStateException {
        int numTasksDispatched = 0;

        int minWorkers = job.getMinWorkers();
        int maxWorkers = job.getMaxWorkers();

        // Returns false only when nothing was dispatched; a job that is rerun or cancelled still
        // counts as dispatched.
        numTasksDispatched = runTaskDispatcher(job, waitingWorkers, maxWorkers);

        if (numTasksDispatched == 0) {
            return false;
        } else if (numTasksDispatched < job.getMinimumTasksToDispatch()) {

            // If fewer tasks were successfully dispatched to the MATLAB
            // workers than the number required by the job for it to run, and
            // at least one task was successfully dispatched, then rerun or
            // cancel the job.
            final StringBuilder sb = new StringBuilder();
            sb.append("The ").append(job.workUnitTypeForPrinting()).append(" was ");
            sb.append("cancelled because only ").append(numTasksDispatched).append(" of its ");
            sb.append("tasks were started successfully on MATLAB workers\n");
            sb.append("whereas the minimum number of MATLAB workers required ");
            sb.append("to start running this job was ").append(minWorkers).append(".");
            job.rerunOrCancel(sb.toString());
        }

        return true;
    }

    private void dispatchTasksOfARunningJob(final JobImpl job,
                                            final Worker[] waitingWorkers) throws JobStateException {
        Uuid jobID = job.getID();
        // Only the remaining allowance is offered: with a maximum of 8 and 3 busy workers, at most
        // 5 more are dispatched.
        int maxWorkers = job.getMaxWorkers() - WorkerPool.instance().getNumBusyWorkersForJob(jobID);

        runTaskDispatcher(job, waitingWorkers, maxWorkers);
    }

    /**
     * Use the job's task dispatcher to handle the routing of tasks to the
     * possible runnable workers.
     * <p>
     *
     * @param job
     *            The job to be run.
     * @param runnableWorkers
     *            The workers on which tasks must be run.
     * @param workersAllowed
     *            The maximum number of workers allowed to run this job.
     * @return The number of tasks actually dispatched. This can be 0 if, due to
     *         constraints, the job could not be dispatched.
     */
    private int runTaskDispatcher(final JobImpl job,
                                  final Worker[] runnableWorkers, final int workersAllowed) {
        int numTasksDispatched = 0;

        // Let the job order the workers.
        job.sortWorkers(runnableWorkers);

        // Only the worker ID's are needed by the task dispatchers.
        Uuid[] runnableWorkerIDs = getWorkerIDs(runnableWorkers);

        numTasksDispatched = job.getTaskDispatcherToUse().dispatchTasks(job.getID(), job.getJobMLType(),
                                                                        job.isRestartWorker(), runnableWorkerIDs, workersAllowed);

        return numTasksDispatched;
    }

    /**
     * Extract the unique identifiers from the workers.
     *
     * @param waitingWorkers
     *            The workers from which the tasks can be distributed.
     * @return The identifiers for the workers.
     */
    private Uuid[] getWorkerIDs(Worker[] waitingWorkers) {
        Uuid[] waitingWorkerIDs = new Uuid[waitingWorkers.length];

        for (int i = 0; i < waitingWorkerIDs.length; i++) {
            // Every worker must be a WorkerProxy, or this throws ClassCastException.
            waitingWorkerIDs[i] = ((WorkerProxy) waitingWorkers[i]).getID();
        }

        return waitingWorkerIDs;
    }

    private int getJobManagerState() {
        // If the state cannot be read, 2 is used, which is not 1, so a failed remote call does not
        // hold off dispatch.
        int workersAvailable = 2;
        try {
            workersAvailable = fJobManager.getState();
        } catch (RemoteException re) {
        }

        return workersAvailable;
    }

    private boolean workersExist(final Worker[] workers) {
        // Null and empty arrays both mean no workers.
        return (workers != null) && (workers.length > 0);
    }

    private static class NoWorkersAvailableException extends Exception {
    }
    
    /**
     * Tries to dispatch any available tasks for running and queued jobs.
     */
    public void runAvailableTasksForUnitTests() {
    	// Runs on the caller's thread, outside the runner's lock and wait cycle.
    	try {
	        dispatchTasksOfAllRunningJobs();
	
	        // Distribute all tasks of all jobs that are queued onto
	        // MATLAB workers, so long as they exist.
	        dispatchTasksOfAllQueuedJobs();
    	} catch (NoWorkersAvailableException e) {
    	    // No workers are available.
    	}
    }
}
