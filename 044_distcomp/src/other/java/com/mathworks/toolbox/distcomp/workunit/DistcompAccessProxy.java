/*
 * Client-side proxy for a remote access object that routes calls to the remote side, possibly
 * across a reconnect. It holds the job manager proxy, a LargeDataInvoker that moves large values
 * through a caller data store, and a data store size limit. Plain calls go through invokeAndRetry.
 * Data store calls go through the set/get retry wrappers, which also clear the data store. The
 * retry helpers make one further attempt after a connection-type RemoteException, once
 * updateDistcompProxy has refreshed the proxy.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

public abstract class DistcompAccessProxy extends DistcompProxy implements
        DistcompAccessLocal
{
    private static final long serialVersionUID = 1L;
    
    protected JobManagerProxy fJobManager;
    private LargeDataInvoker fLargeDataInvoker;
    /**
     * Stored at construction and only handed back by getDataStoreMinLimit; nothing in this class
     * compares sizes against it.
     */
    private long fDataStoreMinLimit;

    protected DistcompAccessProxy(DistcompAccessRemote access, 
            Uuid proxyID,
            long dataStoreMinLimit,
            JobManagerProxy jobManager) throws SerializeProxyException {
        super(access, proxyID);

        fJobManager = jobManager;
        
        fDataStoreMinLimit = dataStoreMinLimit;
    }
    
    public void setJobManagerProxy(JobManagerProxy jobManager)
    {
        fJobManager = jobManager;
    }
    
    public JobManagerProxy getJobManagerProxy()
    {
        return fJobManager;
    }

    /**
     * Must be called before any of the data store helpers below, since each of them, and both
     * retry wrappers, dereference fLargeDataInvoker without a null check.
     */
    public void setLargeDataInvoker(LargeDataInvoker invoker) 
    {
        fLargeDataInvoker = invoker;
    }

    public LargeDataInvoker getLargeDataInvoker()
    {
        return fLargeDataInvoker;
    }
    
    // -----------------------------------------------------------------------
    
    private void clearDataStore()
    {
        fLargeDataInvoker.clearDataStore();
    }
    
    // -----------------------------------------------------------------------
    
    protected LargeDataItem[] putLargeInputsInDataStore(final LargeDataItem[] inputs)
            throws DistcompException, DataStoreException
    {
        return getLargeDataInvoker().putLargeInputsInDataStore(inputs);
    }

    protected LargeDataItem[] appendLargeInputsToDataStore(final LargeDataItem[] inputs)
            throws DistcompException, DataStoreException
    {
        return getLargeDataInvoker().appendLargeInputsToDataStore(inputs);
    }

    protected LargeDataItem[] getLargeOutputsFromDataStore(final LargeDataItem[] outputs)
            throws DistcompException
    {
        return getLargeDataInvoker().getLargeOutputsFromDataStore(outputs);
    }
    
    // -----------------------------------------------------------------------
    
    private <T> T invokeWithDataStore(InvocationWithDataStore<T> invocationWithDataStore)
            throws RemoteException
    {
        return getLargeDataInvoker().invokeWithDataStore(invocationWithDataStore);
    }
    
    public long getDataStoreMinLimit()
    {
        return fDataStoreMinLimit;
    }
    
    // -----------------------------------------------------------------------
    //
    public interface InvocationAndRetry
    {
        Object invoke() throws RemoteException;
    }

    /**
     * Makes at most two attempts. If the first throws a RemoteException that shouldRetryOn
     * accepts, the proxy is refreshed and the invocation runs once more. Any exception from that
     * second attempt propagates unchanged. Other RemoteExceptions are rethrown at once.
     */
    protected Object invokeAndRetry(InvocationAndRetry invoke) throws RemoteException
    {
        try
        {
            return invoke.invoke();
        }
        catch (RemoteException e)
        {
            if (shouldRetryOn(e))
            {
                updateDistcompProxy();
                return invoke.invoke();
            }
            
            throw e;
        }
    }
    
    /**
     * Redeclares invoke as abstract so that every subclass must supply its own body, rather than
     * relying on one inherited from InvocationWithDataStore.
     */
    public static abstract class InvocationAndRetryWithDataStore<T> extends InvocationWithDataStore<T>
    {
        /** @see InvocationWithDataStore#invoke() */
        @Override
        public abstract T invoke() throws RemoteException;
    }

    /**
     * Used for calls that send data through the data store. The finally block clears the data
     * store whatever the outcome: after success, after a rethrown error, or after the retry itself
     * fails.
     */
    protected <T> T setInvokeAndRetryWithDataStore(InvocationAndRetryWithDataStore<T> invocationWithDataStore)
            throws RemoteException
    {
        try
        {
            // The data store is cleared afterwards so that subsequent calls start clean.

            // try to do the work with the proxy as is
            return invokeWithDataStore(invocationWithDataStore);
        }
        catch (RemoteException e)
        {
            if (shouldRetryOn(e))
            {
                updateDistcompProxy();
                return invokeWithDataStore(invocationWithDataStore);
            }

            throw e;
        }
        finally
        {
            // This also runs when updateDistcompProxy throws, so staged data never outlives the
            // call.
            clearDataStore();
        }
    }

    /**
     * Used for calls that fetch data back through the data store. Clearing happens before the call
     * rather than after, so results written during the invocation are still there when it returns.
     * The retry rule is the same as in invokeAndRetry.
     */
    protected <T> T getInvokeAndRetryWithDataStore(InvocationAndRetryWithDataStore<T> invocationWithDataStore)
            throws RemoteException
    {
        // Data left in the data store by an earlier put/append must not
        // affect this call, so clear the data before invoking the api
        clearDataStore();
        
        // try to do the work with the proxy as is
        try
        {
            return invokeWithDataStore(invocationWithDataStore);
        }
        catch (RemoteException e)
        {
            if (shouldRetryOn(e))
            {
                updateDistcompProxy();
                return invokeWithDataStore(invocationWithDataStore);
            }

            throw e;
        }
    }
    
    protected abstract void updateDistcompProxy() throws RemoteException;
    
    /**
     * Only these three connection-level failures count as a stale or unreachable remote object.
     * Any other exception, including a DistcompException raised by the remote side, is never
     * retried.
     */
    private boolean shouldRetryOn(Throwable e)
    {
        return e instanceof NoSuchObjectException ||
               e instanceof ConnectException || 
               e instanceof ConnectIOException;
    }
}
