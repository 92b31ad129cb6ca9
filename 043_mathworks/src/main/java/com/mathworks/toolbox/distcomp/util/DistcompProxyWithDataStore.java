package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;
import com.mathworks.util.Assert;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * DistcompProxyWithDataStore constains methods required for a given proxy to use the data store
 * for large arguments and return values, converting between the different kinds of LargeDataItem.
 *
 */
public abstract class DistcompProxyWithDataStore extends DistcompProxy {
    
    private static final long serialVersionUID = 1L;
    
    /** The data store which will be used in all of the proxy's delegate calls to the remote objects. */
    protected static transient DataStoreImpl sStore = null;

    /** Lock to synchronize on for creation of the data store. */
    private static transient Object sStoreLock = new Object();
    
    /** The number of bytes from which arguments are sent using the DataStore. */
    private long fMinTransferUsingDataStore;


    /**
     * The threshold belongs to each proxy, while the store is shared by all of them through the
     * static sStore.
     */
    protected DistcompProxyWithDataStore(Distcomp implementation, Uuid uuid, long minTransferUsingDataStore) throws SerializeProxyException {
        super(implementation, uuid);
        fMinTransferUsingDataStore = minTransferUsingDataStore;
    }

    /**
     * Create the shared data store if it does not exist yet and the relevant config variables have been set.
     */
    protected static void createDataStore() throws PortUnavailableException {
        // Guarded so that concurrent callers create at most one store. If the store size or port
        // is not configured, sStore stays null and getDataStoreProxy returns null.
        synchronized (sStoreLock) {
            // Only create the data store if it is null and the relevant config variables have been set.
            if (sStore == null && ExportConfigInfo.isDataStoreSizeSet() && ExportConfigInfo.checkIfPortSet()) {
                sStore = new DataStoreImpl(ExportConfigInfo.getDataStoreSize());
            }
        }
    }

    /** Clears the shared data store, if one exists. */
    private static void clearStore() {
        if (sStore != null) {
            sStore.clearData();
        }
    }

    /**
     * Go through all arguments and measure number of bytes in the argument.  While the running total stays below
     * the data store minimum limit, the argument is passed as a byte array; otherwise it is put into the data store
     * and replaced with its data store identifier.
     * @param args in
     * @return arguments with data store ids replaced in place of byte arrays or buffers
     * @throws DataStoreException
     */
    protected LargeDataItem[] putLargeInputsInDataStore(LargeDataItem[] args) throws DataStoreException {
        // A null argument leaves null at the same index. i counts every argument, so indexes line
        // up even when one is skipped.
        LargeDataItem[] returnArgs = new LargeDataItem[args.length];
        long numBytesAllArgs = 0;
        long numBytesArgsInDataStore = 0;
        int i = -1;
        
        // Clear previously inserted data, if any
        clearStore();
        
        for (LargeDataItem currArg : args) {
            i++;
            if (currArg == null) {
                continue;
            }
            
            long numBytesCurrArg = currArg.getNumBytes();
            
            // While the arguments so far stay below the minimum limit,
            // pass them directly as byte arrays; otherwise use the data store
            if (numBytesArgsInDataStore + numBytesCurrArg < getDataStoreMinLimit()) {
                // The running total covers only arguments sent as byte arrays, so later small
                // arguments can still go as arrays. E.g. with a 1000-byte limit, sizes 300, 500,
                // 400 and 100 go as array, array, store, array (totals 300, 800, then 900). A
                // total that reaches exactly the limit goes to the store.
                numBytesArgsInDataStore += numBytesCurrArg;
                returnArgs[i] = convertLargeDataItemToByteArrayItem(currArg);
            } else {
                numBytesAllArgs += numBytesCurrArg;
                // Putting into the store throws if the store size limit would be exceeded.
                returnArgs[i] = convertLargeDataItemToDataStoreItem(currArg);
            }
        }
        
        return returnArgs;
    }
    
    protected LargeDataItem[] getLargeOutputsFromDataStore(LargeDataItem[] values) {
        // Every value is converted before the store is cleared below, because a DataStoreItem
        // resolves only while its entry is still in the map. The converted buffers are the stored
        // objects themselves, so they stay usable after the clear.
        LargeDataItem[] returnObjects = new LargeDataItem[values.length];
        int i = -1;
        for (LargeDataItem currRtnValue : values) {
            i++;
            try {
                // A DataStoreItem missing from the store converts to null.
                returnObjects[i] = convertLargeDataItemToByteBufferItem(currRtnValue);
            } catch (DataStoreException ex) {
                // Return values are expected to be valid data items, so this should never be thrown here.
                Assert._assert(false, "DataStoreException thrown on argument return - should not be possible");
            }
        }
        
        // Cleanup data store and get rid of the DataStoreItem so that we do not have extraneous data kept around
        clearStore();
        
        return returnObjects;
    }
    
