/*
 * Adds reading and writing of WorkUnitInfo results for arrays of work unit uuids, with uuids and
 * infos paired by index.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface WorkUnitAccessLocal extends WorkUnitAccess, DistcompListenableAccessLocal {

    public WorkUnitInfo[] getWorkUnitInfo(Uuid[] aWorkUnit) throws RemoteException;

    public void setWorkUnitInfo(Uuid[] aWorkUnits, WorkUnitInfo[] aWorkUnitInfos) throws RemoteException, DataStoreException;

} // End of interface WorkUnitAccessLocal
