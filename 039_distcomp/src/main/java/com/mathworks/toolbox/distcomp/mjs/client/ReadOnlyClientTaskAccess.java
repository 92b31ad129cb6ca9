/*
 * Declares batch lookups of task properties, each keyed by an array of task Uuids and returning an
 * array. The shared work-unit queries come from ReadOnlyClientWorkUnitAccess. This interface adds
 * task data, output, error details, retry counts and the worker that ran the task. Every method
 * can throw RemoteException and MJSException, and none takes a value to store.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface ReadOnlyClientTaskAccess extends ReadOnlyClientWorkUnitAccess {
  /**
   * Same signature as in ReadOnlyClientJobAccess; one implementing method serves both interfaces.
   */
  String[][] getAutoAttachedFileList(final Uuid[] uuidArray) throws RemoteException, MJSException;

  LargeData[] getCommandWindowOutput(final Uuid[] uuidArray) throws RemoteException, MJSException;

  LargeData[] getInputData(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[] getLogOutput(final Uuid[] uuidArray) throws RemoteException, MJSException;

  LargeData[] getMLFunction(final Uuid[] uuidArray) throws RemoteException, MJSException;

  LargeData[] getOutputData(final Uuid[] uuidArray) throws RemoteException, MJSException;

  /**
   * Returns an array of TaskInfo arrays: one inner array of TaskInfo per element of the result
   * rather than a single value.
   */
  public TaskInfo[][] getFailedAttemptInformation(final Uuid[] uuidArray) throws RemoteException, MJSException;

  boolean[] getCaptureCommandWindowOutput(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getNumOutArgs(final Uuid[] uuidArray) throws RemoteException, MJSException;

  byte[][] getErrorStruct(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[] getErrorMessage(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[] getErrorIdentifier(final Uuid[] uuidArray) throws RemoteException, MJSException;

  byte[][] getWarnings(final Uuid[] uuidArray) throws RemoteException, MJSException;

  /**
   * getWorker returns Worker objects, while getWorkerProperties below returns WorkerProperties for
   * the same kind of Uuid array.
   */
  Worker[] getWorker(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  WorkerProperties[] getWorkerProperties(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  /**
   * Returns Uuids that can be passed to the ReadOnlyClientJobAccess lookups, which take Uuid
   * arrays.
   */
  Uuid[] getJob(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getLogLevel(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[] getMLFunctionName(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getMaximumNumberOfRetries(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  int[] getAttemptedNumberOfRetries(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;
}
