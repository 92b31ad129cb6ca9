/*
 * Declares the batch queries common to jobs and tasks: ReadOnlyClientJobAccess and
 * ReadOnlyClientTaskAccess both extend it. Each method takes an array of work-unit Uuids and
 * returns an array of names, states, times, durations or WorkUnitInfo. Every call can throw
 * RemoteException and MJSException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public interface ReadOnlyClientWorkUnitAccess {
  String[] getName(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  /**
   * Two ways to fetch WorkUnitInfo for the same Uuids; both return WorkUnitInfo arrays.
   */
  WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  WorkUnitInfo[] getWorkUnitInfo(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  long[] getTimeout(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  long[] getNum(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  int[] getState(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  Date[] getCreateTime(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  Date[] getStartTime(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  Date[] getFinishTime(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;

  long[] getRunningDuration(final Uuid[] workUnitUUIDs) throws RemoteException, MJSException;
}
