package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.Trustee;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.InvalidCredentialsException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerNotReadyException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.util.ArrayList;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Pairs pending tasks with candidate workers and sends each task on its own thread.
 */
public abstract class TaskDispatcher {

    protected final JobManagerStorage fStorage;
    protected final AuthorisationModule fAuthorisationModule;
    private final ExporterFactory fExporterFactory;

    protected TaskDispatcher(final JobManagerStorage storage, final AuthorisationModule authzModule, 
            final ExporterFactory exporterFactory) {
        fStorage = storage;
        fAuthorisationModule = authzModule;
        fExporterFactory = exporterFactory;
    }
    
    protected abstract int dispatchTasks(Uuid jobID, int jobMLType, boolean jobRestartWorker, Uuid[] tentativeWorkerIDs, int maxTasks);

    /**
     * Repeats rounds until no pending task is fetched, which also happens once the worker list or
     * the budget reaches zero. The list is consumed from the front, and workers that stayed idle
     * after a failed send are put back at the front. Example: with 3 workers, a budget of 5 and 2
     * pending tasks, a round fetches 2, and if both sends succeed the next round fetches at most
     * 1.
     */
    protected int dispatchTasks(Uuid jobID, int jobMLType, boolean jobRestartWorker, List<Uuid> tentativeWorkerIDs, int maxTasks) {
        final int total = maxTasks;
        while (true) {
            int numToFetch = Math.min(tentativeWorkerIDs.size(), maxTasks);
            // State 0 selects the pending tasks of the job
            Uuid[] taskIDs = fStorage.readTasksByJobIDAndState(jobID, 0, numToFetch);
            // The batch never exceeds the number requested, even if storage returns more.
            int taskBatchSize = Math.min(taskIDs.length, numToFetch);
            if (taskBatchSize <= 0) {
                break;
            }
            TaskIDAndWorkerID[] tasksToSend = new TaskIDAndWorkerID[taskBatchSize];
            for (int i = 0; i < taskBatchSize; i++) {
                // Removing workers from the front leaves the caller's list holding only the unused
                // workers. TaskDispatcherForParallelJobs relies on this.
                Uuid workerID = tentativeWorkerIDs.remove(0);
                Uuid taskID = taskIDs[i];
                tasksToSend[i] = new TaskIDAndWorkerID(taskID, workerID);
            }
            List<Uuid> returnedIdleWorkerIDs = new ArrayList<Uuid>();
            final int numSends = sendTasksToWorkers(tasksToSend, jobID, jobMLType, jobRestartWorker, returnedIdleWorkerIDs);
            maxTasks -= numSends;
            // Returned workers go to the front in processing order, so they are tried first in the
            // next round.
            tentativeWorkerIDs.addAll(0, returnedIdleWorkerIDs);
        }
        // The number of successful sends, from the budget consumed. For example, 5 - 3 = 2.
        return total - maxTasks;
    }
    
    /**
     * Sends the tasks to the workers.
     * 
     * @param tasksToSend an array of IDs of tasks to send
     * @param jobID the ID of the job to which all these tasks belong
     * @param jobMLType the type of the job
     * @param jobRestartWorker whether the job requires the workers to be restarted after it
     *        completes
     * @param idleWorkerIDs an empty list into which it will add, in the order that it processed
     *        the list of tasks, the IDs of any selected workers that are still idle after
     *        their send has finished
     * @return the number of tasks successfully sent
     */
    private int sendTasksToWorkers(TaskIDAndWorkerID[] tasksToSend, Uuid jobID, int jobMLType, boolean jobRestartWorker,
            List<Uuid> idleWorkerIDs) {
        int numTasksToSend = tasksToSend.length;
        int numTasksSendSuccessful = 0;
        SendTask[] sendTasks = new SendTask[numTasksToSend];

        // Spawn a new thread for each task dispatch
        for (int i = 0; i < numTasksToSend; ++i) {
            Uuid taskID = tasksToSend[i].getTaskID();
            Uuid workerID = tasksToSend[i].getWorkerID();
            sendTasks[i] = new SendTask(taskID, workerID, jobID, jobMLType, jobRestartWorker);
            sendTasks[i].start();
        }

        // Wait until all of the dispatch threads have finished
        for (int i = 0; i < numTasksToSend; ) {
            try {
                // This should only block until the corresponding task is dispatched
                sendTasks[i].join();
                if (sendTasks[i].isSendSuccessful()) {
                    ++numTasksSendSuccessful;
                } else if (sendTasks[i].isWorkerStillIdle()) {
                    idleWorkerIDs.add(sendTasks[i].getWorkerID());
                }
                ++i; 
            } catch (InterruptedException e) {
                // Do nothing and try again
            }
        }
        return numTasksSendSuccessful;
    }



    /**
     * Thread that dispatches a single task to a single worker.
     */
    private class SendTask extends Thread {

