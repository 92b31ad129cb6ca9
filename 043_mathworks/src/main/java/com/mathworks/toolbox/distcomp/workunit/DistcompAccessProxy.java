package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Client-side counterpart of DistcompAccessImpl. It wraps the remote stub and adds one-shot retry
 * and DataStore handling for large data.
 */
public abstract class DistcompAccessProxy
    extends DistcompProxy
    implements DistcompAccessLocal
{
    private static final long serialVersionUID = 1L;
    
    protected JobManagerProxy    fJobManager;
    private LargeDataInvoker fLargeDataInvoker;
    
    
    /**
     * Called by an implementation of DistcompAccessImpl
     * 
     * @param remote
     * @param id
     * @param dataStoreLimit
     * @param jobManager
     * @throws SerializeProxyException
     */
    protected DistcompAccessProxy( DistcompAccessRemote remote,
                                   Uuid id,
                                   long dataStoreLimit,
                                   JobManagerProxy jobManager ) 
        throws SerializeProxyException
    {
        super( remote, id );
        fJobManager = jobManager;
        // dataStoreLimit sets the byte threshold the LargeDataInvoker uses for DataStore
        // transfers.
        fLargeDataInvoker = new LargeDataInvoker( dataStoreLimit );
    }
    
    /**
     * Overwrites transient reference to the JobManager proxy.
     * 
     * Should be called only when the associated JobManager is being
     * restarted.  Should not overwrite a valid JobManager proxy.
     * 
     * @param jobManager
     */
    public void setJobManagerProxy( JobManagerProxy jobManager )
    {
        // Replaces the reference without checking what it held before.
        fJobManager = jobManager;
    }
    
    /**
     * Provides the reference to the associated JobManager proxy.
     * 
     * @return a copy of the transient reference to the JobManager proxy.
     */
    public JobManagerProxy getJobManagerProxy()
    {
        return fJobManager;
    }
    
    /**
     * Provides the DataStore proxy of the large data invoker
     * @return DataStore proxy
     * @throws DistcompException
     */
    protected DataStoreProxy getDataStoreProxy() throws DistcompException
    {
        return fLargeDataInvoker.getDataStoreProxy();
    }
    
    /**
     * Resets the large data.  To be called just before putting
     * any data in the data store, to ensure that there's always
     * room.
     * @throws DistcompException 
     */
    protected void clearDataStore() throws DistcompException
    {
        fLargeDataInvoker.clearDataStore();
    }
    
    /**
     * Puts inputs in the DataStore for the purpose of proxy-side serialisation
     * @param inputDataItems
     * @return DataStoreItems that describe large inputs
     * @throws DistcompException
     * @throws DataStoreException 
     */
    protected LargeDataItem[] putLargeInputsInDataStore( LargeDataItem[] inputDataItems )
        throws DistcompException, DataStoreException 
    {
        return fLargeDataInvoker.putLargeInputsInDataStore( inputDataItems );
    }
    
    /**
     * Appends inputs in the DataStore for the purpose of proxy-side serialisation
     * @param inputDataItems
     * @return DataStoreItems that describe large inputs
     * @throws DistcompException
     * @throws DataStoreException 
     */
    protected LargeDataItem[] appendLargeInputsToDataStore( LargeDataItem[] inputDataItems )
        throws DistcompException, DataStoreException 
    {
        return fLargeDataInvoker.appendLargeInputsToDataStore( inputDataItems );
    }
    
    /**
     * Replaces data items contains in DataStore with the raw data, in order that
     * outputs appear as if they were returned
     * @param outputDataItems
     * @return DataStoreItems that were replaced by byte arrays
     * @throws DistcompException
     */
    protected LargeDataItem[] getLargeOutputsFromDataStore( LargeDataItem[] outputDataItems )
        throws DistcompException
    {
        return fLargeDataInvoker.getLargeOutputsFromDataStore( outputDataItems );
    }
    
    /**
     * Performs an invocation whilst using the DataStore.
     */
    protected Object invokeWithDataStore( LargeDataInvoker.InvocationWithDataStore lDataInvocation )
        throws RemoteException
    {
        return fLargeDataInvoker.invokeWithDataStore( lDataInvocation );
    }
    
    /**
     * Provides the minimum number of bytes required to force data to be transferred
     * via a data store.
     */
    public long getDataStoreMinLimit()
    {
        return fLargeDataInvoker.getDataStoreMinLimit();
    }
    
    /**
     * Provides the size of the DataStore.
     */
    public long getDataStoreSize() throws RemoteException
    {
        return fLargeDataInvoker.getDataStoreSize();
    }
    
    /**
     * Performs an invocation which may need to be retried.
     * @throws RemoteException 
     */
    protected Object invokeAndRetry( InvocationAndRetry invocation ) throws RemoteException
    {
        // Retries exactly once, after updateDistcompProxy refreshes the remote reference. A
        // failure on the second attempt propagates unchanged.
        try
        {
            return invocation.invoke();
        }
        catch( RemoteException rex )
        {
            if( shouldRetryOn( rex ) )
            {
                updateDistcompProxy();
                return invocation.invoke();
            }
            else
            {
                throw rex;
            }
        }
    }

    /**
     * Performs an invocation with a DataStore which may need to be retried. Used for
     * setting data; the data store is cleared once the invocation is done.
     */
    protected Object setInvokeAndRetryWithDataStore( InvocationAndRetryWithDataStore invocation )
        throws RemoteException
    {
        // The finally block clears the DataStore after success or failure. An exception from
        // clearDataStore there replaces any exception thrown by the invocation.
        try
        {
            return invokeWithDataStore( invocation );
        }
        catch( RemoteException rex )
        {
            if( shouldRetryOn( rex ) )
            {
                updateDistcompProxy();
                return invokeWithDataStore( invocation );
            }
            else
            {
                throw rex;
            }
        }
        finally
        {
            clearDataStore();
        }
    }
    
    /**
     * Performs an invocation with a DataStore which may need to be retried. Used for
     * getting data; the data store is cleared before doing anything.
     */
    protected Object getInvokeAndRetryWithDataStore( InvocationAndRetryWithDataStore invocation )
        throws RemoteException
    {
        // Clearing first makes room for the outputs. Nothing clears the store afterwards, so the
        // results can still be read from it.
        clearDataStore();
        try
        {
            return invokeWithDataStore( invocation );
        }
        catch( RemoteException rex )
        {
            if( shouldRetryOn( rex ) )
            {
                updateDistcompProxy();
                return invokeWithDataStore( invocation );
            }
            else
            {
                throw rex;
            }
        }
    }

    /**
     * Any methods implementing this method are explicitly allowed
     * to throw an exception, because this method is used in the default
     * implementations above that wish to retry method calls.
     * @throws RemoteException 
     */
    protected abstract void updateDistcompProxy() throws RemoteException;
    
    /**
     * Only failures where the remote object is gone or unreachable trigger a retry. Other
     * RemoteExceptions, including DistcompException, are thrown at once.
     */
    private boolean shouldRetryOn( Throwable t )
    {
        return( t instanceof NoSuchObjectException ) ||
              ( t instanceof ConnectException ) ||
              ( t instanceof ConnectIOException );
    }

    /**
     * Used to represent an invocation, which can be retried upon serious failure
     */
    public interface InvocationAndRetry
    {
        public Object invoke() throws RemoteException;
    }
    
    /**
     * Used to represent a get or set invocation, which uses the data store and may
     * be retried upon serious failure
     */
    public interface InvocationAndRetryWithDataStore
        extends LargeDataInvoker.InvocationWithDataStore 
    {
        @Override
        public Object invoke() throws RemoteException;
    }
}
