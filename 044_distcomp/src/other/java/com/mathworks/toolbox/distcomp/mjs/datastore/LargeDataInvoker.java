package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A class to hold the generic functionality for all large data 
 * invokers that use a DataStore to hold data. This class may be extended 
 * by large data invokers internal to particular services. The normal method 
 * of use for this class is to construct an instance of the class, to encapsulate a 
 * method invocation in an InvocationWithDataStore, and to pass it to
 * the method "setInvokeWithDataStore".
  */

public class LargeDataInvoker implements Serializable {
    
    /** The DataStore object that is used to save inputs and outputs that are
     * larger than this.fMinTransferUsingDataStore in length.
     */
    private transient DataStoreImpl fStore;
    
    /** The size of the DataStore to create. */
    private static long sDesiredDataStoreSize = -1;
    
    /** Counter of number of bytes currently in VM heap */
    private static transient int sBytesInVMHeap; 

    /** 
     * The minimum amount of data of a single input argument to a function that 
     * will be sent to the remote matlab using a DataStore object 
     */
    private long fMinTransferUsingDataStore;

    /**
     * Constructor
     * @param minTransferUsingDataStore Arguments larger than this limit will be
     *      transferred to the DataStore. 
     * @param jvmExporter Configured exporter for exporting the datastore.
     * @throws PortUnavailableException 
     */
    public LargeDataInvoker(long minTransferUsingDataStore, 
            Exporter jvmExporter)
            throws PortUnavailableException {
        // The static desired size must already be set through setDesiredDataStoreSize, because
        // createDataStore asserts it and uses it for every store it builds.
        fMinTransferUsingDataStore = minTransferUsingDataStore;
        createDataStore(jvmExporter);
    }
    
    /**
     * Create the data store for this invoker of the desired size.
     * @param exporter the exporter used to export the data store
     */
    private void createDataStore(Exporter exporter) throws PortUnavailableException {
        // The size is a single static value shared by every invoker in the JVM; -1 means it has
        // not been set.
        assert isDesiredDataStoreSizeSet() : "DesiredDataStoreSize must be set before creating a DataStore";
        fStore = new DataStoreImpl(getDesiredDataStoreSize(), exporter);
    }
    
    /**
     * Gets the DataStore implementation for the arguments for this invoker.
     * @return the data store being accessed.
     */
    private DataStoreImpl getDataStore() {
        return fStore;
    }
    
    /**
     * Clears out all data in the datastore and places pointers to a new
     * set of locations.
     * @param input inputs in their original form, that is, as LargeDataItems
     * @return input inputs data-items replaced by datastore-items
     * @throws DataStoreException
     */
    public LargeDataItem[] putLargeInputsInDataStore(LargeDataItem[] input)
        throws DataStoreException {
        // Clearing first also resets the static heap counter, so the whole inline budget is free
        // again for this batch of inputs.
        clearDataStore(); // Clear from previous results
        return appendLargeInputsToDataStore(input);
    }

    /** Clears out all data in the datastore. */
    public void clearDataStore() {
        // sBytesInVMHeap is static, so this resets the running total for every invoker in the JVM,
        // not only this one.
        sBytesInVMHeap = 0;
        getDataStore().clearData();
    }    
    
