package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.ClientPermission;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.worker.InvalidCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.TaskLicenseErrorException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.DelayedLocalizedCancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Dispatches Tasks to Workers on a Job Manager.
 * 
 * There are two types of task dispatcher; one for ordinary jobs the other for simultaneous-tasks
 * (pml) jobs.
 */
public abstract class TaskDispatcher {
    
    /**
     * fStorage is protected so subclasses can read the job before dispatching. All five
     * collaborators are shared by every SendTask thread this dispatcher starts.
     */
    protected final JobManagerStorage fStorage;
    protected final AuthorisationModule fAuthorisationModule;
    private final ExporterFactory fExporterFactory;
    private final PermissionChecker fPermissionChecker;
    private final WorkerPool fWorkerPool;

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
    protected TaskDispatcher(JobManagerStorage aStorage, 
                          AuthorisationModule aAuth, 
                          ExporterFactory aExporterFactory,
                          PermissionChecker aPermissionChecker,
                          WorkerPool aWorkerPool) {
        
        fStorage = aStorage;
        fAuthorisationModule = aAuth;
        fExporterFactory = aExporterFactory;
        fPermissionChecker = aPermissionChecker;
        fWorkerPool = aWorkerPool;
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
    abstract protected int dispatchTasks(Uuid aJobID,
                                         int aJobMLType,
                                         boolean aJobRestartWorker,
                                         Uuid[] aIdleWorkers,
                                         int aMaxWorkersToUse) throws MJSException;

    /**
     * Shared task dispatch facility
     * @param aJobID
     * @param aJobMLType
     * @param aJobRestartWorker
     * @param aIdleWorkers
     * @param aMaxWorkersToUse
     * @return the number of tasks sent
     * @throws MJSException
     *             if there is an error reading the job
     */
    protected int dispatchTasks(Uuid aJobID, 
                             int aJobMLType, 
                             boolean aJobRestartWorker,
                             List<Uuid> aIdleWorkers, 
                             int aMaxWorkersToUse) throws MJSException {
        // Dispatches in rounds until there is no pending task, no idle worker or no allowance
        // left. aIdleWorkers is changed in place: workers that took a task are removed, and
        // callers may rely on what remains afterwards. For example, with 5 idle workers, a limit
        // of 3 and 10 pending tasks, round one sends 3. If 2 succeed and 1 worker stays idle, the
        // list becomes that worker plus the 2 unused ones, and the limit drops to 1.
        int totalSent = 0;
        int tasksSent = 0;
        int numWorkers = 0;
        List<Uuid> workers = aIdleWorkers;
        
        while (true) {
            PackageInfo.LOGGER.log(Level.FINEST, "Dispatching tasks for " + aJobID + ". maxWorkersToUse: " + aMaxWorkersToUse +
                ", current number of idle workers: " + workers.size());
            
            // Find how many tasks need to be sent this time round
            numWorkers = Math.min(workers.size(), aMaxWorkersToUse);
            
            // Read as many pending tasks as we can (state 0)
            Uuid[] tasks = fStorage.readTasksByJobIDAndState(aJobID,
                                                             0,
                                                             numWorkers);

            PackageInfo.LOGGER.log(Level.FINEST, "Preparing to dispatch the following pending tasks of job (id " + aJobID + "): " +
                Arrays.toString(tasks));

            // Number of workers to be used is the minimum of the number of available workers and 
            // number of pending tasks
            int numTasksToSend = Math.min(tasks.length, numWorkers);

            // This is the loop's only exit. It is reached when there are no pending tasks, no
            // workers left, or a limit of zero or less.
            if (numTasksToSend <= 0) {
                PackageInfo.LOGGER.log(Level.FINEST, "No workers available to dispatch, min(numTasks, numWorkers): " + numTasksToSend);
                return totalSent;
            }

            // Get the available workers from the list in order and pick
            // the tasks sequentially from the tasks array
            TaskIDAndWorkerID[] tasksAndWorkers = new TaskIDAndWorkerID[numTasksToSend];            
            for ( int i=0; i < numTasksToSend; i++ ) {
                // Taking from the front pairs workers in list order, so workers put back at the
                // front in an earlier round are tried first. This removal also changes the
                // caller's list.
                Uuid currentWorker = workers.remove(0);
                Uuid currentTask = tasks[i];
                tasksAndWorkers[i] = new TaskIDAndWorkerID(currentTask, currentWorker);
            }
         
            // sendTasksToWorkers fills this with workers whose send failed while they stayed idle.
            // A failed worker that is no longer idle is dropped from the list for good.
            List<Uuid> failedWorkers = new ArrayList<Uuid>();

            // Dispatch the Tasks
            tasksSent = sendTasksToWorkers(tasksAndWorkers, aJobID, aJobMLType, aJobRestartWorker, failedWorkers);
            PackageInfo.LOGGER.log(Level.FINEST, "Sent " + tasksSent + " tasks to workers");
            
            // Only successful sends count against the limit, so a failed send leaves its slot for
            // the next round.
            aMaxWorkersToUse -= tasksSent;
            // Returned workers go ahead of untried ones and keep their relative order.
            workers.addAll(0, failedWorkers);
            totalSent += tasksSent;
        }
    }

    /**
     * Sends an array of tasks to their corresponding workers, where each task and worker
     * is held in a TaskIDAndWorkerID object.
     * 
     * Return the number of tasks that were succesfully dispatched along with a list of 
     * all workers that did not have a task successfully dispatched.
     */
    private int sendTasksToWorkers(TaskIDAndWorkerID[] aTasksAndWorkers,
                                   Uuid aJobID, int aJobMLType,
                                   boolean aJobRestartWorker, 
                                   List<Uuid> aFailedWorkers) {
        // Each send makes remote calls, so one thread per pair keeps a slow worker from holding up
        // the others. A send that neither succeeded nor left its worker idle is counted in neither
        // result.
        int tasksSent = 0;
        int numberTasksToSend = aTasksAndWorkers.length;

        // We need to create as many threads of 'SendTask' as tasks to be sent, so
        // we can do it concurrently, to ensure there are no bottlenecks
        SendTask[] sendThreads = new SendTask[numberTasksToSend];
        for (int i=0; i < numberTasksToSend; i++) {
            Uuid currentTask = aTasksAndWorkers[i].getTaskID();
            Uuid currentWorker = aTasksAndWorkers[i].getWorkerID();
            
            sendThreads[i] = new SendTask(currentTask, currentWorker, aJobID, aJobMLType, aJobRestartWorker);
            sendThreads[i].start();
        }

        // Wait for threads to finish, determine which were successful and
        // which weren't and add to the failed workers array
        for (int i=0; i < numberTasksToSend; ) {
            // i only advances after a completed join, so an interrupt repeats the wait on the same
            // thread instead of skipping it. The interrupt is not passed on.
            try {
                sendThreads[i].join();
                // Reading the SendTask flags after join is enough for visibility, since join
                // orders the thread's writes before this read.
                if (sendThreads[i].isSendSuccessful()) {
                    tasksSent++;
                } else if (sendThreads[i].isWorkerStillIdle()) {
                    aFailedWorkers.add(sendThreads[i].getWorkerID());
                }
                i++;
            } catch (InterruptedException ie) {
                // Ignore and force recheck
            }
        }
        
        return tasksSent;
    }

    /** 
     * Handles the dispatching of a single task
     */
    private class SendTask extends Thread {

        /**
         * iSendSuccessful is set only by dispatchSucceeded. iWorkerStillIdle starts true and goes
         * false once dispatchBegun is entered, so a send that returns before locking the worker
         * reports the worker as reusable.
         */
        private Uuid iTaskID;
        private Uuid iWorkerID;
        private Uuid iJobID;
        private int  iJobMLType;
        private boolean iJobRestartWorker;
        private boolean iSendSuccessful = false;
        private boolean iWorkerStillIdle = true;

        /**
         * Constructor for SendTask object
         * 
         * @param aTaskID
         *            the task's ID
         * @param aWorkerID
         *            the task's worker's ID
         * @param aJobID
         *            the ID of the Job of the Task to be dispatched
         * @param aJobMLType
         *            the MATLAB Type of the Job of the Task to be dispatched
         * @param aJobRestartWorker
         *            indicates whether the Worker for this Task should be restarted before dispatching this Task
         */
        SendTask(final Uuid aTaskID, 
                        final Uuid aWorkerID, 
                        final Uuid aJobID, 
                        final int aJobMLType,
                        final boolean aJobRestartWorker) {
            iTaskID = aTaskID;
            iWorkerID = aWorkerID;    
            iJobID = aJobID;
            iJobMLType = aJobMLType;
            iJobRestartWorker = aJobRestartWorker;
        }
        
        /**
         * Perform dispatch of this task to the worker 
         */
        @Override
        public void run() {

            TaskImpl task;
            int logLevel;
            UserIdentity taskOwnerIdentity;
            try {
                // The task and job are read before the worker is locked. A failed task read leaves
                // the worker idle and eligible for the next round; a failed job read does not.
                task = (TaskImpl)fStorage.readWorkUnit(iTaskID);
                logLevel = task.getLogLevel();
                taskOwnerIdentity = new UserIdentity(task.getUserName());
            } catch (StorageException se) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to read task from storage during dispatch. Task ID: " + iTaskID,  se);
                return;
            }

            JobImpl job;
            try {
                job = (JobImpl)fStorage.readWorkUnit(iJobID);
            } catch (StorageException se) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to read job from storage. Job ID: " + iJobID,  se);
                iWorkerStillIdle = false;
                return;
            }
            String matlabRelease = job.getMATLABRelease();

            // Retrieve credentials for the Web License Service
            // Note that these may be null
            NontransferableCredentials webLicensingCredentials;
            try {
                webLicensingCredentials = job.getCredentials();
            } catch (MJSException ex) {
                
                // Without credentials the job cannot run anywhere, so the whole job is cancelled,
                // not just this send. The worker has not been locked at this point.
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get job credentials. This is a fatal error, cancelling job.", ex);
                
                try {

                    job.cancel(new SimpleCancelMessage(new mjs.FailedToGetJobCredentials()));
                    
                } catch (MJSException ex2) {
                    
                    PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cancel job.", ex2);
                }
                
                return;
            }

            WorkerProxy worker;
            try {
                // This locks the worker as taskDispatchBegun() means the worker
                // changes state to running.  The respective end state depends
                // on whether the dispatch succeeds or fails.                
                worker = dispatchBegun(task);
                // A null worker leaves iWorkerStillIdle false, so the worker is not retried. After
                // an exception it is retried only if dispatchBegun returned it to idle.
                if (worker == null) { 
                    // We couldn't retrieve this worker for some reason. 
                    PackageInfo.LOGGER.log(Level.INFO, "Task cannot be dispatched because worker is not available. Task ID: " + iTaskID + "; Worker ID: " + iWorkerID);
                    return;
                }
            } catch (MJSException ex) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to dispatch task to worker. Task ID: " + iTaskID + "; Worker ID: " + iWorkerID);
                return;
            }
            
