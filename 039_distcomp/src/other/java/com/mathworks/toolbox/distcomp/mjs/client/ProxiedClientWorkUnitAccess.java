/*
 * Forwards client work-unit calls to a WorkUnitAccessLocal, adding the authorisation context given
 * at construction to setName, setTimeout, cancel, destroy and getWorkUnitInfo. The other calls
 * forward only their arguments. The task subclass passes in the same local object it uses for its
 * own calls, so both layers act on one back end. ensureDestroyed builds on destroy and treats a
 * not-found outcome as success, so calling it for an already destroyed work unit still returns
 * normally.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public abstract class ProxiedClientWorkUnitAccess implements ClientWorkUnitAccess {
    
    /**
     * Every forwarded call in this class goes to this one object, which is also exposed through
     * getAccessLocal.
     */
    private final WorkUnitAccessLocal fWorkUnitAccessLocal;
    private final AuthorisationContext fAuthorisationContext;
    
    protected ProxiedClientWorkUnitAccess(final WorkUnitAccessLocal workUnitAccessLocal, final AuthorisationContext authorisationContext) {
        fWorkUnitAccessLocal = workUnitAccessLocal;
        fAuthorisationContext = authorisationContext;
    }
    
    /**
     * This returns the wrapped object itself, so a caller can reach the local access directly,
     * where no authorisation context is added.
     */
    public WorkUnitAccessLocal getAccessLocal() {
        return fWorkUnitAccessLocal;
    }
    
    // set...
    
    public void setName( final Uuid[] uuids, final String[] name ) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.setName( fAuthorisationContext, uuids, name );
    }
    
    // get...
    
    public String[] getName( final Uuid[] uuids ) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getName( uuids );
    }
    
    /**
     * This declares only NullLargeDataInvokerException, not RemoteException, so callers have no
     * checked remote failure to handle here.
     */
    public long getDataStoreSize() throws NullLargeDataInvokerException {
        return fWorkUnitAccessLocal.getDataStoreSize();
    }
    
    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        return fWorkUnitAccessLocal.getDataStoreExportPort();
    }
    
    /**
     * Unlike getWorkUnitInfo below, this variant is read without the authorisation context.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getWorkUnitInfoSmallItems(workUnits);
    }
    
    public WorkUnitInfo[] getWorkUnitInfo(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getWorkUnitInfo(fAuthorisationContext, workUnits);
    }
    
    // set...
    
    public void setTimeout(final Uuid[] workUnits, final long[] timeout) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.setTimeout(fAuthorisationContext, workUnits, timeout);
    }
    
    public void cancel(final Uuid[] workUnits, final String[] cancelationTrace) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.cancel(fAuthorisationContext, workUnits, cancelationTrace);
    }
    
    public void destroy(final Uuid[] workUnits) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.destroy(fAuthorisationContext, workUnits);
    }
    
    /**
     * This ends normally both when destroy succeeds and when the work unit is already gone; any
     * other MJSException or RemoteException still propagates.
     */
    public void ensureDestroyed(final Uuid[] workUnits) throws RemoteException, MJSException {
        try {
            destroy(workUnits);
        } catch (final WorkUnitNotFoundException exception) {
            // This is fine, we didn't have to do anything to ensure that the work unit was destroyed.
        } catch (final TransferableMJSException exception) {
            // We can safely ignore destroy() exceptions if the work unit was not found because
            // it was already destroyed, because this is ensureDestroyed().
            if (!exception.getOriginalExceptionClass().equals(WorkUnitNotFoundException.class.getName())) {
                // The same exception object is rethrown, so callers further up still see its
                // original class name.
                throw exception;
            }
        }
    }
    
    // get...
    
    public long[] getTimeout(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getTimeout(workUnits);
    }
    
    public long[] getNum(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getNum(workUnits);
    }
    
    public int[] getState(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getState(workUnits);
    }
    
    public Date[] getCreateTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getCreateTime(workUnits);
    }
    
    public Date[] getStartTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getStartTime(workUnits);
    }
    
    public Date[] getFinishTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getFinishTime(workUnits);
    }
    
    public long[] getRunningDuration(final Uuid[] workUnits) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getRunningDuration(workUnits);
    }

    public void rerunOrCancel(final Uuid[] workUnits, final String[] reason) throws RemoteException, MJSException
    {
        // Only the Uuids and reasons are forwarded, with no authorisation context, unlike cancel.
        fWorkUnitAccessLocal.rerunOrCancel(workUnits, reason);
    }
}
