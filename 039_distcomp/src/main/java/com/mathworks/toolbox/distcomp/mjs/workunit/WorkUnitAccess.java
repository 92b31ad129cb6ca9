/*
 * Declares the remote, read-mostly contract for work units: each getter takes an array of work
 * unit ids and returns one value per id, and rerunOrCancel takes one message per id. Every method
 * declares RemoteException and MJSException.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public interface WorkUnitAccess extends DistcompListenableAccess {
    // Methods used to return the values of
    // the attributes held by persistent
    // tasks (workunits).
    String[] getName(Uuid[] uuids) throws RemoteException, MJSException;
    long[] getTimeout(Uuid[] uuids) throws RemoteException, MJSException;
    long[] getNum(Uuid[] uuids) throws RemoteException, MJSException;
    int[] getState(Uuid[] uuids) throws RemoteException, MJSException;
    Date[] getCreateTime(Uuid[] uuids) throws RemoteException, MJSException;
    Date[] getStartTime(Uuid[] uuids) throws RemoteException, MJSException;
    Date[] getFinishTime(Uuid[] uuids) throws RemoteException, MJSException;
    long[] getRunningDuration(Uuid[] uuids) throws RemoteException, MJSException;
    
    /**
     * The implementation reads messages at each id's index, so messages needs an entry for every
     * position in uuids.
     */
    void rerunOrCancel( Uuid[] uuids, String[] messages ) throws RemoteException, MJSException;
}
