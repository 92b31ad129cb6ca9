/*
 * Extends ReadOnlyClientJobAccess with three more batch lookups: setup info, whether a task leads,
 * and lab counts. isLeadingTask is the one method that takes two arrays, a job Uuid array and a
 * task Uuid array.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobSetupInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface ReadOnlyClientSimultaneousTasksJobAccess extends ReadOnlyClientJobAccess {
  ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] uuidArray) throws RemoteException, MJSException;

  boolean[] isLeadingTask(final Uuid[] uuidOfJobsArray, final Uuid[] taskUUIDArrayAccessedWithin) throws RemoteException, MJSException;

  int[] getNumLabs(final Uuid[] taskUUIDArray) throws RemoteException, MJSException;
}
