package com.mathworks.toolbox.distcomp.workunit;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Provides methods to inspect and operate on collections of work units
 * (jobs or tasks), identified by their Uuids.
 */
public interface WorkUnitAccess extends DistcompListenableAccess {
	/**
	 * Retrieves the timeouts for the specified objects.
	 *
	 * @param aWorkUnits object identifiers to operate on
	 * @return an array of maximum allowed running times for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	long[] getTimeout(Uuid[] aWorkUnits) throws RemoteException;

	/**
	 * Retrieves the id numbers of the specified objects.
	 *
	 * @param aWorkUnits object identifiers to operate on
	 * @return an array of id numbers for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	long[] getNum(Uuid[] aWorkUnits) throws RemoteException;

	/**
	 * Retrieves the states of the specified objects.
	 *
	 * @param aWorkUnits object identifiers to operate on
	 * @return an array of states for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	int[] getState(Uuid[] aWorkUnits) throws RemoteException;

	/**
	 * Retrieves the times the specified objects were created.
	 *
	 * @param aWorkUnits object identifiers to operate on
	 * @return an array of times for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	Date[] getCreateTime(Uuid[] aWorkUnits) throws RemoteException;

	/**
	 * Retrieves the start times of the specified objects.
	 *
	 * @param aWorkUnits object identifiers to operate on
	 * @return an array of times for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	Date[] getStartTime(Uuid[] aWorkUnits) throws RemoteException;

	/**
	 * Retrieves the finish times of the specified objects.
	 *
	 * @param aWorkUnits object identifiers to operate on
	 * @return an array of times for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	Date[] getFinishTime(Uuid[] aWorkUnits) throws RemoteException;

	/**
	 * Retrieves the running durations of the specified work units.
	 * 
	 * @param workUnits     work units to operate on
	 * @return an array of durations for the objects specified
	 * @throws RemoteException if a problem occurred with the connection
	 */
	long[] getRunningDuration(Uuid[] workUnits) throws RemoteException;

	/*
	 * Calls rerunOrCancel on each of the given work units with the matching message.
	 */
	void rerunOrCancel(Uuid[] aWorkUnits, String[] aMessages) throws RemoteException;
}
