package com.mathworks.toolbox.distcomp.workunit;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Batched form of WorkUnit addressed by Uuid. Each getter returns one entry per Uuid, at the same
 * position as the Uuid in the argument array.
 */
public interface WorkUnitAccess extends DistcompListenableAccess {

    public long[] getTimeout(Uuid[] aWorkUnit) throws RemoteException;

    public long[] getNum(Uuid[] aWorkUnit) throws RemoteException;

    public int[] getState(Uuid[] aWorkUnit) throws RemoteException;

    /**
	 * Get the time the specified work units were created.
	 * 
	 * @param aWorkUnit
	 *            The work units to get the creation time from.
	 * @return The times the specified work units were created.
	 * @throws RemoteException
	 *             if there are connectivity problems.
	 */
    public Date[] getCreateTime(Uuid[] aWorkUnit) throws RemoteException;
    
    /**
     * Get the time the specified work units started execution, ie. moved into the
     * running state. The start times might be null, if the work unit has
     * not yet been started or if it did not start properly.
     *
     * @param aWorkUnit The work units to get the start time from.
     * @return The time the specified work units started execution.
     * @throws RemoteException if there are connectivity problems.
     */
    public Date[] getStartTime(Uuid[] aWorkUnit) throws RemoteException;
    
    /**
     * Get the time the specified work units finished execution, ie. moved into the
     * finished state. The finish times might be null, if the work unit has
     * not yet been started or finished.
     *
     * @param aWorkUnit The work units to get the finish time from.
     * @return The time the specified work units finished execution.
     * @throws RemoteException if there are connectivity problems.
     */
    public Date[] getFinishTime(Uuid[] aWorkUnit) throws RemoteException;

    /**
     * aTimeout is parallel to the Uuid array: entry i replaces the timeout of work unit i, it is
     * not added to it.
     */
    public void setTimeout(Uuid[] aWorkUnitsToIncrement, long[] aTimeout) throws RemoteException;

    /**
     * aMessage is parallel to the Uuid array; entry i goes to work unit i.
     */
    public void cancel(Uuid[] aWorkUnitsToCancel, String[] aMessage) throws RemoteException;

    public void destroy(Uuid[] aWorkUnit) throws RemoteException;

    /**
     * aMessage is parallel to the Uuid array; entry i goes to work unit i.
     */
    public void rerunOrCancel(Uuid[] aWorkUnitToCreateRerun, String[] aMessage) throws RemoteException;

} // End of interface WorkUnitAccess
