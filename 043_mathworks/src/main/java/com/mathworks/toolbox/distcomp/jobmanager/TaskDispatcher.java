package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerNotReadyException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.util.ArrayList;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Pairs pending tasks of one job with free workers and sends each pair on its own thread.
 * Subclasses supply the array-based entry point.
 */
public abstract class TaskDispatcher {

  // == Fields ---------------------------------------------------------------
  protected JobManagerStorage fStorage;
  protected AuthorisationModule fAuthorisationModule;

  // == Construction ---------------------------------------------------------
  protected TaskDispatcher( final JobManagerStorage aStorage,
                            final AuthorisationModule aAuthModule ) {
    fStorage = aStorage;
    fAuthorisationModule = aAuthModule;
  }

  // == Interface ------------------------------------------------------------
  /**
   * Dispatcher method to be invoked when tasks are possibly available for
   * dispatch.
   *
   * @param aJobID       Job identifier.
   * @param aJobMLType   MATLAB type of the job.
   * @param aJobRestartWorker   Whether the worker is to be restarted for the job.
   * @param someWorkerIDs       Workers available for dispatch.
   * @param aMaxWorkers         Maximum number of workers to assign tasks to.
   * @return   The number of tasks that have been dispatched successfully.
   */
  protected abstract int dispatchTasks( final Uuid aJobID,
                                        final int aJobMLType,
                                        final boolean aJobRestartWorker,
                                        final Uuid[] someWorkerIDs,
                                        final int aMaxWorkers );

  // == Helpers --------------------------------------------------------------
  /**
   * Common dispatcher logic that can be re-used for parallel or simple jobs.
   *
   * @param aJobID Job identifier.
   * @param aJobMLType MATLAB type of the job.
   * @param aJobRestartWorker Whether the worker is to be restarted for the job.
   * @param someWorkerIDs List of workers available for dispatch (may be
   *   modified as tasks are assigned to workers.)
   * @param aMaxWorkers Maximum number of workers to assign tasks to.
   * @return The number of tasks that have been dispatched successfully.
   */
  protected int dispatchTasks( final Uuid aJobID,
                               final int aJobMLType,
                               final boolean aJobRestartWorker,
                               final List<Uuid> someWorkerIDs,
                               int aMaxWorkers ) {
    // Keep sending tasks until we run out of workers, or run out of tasks.
    int totalTasksSent = 0;
    // Each round sends at most min(free workers, remaining limit) tasks. The loop ends when
    // storage returns none, the worker list is empty, or the limit drops to zero or below.
    while( true ) {
      // Storage knows the state of tasks, but not of workers, therefore we can
      // only read a maximum amount that is limited by the number of workers.
      // Also this method's parameter gives a max.
      int tasksToLookFor = Math.min( someWorkerIDs.size(), aMaxWorkers );
      final Uuid[] tasks =
        fStorage.readTasksByJobIDAndState( aJobID,
                                           0,
                                           tasksToLookFor );
      // limit it again to number of workers, just in case storage ignores us.
      final int tasksFound = Math.min( tasks.length, tasksToLookFor );

      // If no more tasks or no more workers, we are done.
      if( tasksFound <= 0 ) {
        break;
      }

      // Bundle each worker with a task to send: zip(tasks, workers)
      final TaskIDAndWorkerID[] taskIDsToSend = new TaskIDAndWorkerID[tasksFound];
      for( int t = 0; t < tasksFound; t++ ) {
        // The list must be mutable, since workers are removed here and reinserted below. Workers
        // handed back as idle go to the front, so they are tried first in the next round.
        final Uuid workerID = someWorkerIDs.remove( 0 ); // FIFO
        final Uuid taskID = tasks[t];
        taskIDsToSend[t] =  new TaskIDAndWorkerID( taskID, workerID );
      }

      // Send each task on a separate thread.
      final List<Uuid> idleWorkerIDs = new ArrayList<>();
      // Blocks until every send thread has ended.
      final int tasksSent = sendTasksToWorkers( taskIDsToSend,
                                                aJobID,
                                                aJobMLType,
                                                aJobRestartWorker,
                                                idleWorkerIDs );

      // Put idle workers back into the list, at the beginning.
      someWorkerIDs.addAll( 0, idleWorkerIDs );

      // Keep score.
      totalTasksSent += tasksSent;

      // Overall limit on task sends.
      aMaxWorkers -= tasksSent;
    }

    return totalTasksSent;
  }

  /**
   * Starts one SendTask thread per pair, then joins them all. Workers that are still usable are
   * added to aIdleWorkersCollection.
   */
  private int sendTasksToWorkers(
    final TaskIDAndWorkerID[] taskIDsToSend,
    final Uuid aJobID,
    final int aJobMLType,
    final boolean aJobRestartWorker,
    final List<Uuid> aIdleWorkersCollection ) {
    int numberOfTasksSuccessfullySent = 0;

    final int numberOfTasksToSend = taskIDsToSend.length;
    final SendTask[] sendTaskArray = new SendTask[numberOfTasksToSend];

    for( int i = 0; i < numberOfTasksToSend; i++ ) {
      final Uuid taskID = taskIDsToSend[i].getTaskID();
      final Uuid workerID = taskIDsToSend[i].getWorkerID();

      final SendTask sendTask = new SendTask( taskID,
                                              workerID,
                                              aJobID,
                                              aJobMLType,
                                              aJobRestartWorker );
      sendTaskArray[i] = sendTask;
      sendTaskArray[i].start();
    }

    // Wait for all tasks to be sent
    for( int i = 0; i < numberOfTasksToSend; i++ ) {
      boolean finishedCorrectly = false;
      while (!finishedCorrectly) {
        try {
          // Interrupts are swallowed and the join is retried, so this does not return until each
          // thread has ended. The interrupt status is not restored.
          sendTaskArray[i].join();
          finishedCorrectly = true;
          if( sendTaskArray[i].isSendSuccessful() ) {
            // Task delivered
            numberOfTasksSuccessfullySent++;
          } else if( sendTaskArray[i].isWorkerStillIdle() ) {
            // Task not delivered but the corresponding worker is still idle and can be sent
            // another task later on.
            aIdleWorkersCollection.add( sendTaskArray[i].getWorkerID() );
          }
        } catch (InterruptedException ie) {
          // Ignore and retry
        }
      }
    }
    return numberOfTasksSuccessfullySent;
  }

