package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.workunit.messages.SimpleCancelMessage;

import java.rmi.RemoteException;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * A single background thread that dispatches tasks to workers. Other threads only signal it
 * through breakJobRunnerWait and terminate.
 */
public class JobRunner extends Thread {


    //
    // Members
    //
    private JobManager fJobManager;
    private JobManagerStorage fStorage;
    private boolean fBreakJobRunnerWait = false;

    private boolean fTerminateForUnitTest = false; // Set to true if thread needs to terminate in a unit test

    private JobCounter fJobCounter;


    //
    // Public methods
    //
    public JobRunner(JobManager jobManager, JobManagerStorage storage, JobCounter jobCounter) {
        fJobManager = jobManager;
        fStorage = storage;
        fJobCounter = jobCounter;
    }

    /**
     * Thread.start allows only one start, so a second call throws IllegalThreadStateException.
     */
    public synchronized void init() {
        start();
    }

    /**
     * Sets the terminate flag and wakes the thread, then blocks until run returns.
     */
    public synchronized void clear() throws InterruptedException {
        terminate();
        join();
    }

    public void runAvailableTasks() {
        breakJobRunnerWait();
    }

    public void workerIsIdle() {
        breakJobRunnerWait();
    }

    /**
     * Every Throwable is caught and the loop continues, so only the terminate flag ends this
     * thread.
     */
    @Override
    public void run() {
        while (true) {
            try {
                synchronized (this) {
                    if (fTerminateForUnitTest) {
                        break;
                    }
                }

                // This also returns on terminate, so one more dispatch pass can run before the
                // check above breaks out.
                waitForTasksAndWorkers();
                try {
                    // Running jobs are served first. A NoWorkersAvailableException from them skips
                    // the queued jobs for this pass.
                    dispatchTasksOfAllRunningJobs();

                    dispatchTasksOfAllQueuedJobs();
                }
                catch (NoWorkersAvailableException e) {
                    // This is expected. Just carry on.
                }

            }
            catch (Throwable throwable) {
                //fully catch all errors to protect thread.
                continue;
            }
        }
    }

    //
    // Private methods
    //
    private synchronized void breakJobRunnerWait() {
        fBreakJobRunnerWait = true;
        this.notifyAll();
    }

    private synchronized void terminate() {
        fTerminateForUnitTest = true;
        this.notifyAll();
    }

    /**
     * Waits on the lock until two conditions are met:
     * <p>
     * 1. The JobManager is not in state 1 <em>and</em> there are running or
     * queued jobs.
     * </p>
     * <p>
     * 2. The flag {@link #fBreakJobRunnerWait} is true, reset it and exit or
     * {@link #fTerminateForUnitTest} is true and exit.
     * </p>
     *
     *
     */
    private synchronized void waitForTasksAndWorkers() {
        while (!fTerminateForUnitTest) {
            // All three conditions must hold at once. A signal that arrives while the state is 1
            // or no jobs are counted leaves the flag set, so the next notifyAll rechecks without
            // losing it.
            if (getJobManagerState() != 1 && fJobCounter.queuedOrRunningJobsPresent() && fBreakJobRunnerWait) {
                fBreakJobRunnerWait = false;
                break;
            }
            else {
                try {
                    // Only breakJobRunnerWait and terminate call notifyAll. An interruption just
                    // rechecks the conditions.
                    this.wait();
                }
                catch (InterruptedException e) {
                    // Carry on...
                }
            }
        }
    }

    /**
     * Dispatch tasks of all queued jobs
     * @throws NoWorkersAvailableException When there are no workers available during the job
     * dispatch
     */
    private void dispatchTasksOfAllQueuedJobs() throws NoWorkersAvailableException, MJSException {
        // first job in state 1
        Uuid nextQueuedJob = fStorage.readFirstJobByState(1);
        // The queue head is re-read after each job, including one that failed to load, because
        // dispatching moves a job out of state 1.
        while (nextQueuedJob != null) {
            try {
                JobImpl nextJob = (JobImpl) fStorage.readWorkUnit(nextQueuedJob);
                Worker[] workers = nextJob.checkConstraintsAndRunJob(WorkerPool.instance().getIdleAndBusyWorkers());
                // If no workers are returned, the pass ends and the remaining queued jobs wait for
                // the next wake-up.
                if (!workersExist(workers)) {
                    break;
                }

                // If no tasks were dispatched, go round again with the same job.
                if (!dispatchTasksOfAQueuedJob(nextJob, workers)) {
                    // Skips re-reading the queue head and retries the same job ID.
                    continue;
                }
            }
            catch (WorkUnitNotFoundException e) {
                // move on.
            }
            catch (WorkUnitStateException e) {
                // move on and process next job.
            }

            // Get next job, null if not available.
            nextQueuedJob = fStorage.readFirstJobByState(1);
        }
    }

