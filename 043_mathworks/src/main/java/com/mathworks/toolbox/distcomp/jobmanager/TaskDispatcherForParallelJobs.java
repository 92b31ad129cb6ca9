package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Sends the job's single task first, then creates copies of it for the remaining free workers.
 */
public class TaskDispatcherForParallelJobs extends TaskDispatcher {

  // == Fields ---------------------------------------------------------------
  private static TaskDispatcherForParallelJobs sTaskDispatcherForParallelJobs = null;

  // == Creation -------------------------------------------------------------
  private TaskDispatcherForParallelJobs( final JobManagerStorage aStorage,
                                         final AuthorisationModule aAuthModule ) {
    super( aStorage, aAuthModule );
  }

  // == Interface ------------------------------------------------------------
  static void init( final JobManagerStorage aStorage,
                    final AuthorisationModule aAuthModule ) {
    // Same lifecycle as the other dispatcher: created once, reset by clear, null until init.
    if( sTaskDispatcherForParallelJobs == null ) {
      sTaskDispatcherForParallelJobs =
        new TaskDispatcherForParallelJobs( aStorage, aAuthModule );
    }
  }

  static void clear() {
    sTaskDispatcherForParallelJobs = null;
  }

  public static TaskDispatcherForParallelJobs instance() {
    return sTaskDispatcherForParallelJobs;
  }

  // == Helpers --------------------------------------------------------------
  @Override
  protected int dispatchTasks( final Uuid aJobID,
                               final int aJobMLType,
                               final boolean aJobRestartWorker,
                               final Uuid[] someWorkerIDs,
                               final int aMaxWorkers ) {
    return dispatchTasksOfParallelJobs( aJobID,
                                        aJobMLType,
                                        aJobRestartWorker,
                                        someWorkerIDs,
                                        aMaxWorkers );
  }

  /**
   * Send the initial task off to a worker.
   * If successful, create other tasks and go parallel, and prepare to receive
   * a total number of workers equal to all tasks dispatched.
   *
   * @return  The number of tasks dispatched, which is one plus the number
   *          of parallel copies, or zero if the initial task was not dispatched.
   */
  private int dispatchTasksOfParallelJobs( final Uuid aJobID,
                                           final int aJobMLType,
                                           final boolean aJobRestartWorker,
                                           final Uuid[] someWorkerIDs,
                                           final int aMaxWorkers ) {
    final ParallelJobImpl parallelJob;
    try {
      parallelJob =
        (ParallelJobImpl)fStorage.readWorkUnit( aJobID );
    } catch( final WorkUnitNotFoundException e ) {
      // The job no longer exists, so nothing is dispatched.
      return 0;
    }

    // Mutable copy. The first dispatch removes the worker it used, leaving the rest for the
    // copies.
    final List workerIDs = new ArrayList( Arrays.asList( someWorkerIDs ) );

    /* Dispatch first task.  If succeeded, create remaining tasks up to number
       of parallel labs. */
    final int master_dispatched =
      dispatchTasks( aJobID, aJobMLType, aJobRestartWorker, workerIDs, aMaxWorkers );
    // Copies are made only when exactly one task was sent.
    if( master_dispatched != 1 ) {
      return 0;
    }

    // Don't try to take on more workers than anybody can give
    int remaining_workers = aMaxWorkers - master_dispatched;
    // For example, with a limit of 8 and 5 workers left after the first send, remaining is 7 and 5
    // copies are created.
    int copies_to_create = Math.min( workerIDs.size(), remaining_workers );

    try {
      parallelJob.createCopiesOfTask( copies_to_create );
    } catch( final WorkUnitStateException e ) {
      // The task has finished abnormally for some reason.
      parallelJob.setNumLabs( master_dispatched );
      return master_dispatched;
    }
    final int other_dispatched =
      dispatchTasks( aJobID, aJobMLType, aJobRestartWorker, workerIDs, remaining_workers );
    // Afterwards the lab count is set to what was actually sent. For example, 1 + 3 = 4 when only
    // 3 of 5 copies went out.
    parallelJob.destroyPendingTasks();
    final int total_dispatched = master_dispatched + other_dispatched;
    parallelJob.setNumLabs( total_dispatched );

    return total_dispatched;
  }

}
