package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.service.BasicRMISocketFactoryProvider;
import com.mathworks.toolbox.distcomp.service.DistcompExporter;
import com.mathworks.toolbox.distcomp.service.ServerExporter;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.jini.export.Exporter;

/**
 * Holds byte buffers keyed by DataStoreItem and exports itself over JRMP, so remote callers reach
 * it through the proxy from getProxy(). fCurrentNumBytes tracks the bytes admitted against the
 * fixed fDataStoreSize.
 */
public class DataStoreImpl extends DistcompUnique implements DataStore, DataStoreLocal
{    
    /** Right now this isn't implemented as a real "store".  All "data" is
     * actually derived from ByteBufferItems and as such is local to a given
     * datastore object. */
    private Map<DataStoreItem,ByteBufferItem> fDataMap = null;
    
    private DataStoreProxy fProxy;
    private long fDataStoreSize;
    /**
     * Sum of getNumBytes() over the keys currently in fDataMap. It is only changed while holding
     * the fDataMap lock.
     */
    private long fCurrentNumBytes = 0;
    
    public DataStoreImpl(long dataStoreSize) throws PortUnavailableException
    {
        fDataStoreSize = dataStoreSize;
        // Export runs in the constructor, so fProxy is set before the object is returned. A
        // RemoteException during export surfaces as PortUnavailableException.
        exportDataStore();
        fDataMap = Collections.synchronizedMap(new HashMap<DataStoreItem,ByteBufferItem>());
    }
    
    /** Returns a proxy for this DataStoreImpl. */
    public DataStoreProxy getProxy()
    {
        return fProxy;
    }
    
    // -- DataStore interface -- //
    /** Writes to a `syncMap' that maps data store items to byte buffers */
    public void write(final DataStoreItem aItem, final byte[] aData) throws RemoteException
    {
        assert (aItem != null && aData != null) : "item and data must both be non-null";
        
        // The map lock makes the containsKey, limit check, put and count update one step. Without
        // it, two writers of the same new item could both allocate and count its bytes twice.
        synchronized (fDataMap)
        {
            if (!fDataMap.containsKey(aItem))
            {
                try
                {
                    // Figure out if this will fit into the store or not.
                    int numBytes = aItem.getNumBytes();
                    // The size comes from the item's declared byte count, not from aData.length.
                    // Writes to an item already in the map skip the check and allocate nothing.
                    checkStoreLimit(numBytes);
                    // Allocation comes after the limit check and before put. A rejected or failed
                    // allocation therefore leaves no map entry and no change to the byte count.
                    ByteBufferItem item = createByteBufferItem(numBytes);
                    fDataMap.put(aItem, item);
                    fCurrentNumBytes += numBytes;
                }
                catch (OutOfMemoryError err)
                {
                    // Make sure that a catchable exception is thrown should the
                    // datastore run out of memory
                    throw new DistcompException(err);
                }
                catch (CallerDataStoreExceededException ex)
                {
                    throw new DistcompException(ex);
                }
            }
        }
        
        // This runs for new and existing items alike, so one item can receive its data over
        // several write calls.
        ByteBufferItem item = (fDataMap.get(aItem));
        item.putData(aData);
    }
    
    /** Returns a chunk of bytes for the given item at a certain offset */
    public byte[] read(final DataStoreItem aItem, final int aOffset) throws RemoteException
    {
        assert aItem != null : "item must be non-null";
        
        ByteBufferItem item = fDataMap.get(aItem);
        if (item == null)
        {
            // An unknown item, including one already removed or cleared, yields null rather than
            // an exception.
            return null;
        }
        return item.getData(aOffset);
    }
    
    /** Removes the specified objects from the data store */
    public void remove(final DataStoreItem[] aItems) throws RemoteException
    {
        assert aItems != null : "item array must be non-null";
        
        // Ensure that lock is obtained with protection of synchronized 
        // collection
        synchronized (fDataMap)
        {
            for (DataStoreItem item : aItems)
            {
                assert (item != null) : "item must be non-null";
                ByteBufferItem val = fDataMap.remove(item);
                if (val != null)
                {
                    // Only items actually present are subtracted, so removing an unknown key or
                    // the same key twice leaves the count unchanged. The key's size matches what
                    // was added, since both adding paths count getNumBytes().
                    fCurrentNumBytes -= item.getNumBytes();
                }
            }
        }
    }
    