  // == Helpers --------------------------------------------------------------

  private class SendTask extends Thread {
    private Uuid  iTaskID          = null;
    private Uuid  iWorkerID        = null;
    private Uuid  iJobID           = null;
    private int   iJobMLType;
    private boolean iJobRestartWorker;
    /**
     * The joining thread reads these flags only after join(), which makes the writes from run()
     * visible.
     */
    private boolean iSendSuccessful  = false;
    private boolean iWorkerStillIdle = true;

    SendTask( final Uuid aTaskID,
              final Uuid aWorkerID,
              final Uuid aJobID,
              final int aJobMLType,
              final boolean aJobRestartWorker ) {
      iTaskID = aTaskID;
      iWorkerID = aWorkerID;
      iJobID = aJobID;
      iJobMLType = aJobMLType;
      iJobRestartWorker = aJobRestartWorker;
    }

    @Override
    public void run() {
      TaskImpl task = null;
      Worker worker = null;
      int logLevel = 0;
      try {
        // If the task no longer exists, the thread ends with the send unsuccessful and the worker
        // still idle.
        task = (TaskImpl)fStorage.readWorkUnit( iTaskID );
        logLevel = task.getLogLevel();
      } catch( final WorkUnitNotFoundException e ) {
        return;
      }
      try {
        worker = dispatchBegun( task );
      } catch( WorkUnitStateException e ) {
        return;
      } catch( WorkerNotReadyException e ) {
        task.dispatchFailed();
        return;
      }
     try {
        // Notify the worker to perform this task
        final JobAndTaskIdentifier jobAndTaskIdentifier = new JobAndTaskIdentifier( iJobID,
                                                                                    task );
        PackageInfo.LOGGER.log( DistcompLevel.THREE,
                                "Sending task " + task.getNum() + " " + jobAndTaskIdentifier.getTaskAttemptIdentifier() + " to worker " +
                                worker.getName() + " on computer " + worker.getHostName() );
        worker.executeTask( jobAndTaskIdentifier, iJobMLType, iJobRestartWorker, logLevel );
        // Task has been sent
     } catch( Throwable ex ) {
       PackageInfo.LOGGER.log( DistcompLevel.ONE, "An exception occurred during dispatch of task " + task.getNum(), ex );
       dispatchFailed( task );
       return;
     }
     // Success is recorded only after executeTask returns normally.
     dispatchSucceeded( worker, task );
    }

    private Worker dispatchBegun( TaskImpl task )
      throws WorkUnitStateException, WorkerNotReadyException {
      // This call comes before clearing iWorkerStillIdle. A task state error therefore leaves the
      // worker reusable, while a null worker from the pool drops it.
      task.dispatchBegun();
      iWorkerStillIdle = false;
      final Worker worker = WorkerPool.instance().taskDispatchBegun( iWorkerID );
      if( worker == null ){
        // The worker has fallen over
        throw new WorkerNotReadyException();
      }
      return worker;
    }

    private void dispatchFailed( TaskImpl task ) {
      if( task.isFinishedAbnormally() ){
        PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                "Task " + task.getNum() + " finished abnormally during failed dispatch" );
        // Due to synchronization issues, the task could have finished abnormally, during this thread.
        WorkerPool.instance()
                  .taskDispatchFailedForAbnormallyFinishedTask(
                    iWorkerID, new JobAndTaskIdentifier( iJobID, task ) );
      } else {
        PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                "Task " + task.getNum() + " failed to dispatch, but didn't finish abnormally" );
        WorkerPool.instance().taskDispatchFailed( iWorkerID );
      }
      task.dispatchFailed();
    }

    private void dispatchSucceeded( final Worker aWorker, final TaskImpl aTask ) {
      // Set before the pool is notified. It is read by the joining thread.
      iSendSuccessful = true;
      WorkerPool.instance().taskDispatchSucceeded( iWorkerID,
                                                   new JobAndTaskIdentifier( iJobID, aTask ) );
      aTask.dispatchSucceeded(aWorker);
    }

    boolean isSendSuccessful()  { return iSendSuccessful;  }
    boolean isWorkerStillIdle() { return iWorkerStillIdle; }
    Uuid getWorkerID()      { return iWorkerID;          }

  }

  /**
   * This class holds a Task ID and a Worker ID.
   */
  private class TaskIDAndWorkerID {
    private Uuid iTaskID;
    private Uuid iWorkerID;

    TaskIDAndWorkerID( final Uuid aTaskID,
                       final Uuid aWorkerID ) {
      iTaskID = aTaskID;
      iWorkerID = aWorkerID;
    }

    Uuid getTaskID()    { return iTaskID;   }
    Uuid getWorkerID()  { return iWorkerID; }
  }

}