            // Prepare credentials for the worker

            // Worker credentials.  This is the object to be sent over the wire.
            CredentialStore workerCredentialStore = new SingleUserCredentialStore<>();
            // The provider is created only after the worker is locked, and the finally block below
            // unexports it on every path out of the try.
            CredentialProviderImpl workerCredentialProvider = new CredentialProviderImpl<>(workerCredentialStore, 
                                                                                          fExporterFactory.createExporter());
            
            // The worker is locked from here on. Every exit calls dispatchSucceeded,
            // dispatchFailed or dispatchFailedExceptionOnWorker so the pool learns the outcome.
            try {
                // Determine whether the worker has the necessary permissions 
                // to perform this task

                boolean workerHasNecessaryPermissions = fPermissionChecker.checkPermissions(worker, ClientPermission.ALL_PERMISSIONS);

                // If the worker doesn't have the necessary permissions, bail out
                if (!workerHasNecessaryPermissions) {

                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "Task dispatch failed as the worker did not have the permissions required to run this task.");

                    dispatchFailed(task);
                    return;
                }

                // We have the necessary permissions; do the dispatch

                UserCredentials userCredentialsForWorker = fAuthorisationModule.getCredentials(taskOwnerIdentity);
                
                // The job's web licensing credentials are optional and are attached only when
                // present.
                if (webLicensingCredentials != null) {
                    userCredentialsForWorker.putCredentialsForRole(CredentialRole.WEB_LICENSE_INFO, webLicensingCredentials);
                }
                
