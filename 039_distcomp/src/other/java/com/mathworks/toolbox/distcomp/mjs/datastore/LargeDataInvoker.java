package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.logging.Level;

/**
 * This class will create and manage a {@link DataStore} associated with a call to with a invocation.
 * Basic rule is that you use the constructor to create a currently empty data store and then use
 * {@link #appendLargeInputsToDataStore} and {@link #getLargeOutputsFromDataStore} to manipulate
 * the store. Eventually you will {@link #dispose} of the data store.
 *
 */
public class LargeDataInvoker implements Serializable {
    
    private static final long serialVersionUID = 7778434381587552458L;

    /**
     * Holder of large data arguments and results.
     */
    private transient DataStoreImpl fStore;
    
    /**
     * The desired size for a DataStore; not positive means no DataStore is created
     */
    private static long sDesiredDataStoreSize = -1;
    
    /**
     * The number of bytes in VM heap for large data an operation.
     * Does not currently take into account the number of bytes used with
     * the DataStore.
     */
    private transient static long sBytesInVMHeap;
       
    /**
     * The minimum size in bytes that data should be before it is
     * transferred through the DataStore.
     */
    private long fMinTransferUsingDataStore;

    /**
     * Automatically construct a LargeDataInvoker associated with the specified dataStoreSize.
     */
    public LargeDataInvoker(long dataStoreSize, long minTransferUsingDataStoreSize, Exporter exporter) throws ExportException {
        // This must be set before createDataStore, which passes it to the new store. An
        // ExportException leaves no invoker constructed.
        fMinTransferUsingDataStore = minTransferUsingDataStoreSize;
        createDataStore(dataStoreSize, exporter);
    }
    
    private void createDataStore(long dataStoreSize, Exporter exporter) throws ExportException {
        fStore = DataStoreImpl.create(dataStoreSize, exporter, fMinTransferUsingDataStore);
    }
    
    private DataStoreImpl getDataStore() {
        // fStore is transient and nulled by dispose. A disposed or deserialized invoker therefore
        // fails here with a clear message instead of a NullPointerException.
        if (fStore == null) {
            Log.LOGGER.log(Level.SEVERE, "Datastore is null, this LargeDataInvoker has been disposed. LargeDataInvoker: " + this.toString());
            throw new IllegalStateException("Cannot use LargeDataInvoker after it has been disposed");
        }
        return fStore;
    }
    
    /**
     * Clears and puts the given inputs into the data store if those
     * inputs will reach the minimum transfer size. Inputs will
     * not be placed in the data store if the total size of the inputs
     * are sufficiently small. The returned array of TransferableData will contain
     * references to the given objects as they are not being copied. 
     * @param inputs the inputs of an operation, if any.
     * @return the normalized array of TransferableData
     * @throws DataStoreException if an input cannot be converted or stored
     */
    public TransferableData[] putLargeInputsInDataStore(LargeData[] inputs) throws DataStoreException {
        // Clearing first also resets sBytesInVMHeap, so the inline budget starts from zero for
        // these inputs.
        clearDataStore();
        return appendLargeInputsToDataStore(inputs);    
    }
    
    /**
     * Removes all data from the data store. 
     */
    public void clearDataStore() {
        // sBytesInVMHeap is static, so this reset applies to every invoker in this VM.
        sBytesInVMHeap = 0;
        getDataStore().clearData();
    }
 
    /**
     * Puts the large data inputs in the DataStore if they should be there. Will not clear the DataStore
     * as {@link #putLargeInputsInDataStore(LargeData[])} does.
     * @param inputs the inputs to be examined and added to the store if possible.
     * @return the normalized array of TransferableData
     */
    public TransferableData[] appendLargeInputsToDataStore(LargeData[] inputs) throws DataStoreException {
        // Outputs keep the positions of their inputs, and a null input leaves null in the same
        // slot.
        TransferableData[] returnVal = new TransferableData[inputs.length];
        int index = -1;
        for (LargeData arg : inputs) {
            index++;
            if (arg != null) {
                long argSize = arg.getNumBytes();
                // If between the data already in VM for this store and
                // the current arg we are under the threshold, then just inline it
                if (sBytesInVMHeap + argSize < getDataStoreMinLimit()) {
                    sBytesInVMHeap += argSize;
                    returnVal[index] = convertLargeDataItemToByteArrayItem(arg);
                } else {
                    // Stored inputs do not add to sBytesInVMHeap. They count against the store's
                    // own limit and can fail with CallerDataStoreExceededException.
                    returnVal[index] = convertLargeDataItemToDataStoreItem(arg);
                }
            }
        }
        return returnVal;
    }
    