        private Uuid iTaskID;
        private Uuid iWorkerID;
        private Uuid iJobID;
        private int iJobMLType;
        private boolean iJobRestartWorker;
        private boolean iSendSuccessful = false;
        /**
         * Starts true so that a task that cannot be read hands its untouched worker back to the
         * caller.
         */
        private boolean iWorkerStillIdle = true;

        SendTask(Uuid taskID, Uuid workerID, Uuid jobID, int jobMLType, boolean jobRestartWorker) {
            iTaskID = taskID;
            iWorkerID = workerID;
            iJobID = jobID;
            iJobMLType = jobMLType;
            iJobRestartWorker = jobRestartWorker;
        }

        @Override
        public void run() {

            TaskImpl task;
            int logLevel;
            UserIdentity userId;

            try {
                task = (TaskImpl) fStorage.readWorkUnit(iTaskID);
                logLevel = task.getLogLevel();
                userId = new UserIdentity(task.getUserName());
            } catch (WorkUnitNotFoundException e) {
                // The task is unable to be dispatched because it doesn't exist
                return;
            }

            // Inform the job and the worker that the dispatch is starting
            Worker worker;
            try {
                worker = dispatchBegun(task);
            } catch (WorkUnitStateException e) {
                // Not in appropriate state to begin dispatch
                return;
            } catch (WorkerNotReadyException e) {
                // Worker is not in IDLE state
                return;
            }

            try {
                // Send task
                Credentials credentials = fAuthorisationModule.getCredentialsForTrustee(userId, (Trustee) worker);
                CredentialStore credentialStore = new CredentialStore<Credentials>(credentials);
                CredentialProviderImpl provider = new CredentialProviderImpl<Credentials>(credentialStore, fExporterFactory.createExporter());
                JobAndTaskIdentifier taskIdentifier = new JobAndTaskIdentifier(iJobID, task);

                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending task " + task.getNum() + " " + taskIdentifier.getTaskAttemptIdentifier() + " to worker " + worker.getName() + " on computer " + worker.getHostName());
                try {
                    worker.executeTask(taskIdentifier, iJobMLType, iJobRestartWorker, logLevel, userId, provider.getProxy());
                } finally {
                    provider.unexport();
                }

                // Dispatch has succeeded
                dispatchSucceeded(task);
                return;
            } catch (CredentialsNotFoundException e) {
                // Credential problems cancel the task before the common failure handling below.
                task.cancel(e.getMessage());
            } catch (InvalidCredentialsException e) {
                task.cancel(e.getMessage());
            } catch (Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "An exception occurred during dispatch of task " + task.getNum(), t);
            }
            // Reached after any failure in the send block above.
            dispatchFailed(task);
        }

        private Worker dispatchBegun(TaskImpl task) throws WorkUnitStateException, WorkerNotReadyException {
            // Cleared before asking the pool, so a worker the pool would not supply is not handed
            // back as idle. It is set again only after the worker is returned to idle.
            iWorkerStillIdle = false;
            Worker worker = WorkerPool.instance().taskDispatchBegun(iWorkerID);
            if (worker == null) {// No worker is available for this dispatch
                throw new WorkerNotReadyException();
            }
            try {
                task.dispatchBegun(worker);
            } catch (WorkUnitStateException e) {
                WorkerPool.instance().returnWorkerToIdle(iWorkerID);
                iWorkerStillIdle = true;
                throw e;
            }
            return worker;
        }

        private void dispatchFailed(TaskImpl task) {
            // An abnormally finished task uses a different pool notification, which carries the
            // task identifier.
            if (task.isFinishedAbnormally()) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task " + task.getNum() + " finished abnormally during failed dispatch");
                WorkerPool.instance().taskDispatchFailedForAbnormallyFinishedTask(iWorkerID, new JobAndTaskIdentifier(iJobID, task));
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task " + task.getNum() + " failed to dispatch, but didn't finish abnormally");
                WorkerPool.instance().taskDispatchFailed(iWorkerID);
            }
            task.dispatchFailed();
        }

        private void dispatchSucceeded(TaskImpl task) {
            // Set before the pool and the task are notified. The joining thread reads it only
            // after join, which makes the write visible.
            iSendSuccessful = true;
            WorkerPool.instance().taskDispatchSucceeded(iWorkerID, new JobAndTaskIdentifier(iJobID, task));
            task.dispatchSucceeded();
        }

        boolean isSendSuccessful() {
            return iSendSuccessful;
        }

        boolean isWorkerStillIdle() {
            return iWorkerStillIdle;
        }

        Uuid getWorkerID() {
            return iWorkerID;
        }
    }



    private class TaskIDAndWorkerID {

        private Uuid iTaskID;
        private Uuid iWorkerID;

        TaskIDAndWorkerID(final Uuid taskID, final Uuid workerID) {
            iTaskID = taskID; 
            iWorkerID = workerID;
        }

        Uuid getTaskID() {
            return iTaskID;
        }

        Uuid getWorkerID() {
            return iWorkerID;
        }
    }

}
