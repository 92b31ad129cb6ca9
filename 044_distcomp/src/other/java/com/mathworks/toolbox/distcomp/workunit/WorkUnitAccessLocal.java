/*
 * Declares batch operations on work units named by Uuid arrays, taking no credential provider:
 * reading and writing whole or small-item WorkUnitInfo records, plus setting timeouts, cancelling
 * and destroying, where a refusal is reported as AuthorisationFailedException.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface WorkUnitAccessLocal extends WorkUnitAccess, DistcompListenableAccessLocal {

	public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] someWorkUnits) throws RemoteException;
	
	public WorkUnitInfo[] getWorkUnitInfo(Uuid[] someWorkUnits) throws RemoteException;
	
	public void setWorkUnitInfoSmallItems(Uuid[] someWorkUnits, WorkUnitInfo[] someInfo)
	throws AuthorisationFailedException, RemoteException;
	
	/**
	 * Only this full-info setter also declares DataStoreException.
	 */
	public void setWorkUnitInfo(Uuid[] someWorkUnits, WorkUnitInfo[] someInfo)
	throws AuthorisationFailedException, RemoteException, DataStoreException;
	
	void setTimeout(Uuid[] aWorkUnits, long[] aTimeouts)
	throws AuthorisationFailedException, RemoteException;
	
	void cancel(Uuid[] aWorkUnits, String[] aMessages)
	throws AuthorisationFailedException, RemoteException;

	void destroy(Uuid[] aWorkUnits)
	throws AuthorisationFailedException, RemoteException;
}
