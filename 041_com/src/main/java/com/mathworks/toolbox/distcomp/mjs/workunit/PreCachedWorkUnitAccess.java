/*
 * Answers the work-unit number for one work unit from a value captured at construction and
 * forwards every other WorkUnitAccessLocal call to a delegate set later through
 * setUnderlyingWorkUnitAccess. isCached is the shared test for a cache hit: the request must hold
 * exactly one ID, and it must equal the cached one. Subclasses such as PreCachedTaskAccess reuse
 * that test for their own cached properties and install the delegate through this class. The
 * object is Serializable, and the delegate field is not transient, so the ID, number and delegate
 * reference all belong to its serialized form.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Date;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public class PreCachedWorkUnitAccess implements WorkUnitAccessLocal, Serializable {
    
    private static final long serialVersionUID = 0L;
    
    /**
     * Null until setUnderlyingWorkUnitAccess is called, so any forwarded call before that throws
     * NullPointerException. It is volatile so a delegate set on one thread is visible to requests
     * on others.
     */
    private volatile WorkUnitAccessLocal fWorkUnitAccess;
    /**
     * The one ID for which cached answers are given. It is compared with equals, not identity, in
     * isCached.
     */
    private final Uuid fID;
    /**
     * Work-unit number returned by getNum on a cache hit.
     */
    private final long fNum;
    
    /**
     * Copy constructor to be used in derived classes
     */
    PreCachedWorkUnitAccess(PreCachedWorkUnitAccess husk) {
        // Copies the delegate reference, ID and number from husk at this moment. A later change to
        // husk's delegate is not seen by the new object.
        fWorkUnitAccess = husk.fWorkUnitAccess;
        fID = husk.fID;
        fNum = husk.fNum;
    }
    
    PreCachedWorkUnitAccess(final Uuid id, final long num) {
        fID = id;
        fNum = num;
    }
    
    /**
     * Protected so subclasses can install the delegate; PreCachedTaskAccess passes its task access
     * here.
     */
    protected void setUnderlyingWorkUnitAccess(final WorkUnitAccessLocal workUnitAccess) {
        fWorkUnitAccess = workUnitAccess;
    }
    
    /**
     * Retrieve the ID from a request and determine if it matches the cached ID
     */
    protected boolean isCached(Uuid[] ids) {
    	// Exactly one ID is required. An empty array, or a multi-ID request that contains fID,
    	// returns false, and the caller then forwards the whole request. A null array throws
    	// NullPointerException.
    	return ids.length == 1 && fID.equals(ids[0]);
    }
    
    /**
     * Like isCached(Uuid[] ids), but also requires the ByteArrayItem to be non-null
     */
    protected boolean isCached(Uuid[] ids, ByteArrayItem arrayItem) {
    	// Lets a subclass fall back to the delegate when a cached item was never supplied, even
    	// for the cached ID.
    	return isCached(ids) && arrayItem != null;
    }
    
    
// =================================================================================================
// Methods whose results can be supplied from pre-cached data
// (after checking that the requested work units match the one associated with the cached data)
// =================================================================================================
    
    @Override
    public long[] getNum(final Uuid[] ids) throws RemoteException, MJSException {
        // For ids = {fID} this returns {fNum}; for {fID, other} the delegate answers both.
        if (isCached(ids)) {
            return new long[]{fNum};
        } else {
            return fWorkUnitAccess.getNum(ids);
        }
    }
    
    
// =================================================================================================
// Methods which are not implemented using pre-cached results (and therefore delegate to the secondary 
// implementation, fWorkUnitAccess)
// =================================================================================================
    
    @Override
    public void setName(AuthorisationContext context, Uuid[] ids, String[] names) throws RemoteException, MJSException {
        // Every method from here forwards unchanged to fWorkUnitAccess. None reads the cached ID
        // or number, and setters leave them as constructed.
        fWorkUnitAccess.setName(context, ids, names);
    }
    
    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getWorkUnitInfoSmallItems(ids);
    }
    
    @Override
    public WorkUnitInfo[] getWorkUnitInfo(AuthorisationContext context, Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getWorkUnitInfo(context, ids);
    }
    
    @Override
    public void setWorkUnitInfoSmallItems(AuthorisationContext context, Uuid[] ids,
            WorkUnitInfo[] workUnitInfo) throws RemoteException, MJSException {
        fWorkUnitAccess.setWorkUnitInfoSmallItems(context, ids, workUnitInfo);
    }
    
    @Override
    public void setWorkUnitInfo(AuthorisationContext context, Uuid[] ids,
            WorkUnitInfo[] workUnitInfo) throws RemoteException, MJSException {
        fWorkUnitAccess.setWorkUnitInfo(context, ids, workUnitInfo);
    }
    
    @Override
    public void setTimeout(AuthorisationContext context, Uuid[] ids, long[] timeOutVals) throws RemoteException, MJSException {
        fWorkUnitAccess.setTimeout(context, ids, timeOutVals);
    }
    
    @Override
    public void cancel(AuthorisationContext context, Uuid[] ids, String[] userNames) throws RemoteException, MJSException {
        fWorkUnitAccess.cancel(context, ids, userNames);
    }
    
    @Override
    public void destroy(AuthorisationContext context, Uuid[] ids) throws RemoteException, MJSException {
        fWorkUnitAccess.destroy(context, ids);
    }
    
    @Override
    public void initLargeDataInvoker(final LargeDataInvoker largeDataInvoker) {
        fWorkUnitAccess.initLargeDataInvoker(largeDataInvoker);
    }
    
    @Override
    public String[] getName(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getName(ids);
    }
    
    @Override
    public long[] getTimeout(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getTimeout(ids);
    }
    
    @Override
    public int[] getState(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getState(ids);
    }
    
    @Override
    public Date[] getCreateTime(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getCreateTime(ids);
    }
    
    @Override
    public Date[] getStartTime(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getStartTime(ids);
    }
    
    @Override
    public Date[] getFinishTime(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getFinishTime(ids);
    }
    
    @Override
    public long[] getRunningDuration(Uuid[] ids) throws RemoteException, MJSException {
        return fWorkUnitAccess.getRunningDuration(ids);
    }
    
    @Override
    public void rerunOrCancel(Uuid[] ids, String[] userNames) throws RemoteException, MJSException {
        fWorkUnitAccess.rerunOrCancel(ids, userNames);
    }
    
    @Override
    public void addEventListener(Uuid[] ids, RemoteEventListener[] listeners, long[] feedbackEventIds, long[] feedbackSequences, MarshalledObject[] handbacks) throws RemoteException, MJSException {
        fWorkUnitAccess.addEventListener(ids, listeners, feedbackEventIds, feedbackSequences, handbacks);
    }
    
    @Override
    public void removeEventListener(Uuid[] ids, RemoteEventListener[] listeners, long[] feedbackEventIds, long[] feedbackSequences) throws RemoteException, MJSException {
        fWorkUnitAccess.removeEventListener(ids, listeners, feedbackEventIds, feedbackSequences);
    }
    
    @Override
    public void removeEventListener(Uuid[] ids, RemoteEventListener[] listeners) throws RemoteException, MJSException {
        fWorkUnitAccess.removeEventListener(ids, listeners);
    }
    
    @Override
    public long getDataStoreSize() throws NullLargeDataInvokerException {
        // Takes no IDs, so there is nothing to match against the cache; the delegate's
        // NullLargeDataInvokerException passes straight through.
        return fWorkUnitAccess.getDataStoreSize();
    }

    @Override
    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        return fWorkUnitAccess.getDataStoreExportPort();
    }

}
