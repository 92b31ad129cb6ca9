/*
 * Abstract base for the job and task client wrappers, holding the local access object and
 * authorisation context that they forward to. Naming, timeouts, cancel, destroy and the full info
 * read pass the context, while the other reads and rerunOrCancel pass only the IDs. The two
 * data-store queries are single-valued and declare no remote exception. ensureDestroyed builds on
 * destroy to make repeated deletion harmless.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public abstract class ClientWorkUnitAccess {

    /**
     * Private, so subclasses keep their own typed reference to the same object; getAccessLocal
     * exposes it within the package.
     */
    private final WorkUnitAccessLocal fWorkUnitAccessLocal;

    private final AuthorisationContext fAuthorisationContext;

    /**
     * Protected, so only subclasses construct it; neither argument is checked here.
     */
    protected ClientWorkUnitAccess(WorkUnitAccessLocal local, AuthorisationContext authorisationContext) {
        fWorkUnitAccessLocal = local;
        fAuthorisationContext = authorisationContext;
    }

    /**
     * Package-private access to the wrapped object for other client classes in this package.
     */
    WorkUnitAccessLocal getAccessLocal() {
        return fWorkUnitAccessLocal;
    }

    public void setName(Uuid[] workUnitID, String[] name) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.setName(fAuthorisationContext, workUnitID, name);
    }

    public String[] getName(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getName(workUnitID);
    }

    /**
     * Not batched and not ID-based: returns one value for the whole data store and declares only
     * the null-invoker exception.
     */
    public long getDataStoreSize() throws NullLargeDataInvokerException {
        return fWorkUnitAccessLocal.getDataStoreSize();
    }

    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        return fWorkUnitAccessLocal.getDataStoreExportPort();
    }


    /**
     * The small-items read passes no context, whereas getWorkUnitInfo below does.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getWorkUnitInfoSmallItems(workUnitID);
    }


    public WorkUnitInfo[] getWorkUnitInfo(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getWorkUnitInfo(fAuthorisationContext, workUnitID);
    }

    public void setTimeout(Uuid[] workUnitID,
            long[] timeoutInSeconds) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.setTimeout(fAuthorisationContext, workUnitID, timeoutInSeconds);
    }

    public void cancel(Uuid[] workUnitID, String[] reason) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.cancel(fAuthorisationContext, workUnitID, reason);
    }


    public void destroy(Uuid[] workUnitID) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.destroy(fAuthorisationContext, workUnitID);
    }

    /**
     * Deletes the units but treats a not-found failure as success, so calling it twice or on an
     * already deleted unit does not throw; any other failure from destroy still propagates.
     */
    public void ensureDestroyed(Uuid[] workUnitID) throws RemoteException, MJSException {
        try {
            destroy(workUnitID);
        } catch(WorkUnitNotFoundException e) {
            // ignore - was already deleted
        }
    }

    public long[] getTimeout(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getTimeout(workUnitID);
    }

    public long[] getNum(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getNum(workUnitID);
    }

    public int[] getState(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getState(workUnitID);
    }

    public Date[] getCreateTime(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getCreateTime(workUnitID);
    }

    public Date[] getStartTime(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getStartTime(workUnitID);
    }

    public Date[] getFinishTime(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getFinishTime(workUnitID);
    }

    public long[] getRunningDuration(Uuid[] workUnitID) throws RemoteException, MJSException {
        return fWorkUnitAccessLocal.getRunningDuration(workUnitID);
    }

    /**
     * Passes only the IDs and reasons, unlike cancel, which also sends the context.
     */
    public void rerunOrCancel(Uuid[] workUnitID, String[] reason) throws RemoteException, MJSException {
        fWorkUnitAccessLocal.rerunOrCancel(workUnitID, reason);
    }
}
