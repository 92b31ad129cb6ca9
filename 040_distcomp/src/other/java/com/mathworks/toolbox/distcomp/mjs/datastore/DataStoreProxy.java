/*
 * A serializable DataStore that forwards reads, writes and removes to a wrapped stub. Size and
 * minimum-transfer queries are answered from values fixed at construction, so they never call the
 * stub. The array-based read and write reach the stub only when the vectorized flag given to the
 * constructor is true; otherwise they throw UnsupportedOperationException. The single-item calls
 * and remove always forward.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.io.Serializable;
import java.rmi.RemoteException;

public class DataStoreProxy implements DataStore, Serializable
{

    private static final long serialVersionUID = 1L;

    private final long fDataStoreSize;
    private final long fMinTransferSize;
    /**
     * Non-transient, so the stub is written out along with the proxy whenever the proxy is
     * serialized.
     */
    private final DataStore fDataStoreStub;
    private final boolean fSupportsVectorizedAccess;

    public DataStoreProxy( DataStore stub, long dataStoreSize, long minTransferSize, boolean supportVectorizedAccess )
    {
        fDataStoreStub = stub;
        fDataStoreSize = dataStoreSize;
        fMinTransferSize = minTransferSize;
        fSupportsVectorizedAccess = supportVectorizedAccess;
    }

    /**
     * This package-private flag is the only gate consulted by both array-based methods.
     */
    boolean supportVectorizedCalls()
    {
        return fSupportsVectorizedAccess;
    }

    @Override
    public long getMinTransferSize()
    {
        return fMinTransferSize;
    }

    @Override
    public void write( DataStoreItem item, byte[] buffer ) throws RemoteException, TransferableMJSException
    {
        fDataStoreStub.write( item, buffer );
    }

    @Override
    public void write( DataStoreItem[] items, byte[] buffer ) throws RemoteException, TransferableMJSException
    {
        // The flag is checked before touching the stub, so an unsupported call fails locally and
        // no remote call is made.
        if ( supportVectorizedCalls() )
        {
            fDataStoreStub.write( items, buffer );
        }
        else
        {
            throw new UnsupportedOperationException( "The underlying DataStore does not support vectorized methods" );
        }
    }

    @Override
    public byte[] read( DataStoreItem item, int maxBytesToRead ) throws RemoteException, TransferableMJSException
    {
        return fDataStoreStub.read( item, maxBytesToRead );
    }

    @Override
    public byte[] read( DataStoreItem[] items, int maxBytesToRead ) throws RemoteException, TransferableMJSException
    {
        if ( supportVectorizedCalls() )
        {
            return fDataStoreStub.read( items, maxBytesToRead );
        }
        else
        {
            throw new UnsupportedOperationException( "The underlying DataStore does not support vectorized methods" );
        }
    }

    @Override
    public void remove( DataStoreItem[] items ) throws RemoteException, TransferableMJSException
    {
        // Although this method takes an array, the vectorized flag does not gate it, and it always
        // forwards.
        fDataStoreStub.remove( items );
    }

    @Override
    public long getDataStoreSize()
    {
        return fDataStoreSize;
    }
}
