package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.logging.Level;

/**
 * This class manages associating LargeData objects with DataStores
 */
public class LargeDataInvoker implements Serializable {

    private static final long serialVersionUID = 7778434381587552458L;

    /**
     * This field is transient, so a deserialized copy has a null store, and every getDataStore
     * call on it throws as if disposed.
     */
    private transient DataStoreImpl fStore;

    /**
     * Stores the desired size of the DataStore in bytes.
     */
    private static long sDesiredDataStoreSize = Long.MAX_VALUE;
    
    /**
     * Stores the current size associated to LargeData stored locally
     * in the VM heap.
     */
    private static transient long sBytesInVMHeap = 0;

    /**
     * Stores the minimum limit of a LargeData object in bytes.
     */
    private long fMinTransferUsingDataStore;

    /**
     * @param dataStoreSize the size of the DataStore to use.
     * @param minTransfer the byte limit below which data is kept on the
     * VM heap instead of in the DataStore.
     * @param exporter to use when exporting the DataStore remote object
     * @throws ExportException
     */
    public LargeDataInvoker(final long dataStoreSize, 
                            final long minTransfer, 
                            final Exporter exporter) throws ExportException {
        // This must be set before createDataStore, which passes the field on to the DataStore.
        fMinTransferUsingDataStore = minTransfer;
        createDataStore(dataStoreSize, exporter);
    }
    
    /**
     * Creates a DataStore of the specified size in bytes
     * 
     * @param dataStoreSize Size of the DataStore
     * @throws ExportException
     */
    private void createDataStore(long dataStoreSize, Exporter exporter) throws ExportException
    {
        fStore = DataStoreImpl.create(dataStoreSize, exporter, fMinTransferUsingDataStore);
    }

    /**
     * Used to get the DataStore object and throw an IllegalStateException if
     * the LargeDataInvoker object has already been disposed of.
     */
    private DataStoreImpl getDataStore()
    {
        // fStore is null after dispose and in deserialized copies.
        if (fStore == null)
        {
            Log.LOGGER.log(Level.SEVERE, "Datastore is null, this LargeDataInvoker has been disposed. LargeDataInvoker: " + this.toString()); 
            throw new IllegalStateException("Cannot use LargeDataInvoker after it has been disposed");
        }
        return fStore;
    }
    
    /**
     * Puts LargeData objects from the input array into the DataStore
     * (or keeps them on the VM heap while the bytes kept there stay below
     * this object's minTransferUsingDataStore) and returns TransferableData
     * objects encapsulating those LargeData objects.
     * 
     * The arrays are not changed. New arrays are returned.
     * 
     * This method first calls clearDataStore() to empty the DataStore of any
     * existing data.
     * 
     * @param input
     * @throws DataStoreException
     */
    public TransferableData[] putLargeInputsInDataStore(LargeData[] input)
                            throws DataStoreException {
        // Clearing first resets the heap byte count, so the threshold applies to this input alone.
        clearDataStore();

        return appendLargeInputsToDataStore(input);
    }
    
    /**
     * Sets the DataStore to empty (and accounts for all data on the VM heap also cleared)
     */
    public void clearDataStore() {
        // The counter is static, so this resets it for every LargeDataInvoker in the VM.
        sBytesInVMHeap = 0;
        
        getDataStore().clearData();        
    }
    
    /**
     * Puts LargeData objects from the input array into the DataStore
     * (or keeps them on the VM heap while the bytes kept there stay below
     * this object's minTransferUsingDataStore) and returns TransferableData
     * objects encapsulating those LargeData objects.
     * 
     * The arrays are not changed. New arrays are returned.
     *
     * @param input is an array of LargeData objects
     * @throws DataStoreException
     */
    public TransferableData[] appendLargeInputsToDataStore(LargeData[] input)
                            throws DataStoreException {
        
        // The result has the same length as the input, and null inputs leave null slots at the
        // same positions.
        TransferableData[] result = new TransferableData[input.length];
        // The index starts at -1 and is incremented before the null check, so it stays aligned
        // even when an item is skipped.
        int resultIndex = -1;
        long bytes;
        for(LargeData dataItem : input) {
            resultIndex++;

            // Skip null items
            if(dataItem == null) {
                continue;
            }

            // Determine if the data element should be kept on the VM heap 
            // or stored in the DataStore.           
            bytes = dataItem.getNumBytes();
            // The comparison is strict, and only items kept on the heap add to the count. With a
            // limit of 1000 and 600 used, 300 bytes stays on the heap (900), but 400 goes to the
            // DataStore (1000). A later, smaller item can still fit, so the outcome depends on
            // order.
            if (sBytesInVMHeap + bytes < getDataStoreMinLimit() )
            {
                sBytesInVMHeap += bytes;
                result[resultIndex] = convertLargeDataItemToByteArrayItem(dataItem);
            }
            else
            {
                result[resultIndex] = convertLargeDataItemToDataStoreItem(dataItem);
            }
        }
        return result;
    }
    
