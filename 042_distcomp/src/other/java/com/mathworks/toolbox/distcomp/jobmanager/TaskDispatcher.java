/*
 * Sends the pending tasks of one job to a list of workers in rounds, with one SendTask thread per
 * task-worker pair. Each round pairs worker IDs from the front of the caller's list with task IDs
 * read from storage, up to the remaining limit. It starts all the threads, waits for every one,
 * and puts back at the front of the list the workers whose send failed but which were left idle. A
 * SendTask reads the task and its job, claims the worker in the WorkerPool, rechecks permissions,
 * and places the solver's credentials behind an exported credential provider. It then asks the
 * worker to execute the task and reports success or failure to the WorkerPool and the task.
 * Subclasses supply the array-based entry point and call the list-based loop.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.ClientPermission;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.InvalidCredentialsException;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.worker.matlab.TaskLicenseErrorException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.jini.id.Uuid;

public abstract class TaskDispatcher {
  protected final JobManagerStorage fStorage;
  protected final AuthorisationModule fAuthorisationModule;
  private final ExporterFactory fExporterFactory;
  private final PermissionChecker fPermissionChecker;
    
  protected TaskDispatcher(JobManagerStorage storage, 
                           AuthorisationModule authorisationModule, 
                           ExporterFactory exporterFactory, 
                           PermissionChecker permissionChecker) {
    fStorage = storage;
    fAuthorisationModule = authorisationModule;
    fExporterFactory = exporterFactory;
    fPermissionChecker = permissionChecker;
  }

  /**
   * Entry point for subclasses; it takes the candidate workers as an array and returns how many
   * tasks were dispatched.
   */
  protected abstract int dispatchTasks(Uuid jobID, int jobNumUnmatchedLabs,
                                       boolean isMatlabPoolJob, Uuid[] workersToTry, int maximumNumberToDispatch)
    throws MJSException;


  /**
   * Changes workersToTry in place: workers that received a task are removed, so afterwards the
   * list holds only the workers still available. Example: with workers [w1,w2,w3], a limit of 5
   * and two pending tasks, numberToAssign is 3, then 2 after the read. w1 and w2 are taken, and if
   * only w1 succeeds while w2 stays idle, the next round starts with [w2,w3] and a limit of 4.
   */
  protected int dispatchTasks(
    Uuid jobID, 
    int jobNumUnmatchedLabs, 
    boolean isMatlabPoolJob, 
    List<Uuid> workersToTry, 
    int maximumNumberToDispatch)
      throws MJSException {
    int numberDispatched = 0;
    while(true) {
      // Find out how many tasks we need to assign to the workers.
      // we stop when we either run out of workers and/or tasks,
      // or when we exhaust the maximumNumberToDispatch.
      int numberToAssign = Math.min(workersToTry.size(), maximumNumberToDispatch);
      // Reads up to numberToAssign task IDs of the job in state 0. Fewer may come back, so the
      // count is clamped to what was found.
      Uuid[] taskIDs =
        fStorage.readTasksByJobIDAndState(jobID, 0, numberToAssign);
      numberToAssign = Math.min(taskIDs.length, numberToAssign);
      // Ends the loop when no workers remain, the dispatch limit is used up, or no task in state 0
      // is left.
      if(numberToAssign <= 0) {
        break;
      }
      
      TaskIDAndWorkerID[] taskIDAndWorkerIDs = new TaskIDAndWorkerID[numberToAssign];
      for(int ii = 0; ii < numberToAssign; ii++) {
        // Taking workers from the front of the list gives each worker at most one task per round.
        Uuid workerID = (Uuid)workersToTry.remove(0);
        Uuid taskID = taskIDs[ii];
        taskIDAndWorkerIDs[ii] = new TaskIDAndWorkerID(taskID, workerID);
      }
      ArrayList unsuccessfulDispatchWorkerIDs = new ArrayList();
      int numberSentOK =
        sendTasksToWorkers(taskIDAndWorkerIDs, jobID, jobNumUnmatchedLabs, isMatlabPoolJob, unsuccessfulDispatchWorkerIDs);
      maximumNumberToDispatch -= numberSentOK;
      // Workers whose send failed but which stayed idle go back to the front for the next round.
      // Workers left busy are not put back.
      workersToTry.addAll(0, unsuccessfulDispatchWorkerIDs);
      numberDispatched += numberSentOK;
    }
    return numberDispatched;
  }

  /**
   * Starts every send before joining any, so the sends run concurrently. The method returns only
   * after every thread has finished, and it collects the idle failures into
   * unsuccessfulDispatchWorkerIDs.
   */
  private int sendTasksToWorkers(TaskIDAndWorkerID[] taskIDAndWorkerIDs, 
    Uuid jobID, int jobNumUnmatchedLabs, boolean isMatlabPoolJob, 
    List<Uuid> unsuccessfulDispatchWorkerIDs) {
    int numberSentOK = 0;
    int numberToAssign = taskIDAndWorkerIDs.length;
    SendTask[] sendTasks = new SendTask[numberToAssign];
    for(int ii = 0; ii < numberToAssign; ii++) {
      Uuid taskID = taskIDAndWorkerIDs[ii].getTaskID();
      Uuid workerID = taskIDAndWorkerIDs[ii].getWorkerID();
      sendTasks[ii] = new SendTask(taskID, workerID, jobID, jobNumUnmatchedLabs, isMatlabPoolJob);
      sendTasks[ii].start();
    }
    for (int ii=0; ii<numberToAssign; ii++) {
      while (true) {
        try {
          // join gives a happens-before edge with the thread's writes, so the flags read next are
          // the values the thread set. An interrupt is swallowed and the join retried, so no
          // thread is left unwaited.
          sendTasks[ii].join();
          if (sendTasks[ii].isSendSuccessful()) {
            numberSentOK++;
          }
          else if (sendTasks[ii].isWorkerStillIdle()) {
            unsuccessfulDispatchWorkerIDs.add(sendTasks[ii].getWorkerID());
          }
          break;
        }
        catch (InterruptedException e) {
          // Ignore and wait again.
        }
      }
    }
    return numberSentOK;
  }

  /**
   * iWorkerStillIdle stays true unless dispatchBegun has claimed the worker or the job could not be
   * read. Every other early return before that point leaves the worker free for another task.
   */
  private class SendTask extends Thread {
    /**
     * Every field except the two flags is set once, in the constructor. The thread writes the
     * flags, and the dispatcher reads them only after join.
     */
    private Uuid iTaskID;
    private Uuid iWorkerID;
    private Uuid iJobID;
    private int iJobNumUnmatchedLabs;
    private boolean iJobIsMatlabPool;
    private boolean iSendSuccessful;
    private boolean iWorkerStillIdle;

    SendTask(Uuid taskID, Uuid workerID, Uuid jobID, int jobNumUnmatchedLabs, boolean jobIsMatlabPool) {
      iSendSuccessful = false;
      iWorkerStillIdle = true;  // Assume idle until proved otherwise.
      iTaskID = taskID;
      iWorkerID = workerID;
      iJobID = jobID;
      iJobNumUnmatchedLabs = jobNumUnmatchedLabs;      
      iJobIsMatlabPool = jobIsMatlabPool;
    }
    
    /**
     * Returning after a failed read of the task leaves the send unsuccessful and the worker idle.
     * After a failed read of the job the worker is not retried in this round.
     */
    @Override
    public void run() {      
      // Read the work unit from storage.
      TaskImpl task; 
      int logLevel;
      UserIdentity solverIdentity;
      try { 
        // The log level and the solver identity come from the task and are passed to the worker
        // with it.
        task = (TaskImpl) fStorage.readWorkUnit(iTaskID);
        logLevel = task.getLogLevel();
        solverIdentity = new UserIdentity(task.getUserName());
      } 
      catch(WorkUnitNotFoundException e) {
        return;
      }

      NontransferableCredentials webLicensingCredentials;
      try {
        // Only the job's credentials are used here. When they are not null, they are added to the
        // solver's credentials under the web licensing role.
        JobImpl jobImplWithCredentials = (JobImpl) fStorage.readWorkUnit(iJobID); 
        webLicensingCredentials = jobImplWithCredentials.getCredentials();
      } 
      catch (MJSException err) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read job for dispatch of task " + task.getNum(), err);
        iWorkerStillIdle = false;
        return;
      }

      // Assign the task to a worker.
      WorkerProxy workerProxy;
      try { 
        // dispatchBegun marks the worker as not idle before claiming it, so returning on a null
        // proxy leaves the worker out of the next round.
        workerProxy = dispatchBegun(task);
        if (workerProxy == null) {
          return; // No worker proxy available, nothing to dispatch to
        }
      } 
      catch(MJSException e1) {
        return;
      }

      // Create a new credential provider backed by a single-user store
      // and exported through the exporter factory.
      CredentialStore store = new SingleUserCredentialStore();
      // Created only after a worker has been claimed. The finally clause below unexports it on
      // every path from here on.
      CredentialProviderImpl credentialProvider =
        new CredentialProviderImpl(store, fExporterFactory.createExporter());

      try {
        // Recheck permissions before sending the task now that we know which worker the
        // task was assigned to
        if (!fPermissionChecker.checkPermissions(workerProxy, ClientPermission.ALL_PERMISSIONS)) {
          PackageInfo.LOGGER.log(DistcompLevel.SIX, "Task dispatch failed as the worker did not have the permissions required to run this task.");
          dispatchFailed(task);
        }
        else {
          // Retrieve credentials for solver identity and put them in the
          // credential store.
          UserCredentials credentials = fAuthorisationModule.getCredentials(solverIdentity);
          
          if (webLicensingCredentials != null) {
            credentials.putCredentialsForRole(CredentialRole.WEB_LICENSE_INFO, webLicensingCredentials);
          }
                    
          // The credentials must be in the store before the provider proxy is handed to the worker
          // in executeTask.
          store.putCredentials(credentials);
          
          // Get workerProxy to execute the task.
          JobAndTaskIdentifier jobAndTaskID = new JobAndTaskIdentifier(iJobID, task);
          PackageInfo.LOGGER.log(DistcompLevel.THREE,
                                 "Sending task " + task.getNum() + " " + jobAndTaskID.getTaskAttemptIdentifier() + " to worker " + 
                                 workerProxy.getName() + " on computer "+ workerProxy.getHostName());                       
          // A separate ref of the credential provider proxy is passed for
          // each invocation of executeTask.
          workerProxy.executeTask(
              jobAndTaskID, iJobNumUnmatchedLabs, iJobIsMatlabPool, logLevel, solverIdentity, credentialProvider.getProxy());
          // Reached only if executeTask returned normally; this is the only path that sets
          // iSendSuccessful.
          dispatchSucceeded(task);
        }
      }
      catch (CredentialsNotFoundException e) {
        // This catch and the next two mark the task failed, cancel it with the exception's message
        // and ask the WorkerPool to cancel it on the worker. Any other Throwable, caught last,
        // goes through dispatchFailed instead.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task dispatch failed as the required credentials were not provided.", e);
        dispatchFailedExceptionOnWorker(task, e, workerProxy);
      }
      catch (InvalidCredentialsException e) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task dispatch failed as the specified credentials were invalid.", e);
        dispatchFailedExceptionOnWorker(task, e, workerProxy);
      }
      catch (TaskLicenseErrorException e) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task dispatch failed due to a MATLAB license error.", e);
        dispatchFailedExceptionOnWorker(task, e, workerProxy);
      }
      catch (Throwable e) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "An exception occurred during dispatch of task " + task.getNum(), e);
        dispatchFailed(task);
      }
      finally {
        // Runs whether executeTask succeeded or threw.
        credentialProvider.unexport();
      }
    }

    /**
     * Clears the idle flag first, then asks the WorkerPool to claim the worker, and returns null
     * when the pool gives no proxy. If the task refuses to begin dispatch, the worker is returned
     * to idle in the pool and the flag is restored before the exception is rethrown, so the worker
     * can be tried again in the next round.
     */
    private WorkerProxy dispatchBegun(TaskImpl task) throws MJSException {
      iWorkerStillIdle = false;
      WorkerProxy workerProxy = WorkerPool.instance().taskDispatchBegun(iWorkerID);
      if (workerProxy != null) {
        try {
          task.dispatchBegun(workerProxy);
        }
        catch(MJSException e1) {
          // Restore the Worker to idle.
          WorkerPool.instance().returnWorkerToIdle(iWorkerID);
          iWorkerStillIdle = true;
          throw e1;
        }
      }
      return workerProxy;
    }

    private void dispatchFailed(TaskImpl task) {
      // Branches on whether the task has already finished abnormally. In both cases the WorkerPool
      // is told of the failure before the task itself is marked failed.
      if (!task.isFinishedAbnormally()) {
        PackageInfo.LOGGER.log(
          DistcompLevel.ONE,
          "Task " + task.getNum() + " failed to dispatch, worker is in a bad state.");
        WorkerPool.instance().taskDispatchFailed(iWorkerID);
      } else {
        PackageInfo.LOGGER.log(
          DistcompLevel.ONE,
          "Task " + task.getNum() + " finished abnormally during failed dispatch.");
        WorkerPool.instance().taskDispatchFailedForAbnormallyFinishedTask(
          iWorkerID, new JobAndTaskIdentifier(iJobID, task));
      }
      task.dispatchFailed();
    }

    private void dispatchFailedExceptionOnWorker(TaskImpl task, Exception exception,
                                                 WorkerProxy workerProxy) {
      // The task is marked as failed to dispatch before it is cancelled. A failure to cancel is
      // logged and does not stop the request to cancel the task on the worker.
      task.dispatchFailed();
      try {
        task.cancel(exception.getMessage());
      }
      catch(MJSException e2) {
        PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cancel task", e2);
      }

      WorkerPool.instance().cancelTaskOnWorker(new WorkerTaskInfo(workerProxy,
                                                                  new JobAndTaskIdentifier(iJobID, task)));
    }

    private void dispatchSucceeded(TaskImpl task) {
      // Records success for sendTasksToWorkers, then tells the WorkerPool which task the worker
      // now runs and marks the task dispatched.
      iSendSuccessful = true;
      WorkerPool.instance().taskDispatchSucceeded(iWorkerID,
                                                  new JobAndTaskIdentifier(iJobID, task));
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
  
  /**
   * Pairs one task ID with the worker chosen for it in a single round.
   */
  private static class TaskIDAndWorkerID {
    private Uuid iTaskID;
    private Uuid iWorkerID;
    
    TaskIDAndWorkerID(Uuid taskID, Uuid workerID) {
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
