/*
 * Extends the remote work unit contract with the server-side operations that change work units or
 * read them in full. Every setter, cancel, destroy and the full getWorkUnitInfo take an
 * AuthorisationContext and declare AuthorisationFailedException, while getWorkUnitInfoSmallItems
 * takes none. Array arguments run alongside uuids, so the value at a position belongs to the id at
 * that position.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface WorkUnitAccessLocal extends WorkUnitAccess, DistcompListenableAccessLocal {
    void setName(AuthorisationContext context, Uuid[] uuids, String[] names) throws AuthorisationFailedException, RemoteException, MJSException;
    WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] uuids) throws RemoteException, MJSException;
    WorkUnitInfo[] getWorkUnitInfo(AuthorisationContext context, Uuid[] uuids) throws AuthorisationFailedException, RemoteException, MJSException;
    void setWorkUnitInfoSmallItems(AuthorisationContext context, Uuid[] uuids, WorkUnitInfo[] wuis) throws AuthorisationFailedException, RemoteException, MJSException;
    /**
     * Only this setter declares DataStoreException; the small-items variant does not.
     */
    void setWorkUnitInfo(AuthorisationContext context, Uuid[] uuids, WorkUnitInfo[] wuis) throws AuthorisationFailedException, RemoteException, DataStoreException, MJSException;
    
    void setTimeout(AuthorisationContext context, Uuid[] uuids, long[] timeouts) throws AuthorisationFailedException, RemoteException, MJSException;
    void cancel(AuthorisationContext context, Uuid[] uuids, String[] messages) throws AuthorisationFailedException, RemoteException, MJSException;
    void destroy(AuthorisationContext context, Uuid[] uuids) throws AuthorisationFailedException, RemoteException, MJSException;
    /**
     * Supplies the LargeDataInvoker and takes no context. It declares no checked exceptions.
     */
    void initLargeDataInvoker(LargeDataInvoker largeDataInvoker);
}