    /**
     * Converts the given objects to <code>ByteBufferItem</code> objects.
     * If the data is currently in the <code>DataStore</code> then it is first
     * fetched from the <code>DataStore</code>. All data in the
     * <code>DataStore</code> is cleared afterwards.
     * 
     * This method does not throw <code>DataStoreException</code> because it is 
     * called in a clean-up context.
     * 
     * @param input
     */    
    public LargeData[] getLargeOutputsFromDataStore(LargeData[] input) {

        LargeData[] result = new LargeData[input.length];
        int resultIndex = -1;
        for(LargeData dataItem : input) {
            resultIndex++;

            // Every DataStoreItem is read back before the store is cleared below. A
            // DataStoreException, including one from a null item, is swallowed; with assertions
            // off, that slot stays null.
            try {
                result[resultIndex] = convertLargeDataItemToByteBufferItem(dataItem);
            } catch(DataStoreException e) {
                assert false : "DataStoreException thrown on argument return - should not be possible\n" + e;
            }
        }
        // Remove all data in the DataStore
        getDataStore().clearData();
        return result;
    }

    /**
     * @return A ByteArrayItem containing the data from object
     */
    private ByteArrayItem convertLargeDataItemToByteArrayItem(LargeData object)
                            throws DataStoreException {
        // A ByteArrayItem is returned as is, without a copy.
        if(object instanceof ByteArrayItem) {
            return (ByteArrayItem)object;
        } else if(object instanceof ByteBufferItem) {
            ByteBufferItem byteBufferItem = (ByteBufferItem)object;
            // Ensure buffer read from start
            byteBufferItem.rewind();

            long modifiedBytesLong = byteBufferItem.getNumBytes();
            // Exactly Integer.MAX_VALUE bytes is also rejected.
            if(modifiedBytesLong >= Integer.MAX_VALUE) {
                throw new IllegalArgumentException(
                        "Data too large to fit in a byte array. Number of bytes: " + modifiedBytesLong);
                        
            }
            int modifiedBytes = (int)modifiedBytesLong;
            byte[] bytes = byteBufferItem.getData(modifiedBytes);
            return new ByteArrayItem(bytes);
        } else if(object instanceof DataStoreItem) {
            // We convert this one step at a time
            ByteBufferItem byteBuffer = convertLargeDataItemToByteBufferItem(object);
            // The recursion ends because the argument is now a ByteBufferItem.
            return convertLargeDataItemToByteArrayItem(byteBuffer);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
    }

    /**
     * @return A DataStoreItem containing the data from object. If the object is a
     * DataStoreItem, then it's just cast to a DataStoreItem. Otherwise the data
     * is put into the DataStore as a ByteBufferItem.
     */
    private DataStoreItem convertLargeDataItemToDataStoreItem(LargeData dataItem)
                            throws DataStoreException {
        ByteBufferItem buffer;

        if(dataItem instanceof DataStoreItem) {
            // A DataStoreItem is already in the store, so nothing new is stored.
            return (DataStoreItem)dataItem;
        } else if(dataItem instanceof ByteBufferItem) {
            buffer = (ByteBufferItem)dataItem;
        } else if(dataItem instanceof ByteArrayItem) {
            // The store accepts only ByteBufferItems, so a byte array is wrapped first.
            buffer = convertLargeDataItemToByteBufferItem(dataItem);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        return getDataStore().putByteBufferItem(buffer);
    }

    /**
     * @return A ByteBufferItem containing the data from dataItem. If the object is a
     * DataStoreItem, then it's the data from the DataStore.
     */
    private ByteBufferItem convertLargeDataItemToByteBufferItem(LargeData dataItem)
                            throws DataStoreException {
        if(dataItem instanceof ByteBufferItem) {
            return (ByteBufferItem)dataItem;
        } else if(dataItem instanceof DataStoreItem) {
            // This reads from the DataStore, so it has to happen before clearData.
            return getDataStore().getByteBufferItem((DataStoreItem)dataItem);
        } else if(dataItem instanceof ByteArrayItem) {
            return ByteBufferItem.create((ByteArrayItem)dataItem);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
    }
    
    /**
     * @return the DataStoreProxy within which large data is stored
     */
    public DataStoreProxy getDataStoreProxy() {
        return getDataStore().getProxy();
    }

    /**
     * @return the minimum limit in bytes of a <code>LargeData</code> object.
     */
    public long getDataStoreMinLimit() {
        return fMinTransferUsingDataStore;
    }

    /**
     * @return the total size of the <code>DataStore</code>.
     */
    public long getDataStoreSize() {
        return getDataStore().getDataStoreSize();
    }

    /**
     * @return the port the <code>DataStore</code> is exported on.
     */
    public int getDataStoreExportPort() {
        return getDataStore().getExportPort();
    }
    
    /**
     * Removes all data from the DataStore and unexports the DataStore.
     * 
     * After calling this method, the LargeDataInvoker should not be used.
     */
    public void dispose()
    {
        // dispose can be called again safely; later calls do nothing.
        if(fStore != null)
        {
            // Clearing has to come before fStore is set to null, because clearDataStore goes
            // through getDataStore, which throws once fStore is null.
            clearDataStore();
            fStore.unexport();
            fStore = null;
        }
    }

    /**
     * Runs the given invocation with this object's DataStore.
     * 
     * @param target the {@linkplain InvocationWithDataStore} to 
     * {@linkplain InvocationWithDataStore#setDataStore(DataStoreProxy)} and then execute.
     * @return the result of calling {@linkplain InvocationWithDataStore#invoke()}.
     */
    public <T> T invokeWithDataStore(InvocationWithDataStore<T> target) throws RemoteException, MJSException {
        // The proxy is set before invoke, and getDataStoreProxy throws if this invoker has been
        // disposed.
        target.setDataStore(getDataStoreProxy());
        return target.invoke();
    }

    /** A convenience method that clears the DataStore too, after calling {@linkplain #invokeWithDataStore(InvocationWithDataStore)} */
    public <T> T setInvokeWithDataStore(InvocationWithDataStore<T> target) throws RemoteException, MJSException {
        try {
            return invokeWithDataStore(target);
        } finally {
            // The store is cleared even if invoke throws. Unlike clearDataStore, this leaves the
            // heap byte count unchanged.
            getDataStore().clearData();
        }
    }
    
    /**
     * @param desiredSize the desired size of the data store to be used (in bytes) 
     * if 0 or less, then large data support should not be instantiated 
     */
    public static void setDesiredDataStoreSize(final long desiredSize) {
        // The value is static, so it affects only later createLargeDataInvoker calls in this VM,
        // not invokers that already exist.
        sDesiredDataStoreSize = desiredSize;        
    }
    
    /**
     * @return the desired size of the DataStore (Long.MAX_VALUE if not set)
     */
    public static long getDesiredDataStoreSize() {
       return sDesiredDataStoreSize;
    }
    
    /**
     * Attempts to create a <code>LargeDataInvoker</code> using the size from
     * {@linkplain #getDesiredDataStoreSize()}
     * 
     * @param minTransferUsingDataStore Minimum requested data in a single call
     * @param exporter              Exporter to use for the datastore
     * @throws ExportException When the datastore cannot be exported
     * 
     * @return a <code>LargeDataInvoker</code> instance (using the desired size) 
     *         if the desired size is positive, otherwise returns <code>null</code>.
     */
    public static LargeDataInvoker createLargeDataInvoker(final long minTransferUsingDataStore, final Exporter exporter)
            throws ExportException {
        long dataStoreSize = getDesiredDataStoreSize();
        // The default is Long.MAX_VALUE, so a DataStore is created unless a size of zero or less
        // was set. Callers must handle null.
        if(dataStoreSize > 0) {
            return new LargeDataInvoker(dataStoreSize, minTransferUsingDataStore, exporter);
        }
        return null;
    }
    
    public static class InvalidDataItemException extends DataStoreException {
        /**
         * The constructor is package-private, so only this package creates these exceptions.
         */
        InvalidDataItemException(String s) {
            super(s);
        }
    }

}
