package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.rmi.RemoteException;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * JobRunner is used to manage the dispatching of tasks
 * to available workers
 */
public class JobRunner extends Thread {
    /** singleton instance */
    private static JobRunner sJobRunner = null;
    /** Job Manager */
    private JobManager fJobManager;
    /** storage for retrieving information */
    private JobManagerStorage fStorage;
    /** flag to break out of wait loop */
    private boolean fBreakJobRunnerWait = false;
    /** Flag to terminate the run loop */
    private boolean fTerminateForUnitTest = false;

    /**
     * JobRunner constructor
     * @param aJobManager
     * @param aStorage
     */
    private JobRunner(final JobManager aJobManager,
        final JobManagerStorage aStorage) {
        fJobManager = aJobManager;
        fStorage = aStorage;
    }

    /**
     * Initialize the singleton instance
     * @param aJobManager
     * @param aStorage
     */
    static synchronized void init(final JobManager aJobManager,
        final JobManagerStorage aStorage) {
        // Only the first init creates and starts the thread. Later calls are ignored, even with a
        // different job manager or storage, until clear runs.
        if (sJobRunner == null) {
            sJobRunner = new JobRunner(aJobManager, aStorage);
            sJobRunner.start();
        }
    }

    /**
     * Clears the singleton.
     */
    static synchronized void clear() {
        if (sJobRunner != null) {
            // terminate sets the flag and wakes the thread so that join can return. If join is
            // interrupted, the singleton is still cleared even though the thread may not have
            // exited yet.
            sJobRunner.terminate();

            try {
                sJobRunner.join();
            } catch (InterruptedException interruptedException) {
                // Nothing to do here
            }

            sJobRunner = null;
        }
    }

    /**
     * @return JobRunner
     */
    public static synchronized JobRunner instance() {
        return sJobRunner;
    }

    /**
     * Break out of JobRunner loop, so any tasks available
     * for running will be run
     */
    public void runAvailableTasks() {
        breakJobRunnerWait();
    }

    /**
     * Tells the JobRunner that there is an idle worker.
     */
    public void workerIsIdle() {
        breakJobRunnerWait();
    }

    /**
     * Waits for tasks and workers and dispatches tasks until terminated.
     */
    @SuppressWarnings({"PMD.AvoidCatchingThrowable", "PMD.AvoidSynchronizedAtMethodLevel"})
    // Catching Throwable prevents the JobRunner from dying spontaneously.
    @Override
    public void run() {
        // The loop ends only through the terminate flag. Every Throwable is caught so that one
        // failed pass never kills the dispatcher thread.
        while (true) {
            try {
                synchronized (this) {
                    if (fTerminateForUnitTest) {
                        break;
                    }
                }
                waitForTasksAndWorkers();
                try {
                    // Running jobs are served before queued ones. A NoWorkersAvailableException
                    // thrown by the running pass also skips the queued pass.
                    dispatchTasksOfAllRunningJobs();
                    dispatchTasksOfAllQueuedJobs();
                } catch (NoWorkersAvailableException aException) {
                    //skip dispatching queued jobs and wait for more workers
                }
            } catch (Throwable aThrowable) {
                //don't let JobRunner die.
            }
        }
    }

    /**
     * Set the fBreakJobRunnerWait flag and wake the JobRunner from its current wait state.
     */
    private synchronized void breakJobRunnerWait() {
        // The flag is set under the monitor before notifyAll. A request that arrives while the
        // runner is busy dispatching therefore stays pending and is seen by the next wait.
        fBreakJobRunnerWait = true;
        notifyAll();
    }

    /**
     * Terminates the run() method.
     */
    private synchronized void terminate() {
        fTerminateForUnitTest = true;
        notifyAll();
    }

    /**
     * Wait until the JobManager is not in state 1, queued or running jobs are
     * present and the wait has been broken.
     */
    private synchronized void waitForTasksAndWorkers() {
        boolean stopWaiting = false;
        // Dispatch proceeds only when all three hold: the job manager state is not 1, queued or
        // running jobs exist, and a break was requested. The flag is cleared only when dispatch
        // proceeds, so a request made while no jobs exist stays pending. The wait has no timeout;
        // only breakJobRunnerWait or terminate wake it.
        while (!(stopWaiting || fTerminateForUnitTest)) {
            if ((getJobManagerState() != 1)
                && JobCounter.instance().queuedOrRunningJobsPresent()
                && fBreakJobRunnerWait) {
                // Stop waiting as tasks are available to schedule
                fBreakJobRunnerWait = false;
                stopWaiting = true;
            } else {
                try {
                    wait();
                } catch (InterruptedException interruptedException) {
                    // Nothing to do here
                }
            }
        }
    }

