/*
 * Keeps one dispatcher for ordinary jobs in a static field and routes the array-based dispatch
 * call into the shared list-based loop in TaskDispatcher. init must run before instance() returns
 * anything but null, and clear resets the field so that a later init builds a new dispatcher.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;

import java.util.ArrayList;
import java.util.Arrays;

import net.jini.id.Uuid;

public class TaskDispatcherForJobs extends TaskDispatcher {

  // == Fields ---------------------------------------------------------------
  private static TaskDispatcherForJobs sTaskDispatcherForJobs = null;

  // == Creation -------------------------------------------------------------
  private TaskDispatcherForJobs( final JobManagerStorage aStorage,
                                 final AuthorisationModule aAuthModule ) {
    super( aStorage, aAuthModule );
  }

  // == Interface ------------------------------------------------------------
  static void init( final JobManagerStorage aStorage,
                    final AuthorisationModule aAuthModule ) {
    // A repeated init keeps the first instance and ignores the new storage and authorisation
    // module until clear is called.
    if( sTaskDispatcherForJobs == null ) {
      sTaskDispatcherForJobs = new TaskDispatcherForJobs( aStorage,
                                                          aAuthModule );
    }
  }

  static void clear() {
    sTaskDispatcherForJobs = null;
  }

  public static TaskDispatcherForJobs instance() {
    return sTaskDispatcherForJobs;
  }

  // == Helpers --------------------------------------------------------------
  @Override
  protected int dispatchTasks( final Uuid aJobID,
                               final int aJobMLType,
                               final boolean aJobRestartWorker,
                               final Uuid[] someWorkerIDs,
                               final int aMaxWorkers ) {
    // The array is copied into a mutable ArrayList because the base loop removes workers from the
    // front and puts idle ones back. A bare Arrays.asList list is fixed-size and would throw
    // UnsupportedOperationException there. The caller's array is left unchanged.
    return dispatchTasks( aJobID,
                          aJobMLType,
                          aJobRestartWorker,
                          new ArrayList( Arrays.asList( someWorkerIDs ) ),
                          aMaxWorkers );
  }

}