    // -- DataStoreLocal interface -- //
    /** Direct caller data store methods.  The caller will hold a byte
     * buffer item for the given source data (unlike the usual scenario which
     * is the exact opposite) */
    public DataStoreItem putByteBufferItem(ByteBufferItem item) throws CallerDataStoreExceededException
    {
        assert item != null : "buffer item must both be non-null";
        // The buffer is rewound before storing, and getByteBufferItem rewinds it again on every
        // fetch.
        item.rewind();
        DataStoreItem storeItem = null;
        
        synchronized (fDataMap)
        {
            int numBytes = item.getNumBytes();
            checkStoreLimit(numBytes);
            // A new key is made on each call, and the caller must keep it to find this buffer
            // later.
            storeItem = new DataStoreItem(numBytes);
            fDataMap.put(storeItem, item);
            fCurrentNumBytes += numBytes;
        }
        return storeItem;
    }
    
    /** Returns the byte buffer backing the given store item, or null if there is
     * no backing data */
    public ByteBufferItem getByteBufferItem(DataStoreItem item)
    {
        assert item != null : "item must be non-null";
        ByteBufferItem bbItem = fDataMap.get(item);
        if (bbItem == null)
        {
            return null;
        }
        // The same buffer object is returned to every caller, and each fetch rewinds it again.
        bbItem.rewind();
        return bbItem;
    }

    /** Returns the size of this data store in bytes. */
    public long getDataStoreSize()
    {
        return fDataStoreSize;
    }
    
    /** Clears data in the store */
    public void clearData()
    {
        synchronized (fDataMap)
        {
            fDataMap.clear();
            // The count is reset together with the clear under the lock, so the count never
            // disagrees with the map.
            fCurrentNumBytes = 0;
        }
    }
    
    // -- Private implementation methods start here -- //
    private static boolean isUsingSecureDataTransfers()
    {
        // If the property is unset, secure transfers are used. Only the exact lower-case "true"
        // selects them; any other value, such as "TRUE", selects the basic socket factory.
        return "true".equals(System.getProperty("com.mathworks.toolbox.distcomp.rmi.secureDataTransfer", "true"));
    }
    
    /** Utility method to export the data store as an RMI object.  This needs to
     * be done before the data store can be used. */
    private void exportDataStore() throws PortUnavailableException
    {
        try
        {
            // Create a suitable exporter, based on whether we want secure data
            // transfers or not.
            final Exporter exporter;
            if (isUsingSecureDataTransfers())
            {
                exporter = ServerExporter.createJrmpExporter(
                                DistcompExporter.getDefaultRMISocketFactoryProvider());
            }
            else
            {
                exporter = ServerExporter.createJrmpExporter(
                                new BasicRMISocketFactoryProvider());
            }
            // The proxy wraps the exported stub rather than this object, so serialized proxies
            // call back over RMI.
            DataStore stub = (DataStore)exporter.export(this);
            fProxy = new DataStoreProxy(stub, fUuid, fDataStoreSize);
            // make sure that this class unexports the instance of DataStoreImpl on shutdown
            
            MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(),
                                               new Thread()
                                               {
                                                  @Override
                                                  public void run() 
                                                  {
                                                      // A forced unexport ends the export even while calls
                                                      // are in progress, so shutdown does not wait on busy
                                                      // clients.
                                                      exporter.unexport(true); 
                                                  }
                                               });
        }
        catch (RemoteException e)
        {
            // Any RemoteException from export is reported as PortUnavailableException.
            throw new PortUnavailableException(new java.rmi.server.ExportException(e.getMessage(), e));
        }
    }
    
    /** Creates a byte buffer of the given size. Basic pass-through to
     * create a byte buffer item of the specfied size */
    private ByteBufferItem createByteBufferItem(final int aItemSize) throws OutOfMemoryError
    {
        return new ByteBufferItem(aItemSize);
    }

    /**
     * Method that will check to see if it is possible to add the specified number of bytes
     * to the datastore
     *
     * @param aRequestedSize is a long that specifies the number of bytes
     */
    private void checkStoreLimit(long aRequestedSize) throws CallerDataStoreExceededException
    {
        // The sum is taken as a long, and reaching the size exactly is allowed. For a store of 100
        // with 40 used, a request of 60 fits; 61 fails with "101 cannot fit in store of size 100".
        long potentialSize = fCurrentNumBytes + aRequestedSize;
        if (potentialSize > fDataStoreSize)
        {
            throw new CallerDataStoreExceededException(potentialSize + " cannot fit in store of size "
                                                       + fDataStoreSize);
        }
    }
}
