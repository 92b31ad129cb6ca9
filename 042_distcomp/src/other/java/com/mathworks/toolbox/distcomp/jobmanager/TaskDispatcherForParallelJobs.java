/*
 * Dispatches a parallel job by first sending its pending task and then, if exactly one was sent,
 * creating copies of it for the remaining workers and dispatching those. The job's lab count is
 * then set to the total sent. A single instance is kept in a static field: init creates it once
 * and ignores later calls until clear resets the field, and instance returns null before init.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;

public final class TaskDispatcherForParallelJobs extends TaskDispatcher {
  private static TaskDispatcherForParallelJobs sTaskDispatcherForParallelJobs = null;
    
  private TaskDispatcherForParallelJobs(JobManagerStorage storage, 
                                        AuthorisationModule authorisationModule, 
                                        ExporterFactory exporterFactory, 
                                        PermissionChecker permissionChecker) {
    super(storage, authorisationModule, exporterFactory, permissionChecker);
  }

  static synchronized void init(JobManagerStorage storage, 
                                AuthorisationModule authorisationModule, 
                                ExporterFactory exporterFactory, 
                                PermissionChecker permissionChecker) {
    // A second init, even with different arguments, is ignored while an instance exists.
    if (sTaskDispatcherForParallelJobs == null) {
      sTaskDispatcherForParallelJobs = new TaskDispatcherForParallelJobs(storage, 
                                                                         authorisationModule, 
                                                                         exporterFactory, 
                                                                         permissionChecker);
    }
  }

  static synchronized void clear() {
    sTaskDispatcherForParallelJobs = null;
  }
    
  public static synchronized TaskDispatcherForParallelJobs instance() {
    return sTaskDispatcherForParallelJobs;
  }
    
  @Override
  protected int dispatchTasks(Uuid jobID, int jobNumUnmatchedLabs,
                                 boolean isMatlabPoolJob, Uuid[] workersToTry, int maximumNumberToDispatch)
    throws MJSException{
    return dispatchTasksOfParallelJobs(jobID, jobNumUnmatchedLabs, isMatlabPoolJob, 
                                       workersToTry, maximumNumberToDispatch);
  }

  private int dispatchTasksOfParallelJobs(Uuid jobID, int jobNumUnmatchedLabs, 
                                          boolean isMatlabPoolJob, Uuid[] workersToTry, 
                                          int maximumNumberToDispatch)
    throws MJSException {

    // Read the job for subsequent use.
    ParallelJobImpl jobImpl; 
    try {
      jobImpl = (ParallelJobImpl)fStorage.readWorkUnit(jobID);
    }
    catch(WorkUnitNotFoundException e) {
      return 0;
    }
    // The array is copied into an ArrayList because Arrays.asList is fixed-size and the inherited
    // loop removes and inserts workers. Afterwards the list holds the workers still available.
    List workerIDs = new ArrayList(Arrays.asList(workersToTry));
    // Dispatch the "master" task, unless there are no eligible workers.
    int numberTasksSent = dispatchTasks(
      jobID, jobNumUnmatchedLabs, isMatlabPoolJob, workerIDs, maximumNumberToDispatch);
    // Any count other than exactly one, including zero when no worker took the task, makes the
    // whole call return 0.
    if (numberTasksSent != 1) {
      return 0;
    }
    // Calculate the number of workers that remain available.
    int maximumNumberToCopy = maximumNumberToDispatch - numberTasksSent;
    int numberToCopy = Math.min(workerIDs.size(), maximumNumberToCopy);
    try {
      jobImpl.createCopiesOfTask(numberToCopy);
    } catch(MJSException e) {
      // If the copies cannot be created, the job runs with the single lab already dispatched.
      jobImpl.setNumLabs(numberTasksSent);
      return numberTasksSent;
    }
    // Redo the dispatch with the copies again!
    numberTasksSent = dispatchTasks(
      jobID, jobNumUnmatchedLabs, isMatlabPoolJob, workerIDs, maximumNumberToCopy);
    // Called after the second round, whether or not every copy found a worker.
    jobImpl.destroyPendingTasks();
    // The count includes the first task; for example, two of three copies sent gives 3 labs.
    int numberLabs = 1 + numberTasksSent;
    jobImpl.setNumLabs(numberLabs);
    return numberLabs;
  }
}