    /**
     * Appends to existing data and returns pointers to the new input locations.
     * @param input inputs as LargeDataItems
     * @return input data-items replaced by datastore-items
     * @throws DataStoreException
     */
    public LargeDataItem[] appendLargeInputsToDataStore(LargeDataItem[] input) 
        throws DataStoreException {
        int arraySize = input.length;
        LargeDataItem[] inputAsDataStoreItems = new LargeDataItem[arraySize];
        // The index starts at -1 and is incremented at the top of the loop so it always matches
        // the position of arg. A null input leaves a null in the same slot, which keeps the arrays
        // aligned.
        int ind = -1;
        for (LargeDataItem arg : input) {
            ind++;
            if (arg != null) {
                long argSize = arg.getNumBytes();
                // The check is made per item against the running total. For example, with a limit
                // of 1000 and sizes 600, 300, 200, 50: 600 and 300 stay inline (totals 600 and
                // 900), 200 goes to the DataStore (1100 is not below 1000) and is not counted, and
                // 50 still stays inline (950).
                if (sBytesInVMHeap + argSize < getDataStoreMinLimit()) {
                    sBytesInVMHeap += argSize;
                    inputAsDataStoreItems[ind] = convertLargeDataItemToByteArrayItem(arg);
                } else {
                    inputAsDataStoreItems[ind] = convertLargeDataItemToDataStoreItem(arg);
                }
            }
        }
        return inputAsDataStoreItems;
    }
            
    
    /**
     * Takes arguments that have been returned from a function evaluation and
     * converts DataStoreItems to ByteBufferItems.   The dataStore 
     * is then cleared for the next call to datastore.
     * @param arguments Args to datastore and return values replaced by datastore items.
     */
    public LargeDataItem[] getLargeOutputsFromDataStore(LargeDataItem[] arguments) {
        // Outputs keep the positions of the arguments. If a conversion fails, it is reported only
        // through the assertion, the loop goes on, and that slot stays null.
        LargeDataItem[] outputs = new LargeDataItem[arguments.length];
        int ind = -1;
        for (LargeDataItem argument : arguments) {
            ind++;
            try {
                outputs[ind] = convertLargeDataItemToByteBufferItem(argument);
            } catch (DataStoreException e) {
                assert false: "DataStoreException thrown on argument return - should not be possible\n" + e;
                
            }
        }
        // The store is cleared only after every DataStoreItem has been resolved, since resolving
        // reads from the store. The static heap counter is left unchanged here.
        getDataStore().clearData();
        return outputs;
    }
    
    /**
     * Converts ByteBufferItems and DataStoreItems to ByteArrayItems; a
     * ByteArrayItem is returned unchanged.
     * @param arg The original large data item.
     * @return The converted item.
     * @throws DataStoreException If the data item is invalid.
     */
    private ByteArrayItem convertLargeDataItemToByteArrayItem(LargeDataItem arg) 
            throws DataStoreException {
        ByteArrayItem baritem;
        if (arg instanceof ByteArrayItem) {
            baritem = (ByteArrayItem) arg;
        } else if (arg instanceof ByteBufferItem) {
            ByteBufferItem byteBuffItem = (ByteBufferItem) arg;
            // The item is rewound so that reading getNumBytes() bytes copies the whole item from
            // the start.
            byteBuffItem.rewind();
            byte[] data = byteBuffItem.getData(((ByteBufferItem) arg).getNumBytes());
            baritem = new ByteArrayItem(data);
        } else if (arg instanceof DataStoreItem) {
            // A DataStoreItem becomes a ByteBufferItem first. The recursive call then takes the
            // ByteBufferItem branch, so it goes only one level deep.
            ByteBufferItem byteBuffItem = convertLargeDataItemToByteBufferItem(arg); 
            baritem = convertLargeDataItemToByteArrayItem(byteBuffItem);
        } else {
            // A null argument also ends up here, because instanceof is false for null. The
            // "this.new" form is needed because the exception is an inner class bound to this
            // invoker.
            throw this.new InvalidDataItemException("Invalid data type for DataStore");
        }
        return baritem;
    }
    
    /**
     * Converts ByteBufferItems and ByteArrayItems to DataStoreItems by putting
     * them in the data store; a DataStoreItem is returned unchanged.
     * @param arg The original large data item.
     * @return The converted item.
     * @throws DataStoreException If the data item is invalid.
     */
    private DataStoreItem convertLargeDataItemToDataStoreItem(LargeDataItem arg) 
            throws DataStoreException {
        DataStoreItem dataStoreItem;
        ByteBufferItem outitem;
        if (arg instanceof DataStoreItem) {
            dataStoreItem = (DataStoreItem) arg;
        } else {
            if (arg instanceof ByteBufferItem) {
                outitem = (ByteBufferItem) arg;
            } else if (arg instanceof ByteArrayItem) {
                outitem = convertLargeDataItemToByteBufferItem(arg);
            } else {
                throw this.new InvalidDataItemException("Invalid data type for DataStore");
            }
            // Only ByteBufferItems are stored. A DataStoreItem argument is returned as it is and
            // never stored a second time.
            dataStoreItem = getDataStore().putByteBufferItem(outitem);
        }
        return dataStoreItem;
    }
    
