package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Unlike WorkUnitAccessLocal, the WorkUnitInfo calls take the DataStoreProxy explicitly;
 * WorkUnitAccessProxy passes getDataStoreProxy() here.
 */
public interface WorkUnitAccessRemote extends WorkUnitAccess, DistcompListenableAccessRemote {

    /**
     * @return the workUnitInfo objects for these work units
     */
    public WorkUnitInfo[] getWorkUnitInfo(DataStoreProxy aDataStoreProxy, Uuid[] aWorkUnit)
        throws RemoteException;

    /**
     * Store the result of the work unit execution, ie. the output arguments, the status
     * and various stats, like the time taken to execute the work unit, memory
     * used etc.
     *
     * @param aWorkUnitInfos contain the result information of the work units.
     */
    public void setWorkUnitInfo(DataStoreProxy aDataStoreProxy, Uuid[] aWorkUnits, WorkUnitInfo[] aWorkUnitInfos)
        throws RemoteException;


} // End of interface WorkUnitAccessRemote
