/*
 * Declares batch lookups of job properties. Each method takes an array of job Uuids and returns an
 * array, and each can throw RemoteException, as an RMI call would, as well as MJSException. The
 * generic per-work-unit queries such as name, state and timing come from
 * ReadOnlyClientWorkUnitAccess. This interface adds job-level ones: worker limits, file
 * dependencies, attached and auto-attached files, tasks, tags and authorised users. No method
 * takes a value to store; every one is a get or is lookup.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public interface ReadOnlyClientJobAccess extends ReadOnlyClientWorkUnitAccess {
  LargeData[] getFileDepData(final Uuid[] uuidArray) throws RemoteException, MJSException;

  LargeData[] getJobScopeData(final Uuid[] uuidArray) throws RemoteException, MJSException;

  LargeData[] getAttachedFilePaths(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[][] getAuthorisedUsers(final Uuid[] uuidArray) throws RemoteException, MJSException;

  boolean[] getAutoAttachFiles(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[][] getFileDepPathList(final Uuid[] uuidArray) throws RemoteException, MJSException;

  /**
   * The signature is identical to the one in ReadOnlyClientTaskAccess, so a class implementing
   * both interfaces needs only one method for it.
   */
  String[][] getAutoAttachedFileList(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getMATLABExecutionMode(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getMaxWorkers(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getMinWorkers(final Uuid[] uuidArray) throws RemoteException, MJSException;

  int[] getNumThreads(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[][] getPathList(final Uuid[] uuidArray) throws RemoteException, MJSException;

  byte[][] getProductList(final Uuid[] uuidArray) throws RemoteException, MJSException;

  Date[] getSubmitTime(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  String[] getTag(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[] getApiTag(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  /**
   * The result has the Uuid element type that ReadOnlyClientTaskAccess lookups take, so an inner
   * array can be passed straight to them.
   */
  Uuid[][] getTasks(final Uuid[] uuidArray) throws RemoteException, MJSException;

  String[] getUserName(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  String[] getMATLABRelease(final Uuid[] uuidArray) throws RemoteException, MJSException;
  
  boolean[] isRestartWorker(final Uuid[] uuidArray) throws RemoteException, MJSException;
}
