/*
 * Client-side serializable proxy that forwards bulk work-unit calls on id arrays to a
 * WorkUnitAccessRemote. Each getter runs its remote call through getWithRetry. Setters, cancel and
 * destroy use invokeWithAuthAndRetry, which hands the lambda a credential provider (cps) derived
 * from the AuthorisationContext. rerunOrCancel uses invokeWithRetry with no auth context.
 * setWorkUnitInfo first transfers large data through setLargeDataWithAuthAndRetry, then sends the
 * infos. The remote object comes from getSerializedProxy inside each lambda, so a retry fetches it
 * again.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public abstract class WorkUnitAccessProxy extends DistcompListenableAccessProxy implements
                                                                              WorkUnitAccessLocal {

    private static final long serialVersionUID = 1L;

    /**
     * The remote stub, proxy id and job manager go to the superclass, whose setup can throw
     * SerializeProxyException.
     */
    protected WorkUnitAccessProxy(WorkUnitAccessRemote remote,
                                  long proxyID,
                                  JobManagerLocal jobManager,
                                  RemoteAuthorisationModule authorisationMode)
        throws DistcompProxy.SerializeProxyException {
        super(remote, proxyID, jobManager);
    }

    @Override
    public long[] getTimeout(final Uuid[] identiferArray) throws RemoteException, MJSException {
        // The id array goes to the remote unchanged. Every getter below follows this same retry
        // pattern and differs only in the remote method it calls.
        return getWithRetry(() -> getRemoteObject().getTimeout( identiferArray ));
    }

    @Override
    public long[] getNum(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getNum( identiferArray ));
    }

    @Override
    public int[] getState(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getState( identiferArray ));
    }

    @Override
    public Date[] getCreateTime(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getCreateTime( identiferArray ));
    }

    @Override
    public Date[] getStartTime(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getStartTime( identiferArray ));
    }

    @Override
    public Date[] getFinishTime(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getFinishTime( identiferArray ));
    }

    @Override
    public long[] getRunningDuration(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getRunningDuration( identiferArray ));
    }
        
    @Override
    public String[] getName(final Uuid[] identiferArray) throws RemoteException, MJSException {
        return getWithRetry(() -> getRemoteObject().getName( identiferArray ));
    }
    
    @Override
    public void setName(AuthorisationContext authContext, final Uuid[] identiferArray, final String[] nameArray)
         throws RemoteException, MJSException {
         // The id and name arrays are passed through unchanged as parallel arrays. The cps
         // argument is supplied per attempt by the retry helper.
         invokeWithAuthAndRetry(authContext, (cps) -> 
                                    getRemoteObject().setName( identiferArray, nameArray, cps));
    }
     
    @Override
    public void setTimeout(AuthorisationContext authContext, final Uuid[] identiferArray,
                           final long[] timeoutArray)
        throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (cps) ->
                                   getRemoteObject().setTimeout( identiferArray, timeoutArray, cps));
     }
    
    @Override
    public void cancel(AuthorisationContext authContext, final Uuid[] identiferArray,
                       final String[] cancelMessageArray)
        throws RemoteException, MJSException {
        // Cancel messages are plain strings here, paired by index with the ids.
        invokeWithAuthAndRetry(authContext, (cps) ->
                                   getRemoteObject().cancel(identiferArray, cancelMessageArray, cps));
    }

    @Override
    public void destroy(AuthorisationContext authContext, final Uuid[] identiferArray)
        throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (cps) -> getRemoteObject().destroy(identiferArray, cps));
    }


    /**
     * Takes no AuthorisationContext, and the remote method takes no credential provider, so only
     * plain retry is used.
     */
    @Override
    public void rerunOrCancel(final Uuid[] jobIDArray, final String[] cancelMessageArray)
                                                              throws RemoteException, MJSException {
        invokeWithRetry(() -> getRemoteObject().rerunOrCancel( jobIDArray, cancelMessageArray ));
    }

    @Override
    public void setWorkUnitInfoSmallItems(AuthorisationContext authContext,
                                          final Uuid[] identiferArray,
                                          final WorkUnitInfo[] workUnitInfoArray)
        throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (cps) ->
                               getRemoteObject().setWorkUnitInfoSmallItems(identiferArray, workUnitInfoArray, cps));
    }

    @Override
    public void setWorkUnitInfo(AuthorisationContext authContext,
                                final Uuid[] identiferArray,
                                final WorkUnitInfo[] workUnitInfoArray)
        throws RemoteException, MJSException {
        // Extracts the infos' large data items first, and the helper transfers them and supplies
        // the resulting data stores. Inside the lambda, those stores replace the large items in
        // the caller's workUnitInfoArray before the remote call, so the array passed in is
        // modified.
        setLargeDataWithAuthAndRetry(authContext, WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfoArray),
                                     (dataStores, cps) -> {
            WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfoArray, dataStores);
            getRemoteObject().setWorkUnitInfo(identiferArray, workUnitInfoArray, cps);
        });
    }

    /**
     * Casts the stored proxy object to the remote interface. Deserialization problems surface as
     * DeserializeProxyException.
     */
    private WorkUnitAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (WorkUnitAccessRemote) getSerializedProxy();
    }

}