    /**
     * Dispatch tasks of all jobs whose state is queued.
     * If no idle workers are available, the run() method that calls this method will break out of its loop,
     * wait for an idle worker, and then try to dispatch tasks again.
     */
    @SuppressWarnings("PMD.CollapsibleIfStatements")
    private void dispatchTasksOfAllQueuedJobs() throws NoWorkersAvailableException, MJSException {
        // Start with the oldest queued job (job state 1)
        Uuid jobId = fStorage.readFirstJobByState(1);
        // Iterate through all the first-in-first-out queued jobs
        while (jobId != null) {
            // Jobs are taken first-in-first-out. The head only changes when the job leaves the
            // queued state or cannot be read, so later queued jobs are not tried while the head
            // stays queued.
            try {
                // Read in the current job
                JobImpl currentJob = (JobImpl) fStorage.readWorkUnit(jobId);
                // Get all the idle and busy workers, subject to job's minWorkersInRange and enabledWorkersInRange
                Worker [] matchingWorkers = currentJob.checkConstraintsAndRunJob(WorkerPool.instance().getIdleAndBusyWorkers());
                // If some tasks were dispatched, or this job was canceled,
                // then read in the next oldest job that is still in the queued state.
                if (workersExist(matchingWorkers)) {
                    if (dispatchTasksOfAQueuedJob(currentJob, matchingWorkers)) {
                        // Retrieve the new top of the queue
                        jobId = fStorage.readFirstJobByState(1);
                    }
                } else { // There are no workers available at all, so break out of the while loop
                    // No matching workers ends the queued pass. The next pass waits for another
                    // break request.
                    break;
                }
            } catch (WorkUnitNotFoundException aWorkUnitNotFoundException) {
                // The job could not be read, so retrieve the new top of the queue
                jobId = fStorage.readFirstJobByState(1);
            } catch (WorkUnitStateException aWorkUnitStateException) {
                // The job is in the wrong state, so retrieve the new top of the queue
                jobId = fStorage.readFirstJobByState(1);
            }
        }
    }

    /**
     * Dispatch tasks of all jobs whose state is running.
     * If no idle workers are available, the run() method that calls this method for a running job will break out
     * of its loop, wait for an idle worker, and then try to dispatch tasks again.
     */
    @SuppressWarnings({"PMD.EmptyCatchBlock"})
    private void dispatchTasksOfAllRunningJobs() throws NoWorkersAvailableException, MJSException {
        // Running jobs (job state 2) with queued tasks (task state 0)
        Uuid [] runningJobIds = fStorage.readJobsByJobStateWithTasksInState(2, 0);
        for (Uuid runningJobId : runningJobIds) {
            try {
                JobImpl runningJob = (JobImpl) fStorage.readWorkUnit(runningJobId);
                Worker[][] workers = WorkerPool.instance().getIdleAndBusyWorkers();
                // An empty first worker group aborts the whole pass, including the remaining
                // running jobs and all queued jobs.
                if (!workersExist(workers[0])) {
                    throw new NoWorkersAvailableException();
                }
                Worker[] workersForDispatchingTasks = runningJob.checkConstraintsOnRunningJob(workers);
                if (workersExist(workersForDispatchingTasks)) {
                    dispatchTasksOfARunningJob(runningJob, workersForDispatchingTasks);
                }
            } catch (WorkUnitNotFoundException ex) {
            } catch (WorkUnitStateException ex) {
            } catch (MJSException aException) {
                // Jobs that vanished or changed state are skipped silently. An MJSException is
                // logged and rethrown, which ends this pass; run() then swallows it.
                PackageInfo.LOGGER.log(Level.SEVERE,
                                       "Could not dispatch tasks due to an MJSException.",
                                       aException);
                throw aException;
            }
        }
    }

    /**
     * Dispatch tasks of the given queued job
     * @param aJobImpl The job whose tasks need dispatching
     * @param aWorkersForDispatchingTasks The workers to which the tasks should be dispatched
     * @return true The job should be removed from the queue
     */
    private boolean dispatchTasksOfAQueuedJob(JobImpl aJobImpl, Worker[] aWorkersForDispatchingTasks)
        throws MJSException {
        // Set the dispatch information for the job
        int jobMinWorkers = aJobImpl.getMinWorkers();
        // A queued job may start up to its max workers. For example, max 4 with 2 matching workers
        // dispatches at most 2.
        int numberOfTasksDispatched = runTaskDispatcher(aJobImpl, aWorkersForDispatchingTasks,
                                                        aJobImpl.getMaxWorkers());
        // Returning false leaves jobId unchanged. Any non-zero count returns true, even when
        // rerunOrCancel is triggered, because the caller then re-reads the queue head.
        if (numberOfTasksDispatched == 0) {
            // No tasks dispatched, so the job stays at the top of the queue.
            return false;
        } else if (numberOfTasksDispatched < aJobImpl.getMinimumTasksToDispatch()) {
            // Too few tasks were started, so rerun or cancel the job
            aJobImpl.rerunOrCancel(new StringBuilder().append("The ").append(aJobImpl.workUnitTypeForPrinting())
                .append(" was ").append("cancelled because only ")
                .append(numberOfTasksDispatched).append(" of its ")
                .append("tasks were started successfully on MATLAB workers\n")
                .append("whereas the minimum number of MATLAB workers required ")
                .append("to start running this job was ")
                .append(jobMinWorkers).append(".")
                .toString());
        }
        return true;
    }