    /**
     * Gets the outputs from the data store. Will clear the data store when it is
     * done with its work.
     * @param outputs the outputs to convert
     * @return the top-level objects for client consumption
     */
    public LargeData[] getLargeOutputsFromDataStore(LargeData[] outputs) {
        LargeData[] returnVal = new LargeData[outputs.length];
        int index = -1;
        for(LargeData output : outputs) {
            index++;
           
            //the conversion can only fail with an InvalidDataItemException
            //stating that the data is not in the right format, so it is
            //treated as an assertion
            try {
                returnVal[index] = convertLargeDataItemToByteBufferItem(output);
            } catch (DataStoreException e) {
                assert(false) : "DataStoreException thrown on argument return - should not be possible\n" + e;
            }
        }
        // The store is cleared only after every output is converted, because DataStoreItem outputs
        // are resolved through its map. The returned buffers stay referenced by the result.
        getDataStore().clearData();
        return returnVal;
    }
    
    /**
     * Converts a counterpart of a LargeData class into an instance of a ByteArrayItem.
     * @param item the top level counter part to {@link ByteArrayItem}. 
     * @return a ByteArrayItem containing the data from the given item 
     */
    private ByteArrayItem convertLargeDataItemToByteArrayItem(LargeData item) throws DataStoreException {
        ByteArrayItem returnItem;
        if(item instanceof ByteArrayItem) {
            returnItem = (ByteArrayItem)item;
        } else if(item instanceof ByteBufferItem) {
            ByteBufferItem buffItem = (ByteBufferItem)item;
            // Rewinding makes getData read from the start wherever the buffer was left.
            buffItem.rewind();
            long buffCount = buffItem.getNumBytes();
            // A Java array holds at most Integer.MAX_VALUE elements, so larger counts are rejected
            // before the int cast.
            if(buffCount >= Integer.MAX_VALUE) {
                //impossible to send more than 2^31 bytes in a byte array
                throw new IllegalArgumentException("Data too large to fit in a byte array. Number of bytes: " + buffCount);
            }
            byte[] byteData = buffItem.getData((int)buffCount);
            returnItem = new ByteArrayItem(byteData);
        } else if (item instanceof DataStoreItem) { 
            // The reference is resolved to the stored buffer, then copied by the branch above. An
            // id not in the store resolves to null, which the recursive call rejects with
            // InvalidDataItemException.
            ByteBufferItem buffItem = convertLargeDataItemToByteBufferItem(item);
            returnItem = convertLargeDataItemToByteArrayItem(buffItem);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        return returnItem;
    }
    
    /**
     * Convert an Object to a {@link DataStoreItem}. This will upload all of the data to the server
     * side and create a reference to it which will be returned back to the client.
     * @param item the object to put in the DataStore
     * @return a new reference that holds the data represented by item on the server
     */
    private DataStoreItem convertLargeDataItemToDataStoreItem(LargeData item) throws DataStoreException {
        DataStoreItem dataStoreItem;
        ByteBufferItem buffItem;
        // An item already in a store is passed through without uploading again.
        if (item instanceof DataStoreItem) {
            dataStoreItem = (DataStoreItem) item;
        } else {
            if(item instanceof ByteBufferItem) {
                buffItem = (ByteBufferItem)item;
            } else if(item instanceof ByteArrayItem) {
                // The store holds only ByteBufferItem values, so an array is first copied into a
                // new buffer.
                buffItem = convertLargeDataItemToByteBufferItem(item);
            } else {
                throw new InvalidDataItemException("Invalid data type for DataStore");
            }
            // Each call adds a new entry with a fresh id, even for a buffer already stored.
            dataStoreItem = getDataStore().putByteBufferItem(buffItem);            
        }
        return dataStoreItem;
    }
    
    /**
     * Converts a LargeData object into a {@link ByteBufferItem}.
     * @param item the object to convert
     * @return a {@link ByteBufferItem}
     */
    private ByteBufferItem convertLargeDataItemToByteBufferItem(LargeData item) throws DataStoreException {
        ByteBufferItem buffItem;
        if(item instanceof ByteBufferItem) {
            buffItem = (ByteBufferItem)item;
        } else if(item instanceof DataStoreItem) {
            DataStoreItem dsItem = (DataStoreItem)item;
            // This gives null when the id is not in this store, for example after clearData.
            buffItem = getDataStore().getByteBufferItem(dsItem);
        } else if(item instanceof ByteArrayItem) {
            ByteArrayItem arrayItem = (ByteArrayItem)item;
            byte[] byteData = arrayItem.getData();
            // The buffer is sized to the array length, so the whole array fits.
            buffItem = new ByteBufferItem(byteData.length);
            buffItem.putData(byteData);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        return buffItem;
    }
    
    /**
     * Gets the proxy for the data store. Only valid when there valid
     * after the data store has been exported.
     * @return a proxy for a valid data store. Will be null if it has
     * has not yet been exported.
     */
    public DataStoreProxy getDataStoreProxy() {
        return getDataStore().getProxy();
    }
    
    /**
     * Gets the smallest size a piece of data must be before it is transferred using
     * the data store as opposed to in the payload.
     * @return a non-negative number representing the minimum size
     */
    public long getDataStoreMinLimit() {
        return fMinTransferUsingDataStore;
    }
    
    /**
     * Gets the size of this data store.
     * @return a non-negative number for the size of this data store in bytes
     */
    public long getDataStoreSize() {
        return getDataStore().getDataStoreSize();
    }
    
    /**
     * See {@link DataStoreImpl#getExportPort()}
     */
    public int getDataStoreExportPort() {
        return getDataStore().getExportPort();     
    }

    /**
     * When finished with a data store, this method will unexport it 
     * and set it for garbage collection.
     */
    public void dispose() {
        //at this point there is no need to keep the data around
        //if this is called
        if (fStore != null) {
            // The store is cleared before unexporting. fStore is nulled last so clearDataStore can
            // still reach it, and a second dispose does nothing.
            clearDataStore();
            fStore.unexport();
            fStore = null;
        }
    }
  
    public <T> T invokeWithDataStore(InvocationWithDataStore<T> invoker) throws RemoteException, MJSException {
        // The invocation gets the proxy, whose stub reaches this store remotely.
        invoker.setDataStore(getDataStoreProxy());
        return invoker.invoke();
    }
    
    public <T> T setInvokeWithDataStore(InvocationWithDataStore<T> invoker) throws RemoteException, MJSException {
        try{
            return invokeWithDataStore(invoker);
        } finally {
            // The store is cleared whether the invocation returns or throws.
            getDataStore().clearData();
        }
    }
    
    /**
     * Sets the desired size, in bytes that a DataStore should be when constructed directly 
     * by this factory. 
     * @param size the desired size, in bytes. 
     */
    public static void setDesiredDataStoreSize(long size) {
        // Existing stores keep their size; only invokers created afterwards use the new value.
        sDesiredDataStoreSize = size;
    }
    
    /**
     * Get the desired size, in bytes that a DataStore constructed by this factory 
     * should be when constructed.
     * @return size the desired size of a constructed DataStore in bytes.
     */
    public static long getDesiredDataStoreSize() {
        return sDesiredDataStoreSize;
    }

    public static LargeDataInvoker createLargeDataInvoker(
            long minTransferUsingDataStore, Exporter exporter
            ) throws ExportException {
        LargeDataInvoker invoker = null;
        long dataStoreSize = getDesiredDataStoreSize();
        // A desired size of zero or less, including the initial -1, gives null instead of an
        // invoker, so callers must handle null.
        if(dataStoreSize > 0) {
            invoker = new LargeDataInvoker(dataStoreSize, minTransferUsingDataStore, exporter);
        }
        return invoker;
    }
    
    /**
     * Invalid data item exception 
     *
     */
    public static class InvalidDataItemException extends DataStoreException {

        /**
         * This constructor is package-private, so only this package raises the exception.
         */
        InvalidDataItemException(String message) {
            super(message);
        }
    }
}