    private void dispatchTasksOfAllRunningJobs() throws NoWorkersAvailableException, MJSException {
        // for each job in state 2 with tasks in state 0, check if we can dispatch more tasks
        Uuid[] runningAndCancelledJobs = fStorage.readJobsByJobStateWithTasksInState(2, 0);
        for (Uuid nextJob : runningAndCancelledJobs) {
            try {
                JobImpl job = (JobImpl) fStorage.readWorkUnit(nextJob);
                // Workers are read per job, since dispatching to an earlier job turns idle workers
                // busy.
                Worker[][] workers = WorkerPool.instance().getIdleAndBusyWorkers();

                // index 0 holds the idle workers
                if (!workersExist(workers[0])) {
                    // Stops all dispatching for this pass, queued jobs included.
                    throw new NoWorkersAvailableException();
                }

                Worker[] availableWorkers = job.checkConstraintsOnRunningJob(workers);
                if (workersExist(availableWorkers)) {
                    dispatchTasksOfARunningJob(job, availableWorkers);
                }
            }
            catch (WorkUnitNotFoundException e) {
                //don't let this exception kill the JobRunner thread, move along
                //and process the next job.
                continue;
            }
            catch (WorkUnitStateException e) {
                continue;
            } catch (MJSException e) {
                // Rethrown after logging. run swallows it and waits for the next signal.
                PackageInfo.LOGGER.log(Level.SEVERE, "Could not dispatch tasks due to an MJSException.", e);
                throw e;
            }
        }
    }

    private boolean dispatchTasksOfAQueuedJob(JobImpl job, Worker[] availableWorkers) throws MJSException {

        int minWorkers = job.getMinWorkers();
        int numTasksDispatched = this.runTaskDispatcher(job, availableWorkers, job.getMaxWorkers());

        if (numTasksDispatched == 0) {
            return false;
        }

        // For example, with a minimum of 4 and 3 dispatched, the job is rerun or cancelled with a
        // message citing 3 tasks and its min workers.
        if (numTasksDispatched < job.getMinimumTasksToDispatch()) {
            FewerTasksThanMinWorkersMessage m = new FewerTasksThanMinWorkersMessage(job.workUnitTypeForPrinting(), numTasksDispatched, minWorkers);
            job.rerunOrCancel(m);
        }

        return true;
    }

    /**
     * Specialisation of SimpleCancelMessage to include the number of dispatched
     * tasks and the number of min workers defined by the WorkUnit.
     *
     *
     */
    private static class FewerTasksThanMinWorkersMessage extends SimpleCancelMessage {
        FewerTasksThanMinWorkersMessage(String workUnitTypeForPrinting, int numTasksDispatched, int minWorkers) {
            super(new mjs.FewerTasksThanMinWorkers(workUnitTypeForPrinting, Integer.toString(numTasksDispatched), Integer.toString(minWorkers)));
        }

    }

    private void dispatchTasksOfARunningJob(JobImpl job, Worker[] availableWorkers) throws MJSException {
        Uuid jobID = job.getID();
        // Only the job's spare capacity is offered: a maximum of 8 with 5 busy allows up to 3 more
        // tasks.
        this.runTaskDispatcher(job, availableWorkers, job.getMaxWorkers() - WorkerPool.instance().getNumBusyWorkersForJob(jobID));
    }

    private int runTaskDispatcher(JobImpl job, Worker[] availableWorkers, int dispatchSize) throws MJSException {
        // Sorting first makes the ID order follow the job's worker ordering.
        job.sortWorkers(availableWorkers);
        Uuid[] workerIds = this.getWorkerIDs(availableWorkers);
        int numTasksDispatched = job.getTaskDispatcherToUse().dispatchTasks(job.getID(), job.getJobMLType(), job.isRestartWorker(), workerIds, dispatchSize);
        return numTasksDispatched;
    }

    private Uuid[] getWorkerIDs(Worker[] availableWorkers) {
        Uuid[] workerIds = new Uuid[availableWorkers.length];
        for (int i = 0; i < workerIds.length; i++) {
            // Every worker passed in must be a WorkerProxy, or this throws ClassCastException.
            workerIds[i] = ((WorkerProxy) availableWorkers[i]).getID();
        }
        return workerIds;
    }

    private int getJobManagerState() {
        int jmState;
        // An unreachable job manager counts as state 2, which does not block dispatch in
        // waitForTasksAndWorkers.
        try {
            jmState = fJobManager.getState();
        }
        catch (RemoteException e) {
            // fall back to state 2 if the JobManager can't be reached.
            jmState = 2;
        }
        return jmState;
    }

    private boolean workersExist(Worker[] workerList) {
        // Both null and empty mean no workers.
        return workerList != null && workerList.length > 0;
    }

    /**
     * Exception used to bail out of the dispatch process in dire circumstance (i.e.
     * insufficient workers in list). Should not be a serious problem and does not
     * need a stack trace.
     *
     *
     */
    private static class NoWorkersAvailableException extends Exception { }

    //
    // Mainly for test usage
    //
    public void runAvailableTasksForUnitTests() throws Exception {
        // Runs on the caller's thread, with no wait for state, jobs or a signal.
        try {
            dispatchTasksOfAllRunningJobs();
            dispatchTasksOfAllQueuedJobs();
        }
        catch (NoWorkersAvailableException e) {
            //do nothing.
        }
    }

}