    /**
     * Convert a DataStoreItem or ByteBufferItem into their respective ByteArrayItems and return the ByteArrayItem.
     * @throws DataStoreException
     */
    protected ByteArrayItem convertLargeDataItemToByteArrayItem(LargeDataItem item) throws DataStoreException {
        if (item instanceof ByteArrayItem) {
            // Just return as this argument type is already appropriate and does not need to be converted.
            return (ByteArrayItem) item;
        }
        
        ByteArrayItem valueToPutIn;
        if (item instanceof ByteBufferItem) {
            ByteBufferItem castedArg = (ByteBufferItem) item;
            // Rewound so the whole buffer, getNumBytes() bytes, is copied no matter how much was
            // read earlier.
            castedArg.rewind();
            byte[] data = castedArg.getData(castedArg.getNumBytes());
            valueToPutIn = new ByteArrayItem(data);
        } else if (item instanceof DataStoreItem) {
            // Fetch the buffer from the data store, then convert that to a byte array.
            valueToPutIn = convertLargeDataItemToByteArrayItem(convertLargeDataItemToByteBufferItem(item));
        } else {
            // Also reached for a null item, because null matches no instanceof test.
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        
        return valueToPutIn;
    }
    
    /**
     * Convert a ByteBufferItem or ByteArrayItem into a DataStoreItem by putting it into the data store.
     * @throws DataStoreException
     */
    protected DataStoreItem convertLargeDataItemToDataStoreItem(LargeDataItem item) throws DataStoreException {
        // Immediate check to see if this needs to be converted or not
        if (item instanceof DataStoreItem) {
            // Already stored: returned as is, with no new limit check or byte count.
            return (DataStoreItem) item;
        }
        
        // A ByteArrayItem is first converted to a ByteBufferItem; any other
        // argument type results in an InvalidDataItemException.
        ByteBufferItem castedArg = null;
        if (item instanceof ByteBufferItem) {
            castedArg = (ByteBufferItem) item;
        } else if (item instanceof ByteArrayItem) {
            // A byte array is first copied into a new direct buffer of the same length.
            castedArg = convertLargeDataItemToByteBufferItem(item);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        
        // Fails if the store limit would be exceeded, and the item is then not stored.
        return sStore.putByteBufferItem(castedArg);
    }
    
    /**
     * Convert a DataStoreItem or ByteArrayItem into their respective ByteBufferItems and return the ByteBufferItem.
     * @throws DataStoreException
     */
    protected ByteBufferItem convertLargeDataItemToByteBufferItem(LargeDataItem item) throws DataStoreException {        
        if (item instanceof ByteBufferItem) {
            return (ByteBufferItem) item;
        } else {
            ByteBufferItem itemToReturn;
            if (item instanceof DataStoreItem) {
                // Gives the stored buffer rewound, or null if the item is not in the store.
                itemToReturn = sStore.getByteBufferItem((DataStoreItem) item); 
            } else if (item instanceof ByteArrayItem) {
                byte[] data = ((ByteArrayItem) item).getData();
                ByteBufferItem buffer = new ByteBufferItem(ByteBuffer.allocateDirect(data.length));
                buffer.putData(data);
                itemToReturn = buffer;
            } else {
                throw new InvalidDataItemException("Invalid data type for DataStore");
            }
            return itemToReturn;
        }
    }
    
    /**
     * Get the generic data store which can be passed into the compute engines.
     */
    public DataStoreProxy getDataStoreProxy() {
        synchronized (sStoreLock) {
            // Null when no store has been created.
            return sStore == null ? null : sStore.getProxy(); 
        }
    }

    /**
     * Get the minimum amount of data which will be automatically sent to the datastore.
     */
    public long getDataStoreMinLimit() {
        return fMinTransferUsingDataStore;
    }

    /**
     * Get the max amount of bytes this caller is allowed to put into the data store.
     */
    public long getDataStoreSize() throws RemoteException {
        // Reads the shared store without taking sStoreLock.
        return sStore.getDataStoreSize();
    }
    
    public interface InvocationWithDataStore {
        Object invoke() throws RemoteException;
    }
    
    /**
     * Runs the call as is; subclasses may wrap it.
     */
    protected Object invokeWithDataStore(InvocationWithDataStore invocation) throws RemoteException {
        return invocation.invoke();
    }
    
    /**
     * Arguments placed in the store for a setter are dropped afterwards, whether the call returns
     * or throws.
     */
    protected Object setInvokeWithDataStore(InvocationWithDataStore setterInvocation) throws RemoteException {
        try {
            return invokeWithDataStore(setterInvocation);
        } finally {
            clearStore();
        }
    }
    
    protected Object getInvokeWithDataStore(InvocationWithDataStore getterInvocation) throws RemoteException {
        // Clear the store before the invocation so earlier data does not fill it up
        clearStore();
        
        // Nothing is cleared afterwards here, so whatever the getter leaves in the store stays
        // there until the next clear.
        return invokeWithDataStore(getterInvocation);
    }
    
    /**
     * Exception class used when a call is made to the data store with a
     * LargeDataItem that does not have a valid underlying data type.
     */
    public class InvalidDataItemException extends DataStoreException {
        
        /**
         * An inner class, not static, so each instance belongs to an enclosing proxy.
         */
        public InvalidDataItemException(String s) {
            super(s);
        }
        
        public InvalidDataItemException(String s, Throwable cause) {
            super(s, cause);
        }
    }
}