    /**
     * Dispatch tasks of the given running job
     * @param aJobForDispatchingTasks The job whose tasks need dispatching
     * @param aWorkersForDispatchingTasks The workers to which the tasks should be dispatched
     */
    private void dispatchTasksOfARunningJob(JobImpl aJobForDispatchingTasks, Worker[] aWorkersForDispatchingTasks)
        throws MJSException {
        // Dispatch as many tasks as desired maxWorkers - numBusyWorkers.
        Uuid jobId = aJobForDispatchingTasks.getID();
        int numWorkersDesiredForDispatch = aJobForDispatchingTasks.getMaxWorkers();
        int numWorkersAlreadyBusy = WorkerPool.instance().getNumBusyWorkersForJob(jobId);
        // Example: max 8 with 3 busy allows up to 5 new tasks. If busy workers outnumber max, the
        // value is zero or negative and is passed on as is.
        int maxTasksToDispatchForJob = numWorkersDesiredForDispatch - numWorkersAlreadyBusy;
        runTaskDispatcher(aJobForDispatchingTasks, aWorkersForDispatchingTasks,
                          maxTasksToDispatchForJob);
    }

    /**
     * Run the task dispatcher on the given job
     * @param aJobForDispatchingTasks The job whose tasks need dispatching
     * @param aWorkersForDispatchingTasks The workers to which the tasks should be dispatched
     * @return How many tasks were dispatched.
     */
    private int runTaskDispatcher(JobImpl aJobForDispatchingTasks, Worker[] aWorkersForDispatchingTasks,
                                  int aMaxTasksToDispatchForJob)
        throws MJSException {
        // Sorting happens first so that workerIds follow the job's preferred order.
        aJobForDispatchingTasks.sortWorkers(aWorkersForDispatchingTasks);
        Uuid[] workerIds = getWorkerIDs(aWorkersForDispatchingTasks);
        return aJobForDispatchingTasks.getTaskDispatcherToUse().dispatchTasks(aJobForDispatchingTasks.getID(),
                                                                              aJobForDispatchingTasks.getJobMLType(),
                                                                              aJobForDispatchingTasks.isRestartWorker(),
                                                                              workerIds,
                                                                              aMaxTasksToDispatchForJob);
    }

    /**
     * @param aWorkers
     * @return the IDs for the given workers
     */
    private Uuid[] getWorkerIDs(Worker[] aWorkers) {
        Uuid[] workerIds = new Uuid[aWorkers.length];
        for (int i = 0; i < workerIds.length; i++) {
            // Every worker must be a WorkerProxy, otherwise a ClassCastException ends this pass.
            workerIds[i] = ((WorkerProxy) aWorkers[i]).getID();
        }
        return workerIds;
    }

    /**
     * @return current state of the Job Manager
     */
    private int getJobManagerState() {
        int jobManagerState;
        try {
            // A RemoteException is treated as state 2, which is not 1, so the runner does not stay
            // blocked waiting on it.
            jobManagerState = fJobManager.getState();
        } catch (RemoteException ex) {
            // The job manager state could not be read, so use state 2.
            jobManagerState = 2;
        }
        return jobManagerState;
    }

    /**
     * Determines if the given collection of workers contains at least 1 worker.
     * @param aWorkers The workers to check.
     * @return Whether the collection exists and contains at least 1 worker.
     */
    private boolean workersExist(Worker[] aWorkers) {
        return aWorkers != null && aWorkers.length > 0;
    }

    /**
     * Checked exception used when there are no workers available.
     */
    private static class NoWorkersAvailableException extends Exception {
    }

    /**
     * Runs available tasks for unit tests
     */
    public void runAvailableTasksForUnitTests() throws Exception {
        // Runs one dispatch pass on the caller's thread without waiting for a break request,
        // possibly alongside the runner thread.
        try {
            dispatchTasksOfAllRunningJobs();
            dispatchTasksOfAllQueuedJobs();
        } catch (NoWorkersAvailableException ex) {
        }
    }
}