                // The proxy sent with the task is backed by this store, so the credentials must be
                // in it before executeTask.
                workerCredentialStore.putCredentials(userCredentialsForWorker);

                JobAndTaskIdentifier jobAndTaskIdentifier = new JobAndTaskIdentifier(iJobID, task);
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending task " + task.getNum() + " " + jobAndTaskIdentifier.getTaskAttemptIdentifier() + " to worker " + worker.getName() + " on computer " + worker.getHostName());

                worker.executeTask(jobAndTaskIdentifier,
                                   iJobMLType,
                                   iJobRestartWorker,
                                   logLevel, 
                                   taskOwnerIdentity,
                                   workerCredentialProvider.getProxy(),
                                   matlabRelease);
                // Reached only when executeTask returned normally.
                dispatchSucceeded(task);

            } catch (CredentialsNotFoundException ex) {

                // These three failures are caught ahead of Throwable because they come from the
                // worker side. The task is cancelled with the cause instead of being handled by
                // dispatchFailed.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task dispatch failed as the required credentials were not provided.", ex);

                dispatchFailedExceptionOnWorker(task, ex, worker);

            } catch (InvalidCredentialsException ex) {

                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task dispatch failed as the specified credentials were invalid.", ex);

                dispatchFailedExceptionOnWorker(task, ex, worker);
                
            } catch (TaskLicenseErrorException ex) {
                
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task dispatch failed due to a MATLAB license error.", ex);
                
                dispatchFailedExceptionOnWorker(task, ex, worker);
                
            } catch (Throwable ex) {

                // Any other failure, including runtime errors, goes through dispatchFailed. That
                // method updates the pool depending on whether the task finished abnormally.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "An exception occurred during dispatch of task " + task.getNum(), ex);

                dispatchFailed(task);

            } finally {

                // Runs whether the send succeeded or failed.
                workerCredentialProvider.unexport();
            }
        }

        /**
         * update workers and task that a dispatch is beginning
         * if any MJSExceptions are encountered then dispatch is
         * assumed to have failed.
         * @param aTask
         * @throws MJSException
         */
        private WorkerProxy dispatchBegun(TaskImpl aTask) throws MJSException {
            // avoid re-use of the worker while we dispatch
            iWorkerStillIdle = false;
            // iWorkerStillIdle is already cleared, so if taskDispatchBegun throws or returns null
            // the worker is not put back on the retry list.
            WorkerProxy worker = fWorkerPool.taskDispatchBegun(iWorkerID);

            if(worker != null) {
                try {
                    aTask.dispatchBegun(worker);
                } catch (MJSException ex) {
                    // unlock this worker before re-throwing
                    fWorkerPool.returnWorkerToIdle(iWorkerID);
                    // The pool has been told the worker is idle again, so it may be given a task
                    // in the next round.
                    iWorkerStillIdle = true;
                    throw ex; // tell caller that dispatch attempt failed
                }
            }
            return worker;
        }

        /**
         * Handle any exceptional cases that occur during dispatch
         */
        private void dispatchFailed(TaskImpl aTask) {
            // An abnormally finished task has its job and task identity passed to the pool.
            // Otherwise the worker is reported as failed. The task is marked failed on both
            // branches.
            if(!aTask.isFinishedAbnormally()) {
                // the task did not finish abnormally, so the worker is in a bad state
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task " + aTask.getNum() + " failed to dispatch, worker is in a bad state.");
                fWorkerPool.taskDispatchFailed(iWorkerID);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task " + aTask.getNum() + " finished abnormally during failed dispatch.");
                fWorkerPool.taskDispatchFailedForAbnormallyFinishedTask(iWorkerID, new JobAndTaskIdentifier(iJobID, aTask));
            }

            aTask.dispatchFailed();
        }
        
        /**
         * Method to call when dispatch fails because of an error on the worker,
         * caused by a missing credential, invalid credentials or a license error.
         * @param aTask
         * @param aException
         * @param aWorker
         */
        private void dispatchFailedExceptionOnWorker(TaskImpl aTask, Exception aException, WorkerProxy aWorker) {
            // Unlike dispatchFailed, this path does not report the worker as failed. It cancels
            // the task and asks the worker to stop running it.
            aTask.dispatchFailed();
            
            try {
                
                aTask.cancel(TaskDispatchFailedOnWorkerMessage.getMessage(aException));
                
            } catch (MJSException ex){
                // A failed cancel is only logged, and the worker is still told to stop the task.
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cancel task", ex);
            }
                        
            // the task has been cancelled, so tell the worker to stop running it
            fWorkerPool.cancelTaskOnWorker(new WorkerTaskInfo(aWorker, new JobAndTaskIdentifier(iJobID, aTask)));
        }

        /**
         * Marks the dispatch as successful
         */
        private void dispatchSucceeded(TaskImpl aTask) {
            // sendTasksToWorkers counts this flag after join.
            iSendSuccessful = true;
            
            fWorkerPool.taskDispatchSucceeded(iWorkerID, new JobAndTaskIdentifier(iJobID, aTask));
            aTask.dispatchSucceeded();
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

    /**
     * Class to hold a task and worker ID together
     */
    private static class TaskIDAndWorkerID {
        /**
         * dispatchTasks builds the pairs with tasks in the order storage returned them and workers
         * in list order.
         */
        private Uuid iTaskID;
        private Uuid iWorkerID;
        
        TaskIDAndWorkerID(Uuid aTaskID, Uuid aWorkerID) {
            iTaskID = aTaskID;
            iWorkerID = aWorkerID;
        }
        
        Uuid getTaskID() {
            return iTaskID;
        }
        
        Uuid getWorkerID() {
            return iWorkerID;
        }
    }
    
    /**
     * A localized DelayedLocalizedCancelMessage that is used when the task dispatch failed on the worker
     */
    private static class TaskDispatchFailedOnWorkerMessage extends DelayedLocalizedCancelMessage {

        TaskDispatchFailedOnWorkerMessage(String aReason, String aDetailedReason) {
            super(new mjs.TaskDispatchFailedOnWorker(aReason), 
                  new mjs.TaskDispatchFailedOnWorker(aDetailedReason));
        }
        
        public static DelayedLocalizedCancelMessage getMessage(Exception aCausedByException) {

            // The same exception yields both a short reason and a detailed one, chosen by the
            // boolean flag. Both go into the task's cancel message.
            String reason = new ErrorPrinterImpl().getReverseCauseMessage(aCausedByException, false);
            String detailedReason = new ErrorPrinterImpl().getReverseCauseMessage(aCausedByException, true);
                        
            return new TaskDispatchFailedOnWorkerMessage(reason, detailedReason);
        }
    }
}