    /**
     * Converts DataStoreItems and ByteArrayItems to ByteBufferItems; a
     * ByteBufferItem is returned unchanged.
     * @param arg The original large data item.
     * @return The converted item.
     * @throws DataStoreException If the data item is invalid.
     */
    private ByteBufferItem convertLargeDataItemToByteBufferItem(LargeDataItem arg) 
            throws DataStoreException {
        ByteBufferItem byteBuffItem;
        if (arg instanceof ByteBufferItem) {
            byteBuffItem = (ByteBufferItem) arg;
        } else {
            if (arg instanceof DataStoreItem) {
                byteBuffItem = getDataStore().getByteBufferItem((DataStoreItem) arg);
            } else if (arg instanceof ByteArrayItem) {
                byte[] data = ((ByteArrayItem) arg).getData();
                // The buffer is sized exactly to the array, so the single putData fills it.
                byteBuffItem = new ByteBufferItem(data.length);
                byteBuffItem.putData(data);
            } else {
                throw this.new InvalidDataItemException("Invalid data type for DataStore");
            }
        }
        return byteBuffItem;
    }
    

    /**
     * Gets a proxy for the data store that can be used to access objects or 
     * send new objects.
     * @return The DataStore proxy that can be used to access this data store. 
     */
    public DataStoreProxy getDataStoreProxy() {
        return getDataStore().getProxy();
    }
    
    /**
     * Gets the limit for the minimum size of an input that must be transported using
     * the DataStore.
     */
    public long getDataStoreMinLimit() {
        return fMinTransferUsingDataStore;
    }

    /**
     * Gets the maximum size of the data store.
     * @return The maximum size of the data store in bytes.
     */
    public long getDataStoreSize() {
        return getDataStore().getDataStoreSize();
    }
    
    /**
     * Set the desired size of a DataStore object to be created.  If
     * the desired size has already been set then this call is ignored.
     * @param size The desired size in bytes.
     */
    public static  void setDesiredDataStoreSize(long size) {
        // The first caller wins and later calls are silently ignored, so all stores created
        // afterwards use the first size. Any value of zero or more counts as set.
        if (!isDesiredDataStoreSizeSet()) {
            sDesiredDataStoreSize = size;
        }
    }
    
    /**
     * Gets the value of the desired DataStore size.
     * @return The desired data store size.
     */
    public static long getDesiredDataStoreSize() {
        return sDesiredDataStoreSize;
    }
    
    /**
     * Returns true if the desired data store size has been set.
     * @return True if the desired data store size has been set.
     */
    private static boolean isDesiredDataStoreSizeSet() {
        // Only a negative value counts as unset, so a size of 0 counts as set.
        return (sDesiredDataStoreSize > -1);
    }
    
    /**
     * Gets the port that the DataStore is exported on.
     * @return The port that the DataStore is exported on
     */
    public int getDataStoreExportPort() {
        return getDataStore().getExportPort();
    }
    
    /** 
     * Make sure a previously created DataStore this invoker holds onto is
     * unexported and deleted.
     */
    public void dispose() {
        // The null check lets dispose be called more than once. After it runs, methods that go
        // through getDataStore no longer have a store.
        if (fStore != null) {
            // The data and the shared counter are released before the store is unexported.
            clearDataStore();
            fStore.unexport();
            fStore = null;
        }
    }

    /**
     * Makes a distributed method call by handing the DataStore proxy to the
     * invocation and then calling its invoke method.
     * @param <T> The return type of the distributed method.
     * @param invoker The object containing the method to be called.
     * @return The parametrized return type, T of the the distributed method call.
     * @throws java.rmi.RemoteException
     */
    public <T> T invokeWithDataStore(InvocationWithDataStore<T> invoker) throws RemoteException {
        // situate the dataStore on the server
        invoker.setDataStore(getDataStoreProxy());
        
        // The proxy is handed over before invoke, so the remote side can reach the stored items
        // during the call.
        return invoker.invoke();
    }
    
    
    /**
     * Makes a distributed method call as invokeWithDataStore does and clears
     * the data store afterwards.
     * @param <T> The return type of the distributed method.
     * @param invWDS The object containing the method to be called.
     * @return The parametrized return type, T of the the distributed method call.
     * @throws java.rmi.RemoteException
     */
    public <T> T setInvokeWithDataStore(InvocationWithDataStore <T> invWDS) throws RemoteException {
        // The finally block clears the store whether invoke returns or throws. It uses clearData
        // directly, so the static heap counter is not reset.
        try {
            return invokeWithDataStore(invWDS);
        } finally { 
            getDataStore().clearData();
        }
    }
    
    /**
     * Exception to be thrown if the data item is an invalid data store item
     */
    public class InvalidDataItemException extends DataStoreException {
        
        public InvalidDataItemException(String message) {
            super(message); }
        
        public InvalidDataItemException(String message, Throwable cause) {
            super(message, cause); }

    }
}
