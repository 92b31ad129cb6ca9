package com.mathworks.toolbox.distcomp.util;

import java.rmi.RemoteException;

/** All of the local (in-session) methods on a data store impl. */
public interface DataStoreLocal
{
    /**
     * These methods are in-process only; DataStoreProxy implements DataStore and does not expose
     * them.
     */
    DataStoreItem putByteBufferItem(final ByteBufferItem aItem)
        throws DataStoreException;
    
    ByteBufferItem getByteBufferItem(final DataStoreItem aItem);

    long getDataStoreSize() throws RemoteException;

    void clearData();
}
