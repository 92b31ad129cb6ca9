package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A class that implements basic Data Store functionality for large-data
 * transfer. It maintains a reference to a DataStore and delegates important
 * calls to it.
 */
public class LargeDataInvoker implements Serializable {
    public interface InvocationWithDataStore {
        public Object invoke() throws RemoteException;
    }

    /**
     * These statics are per VM and shared by every invoker. Static fields are never serialized, so
     * transient changes nothing here.
     */
    private static transient Object sStoreLock = new Object();
    private static transient DataStoreImpl sStore = null;
    /**
     * Bytes sent inline since the last clearDataStore. It carries over between appends and decides
     * when further items must go through the DataStore.
     */
    private static transient int sBytesInVMHeap = 0;

    /**
     * Threshold in bytes. Once the inline total plus an item reaches it, that item goes to the
     * DataStore.
     */
    private long fMinTransferUsingDataStore;

    @SuppressWarnings("serial")
    public class InvalidDataItemException extends DataStoreException {
        public InvalidDataItemException(String msg) {
            super(msg);
        }

        public InvalidDataItemException(String msg, Throwable t) {
            super(msg, t);
        }
    }

    public LargeDataInvoker(long minTransferUsingDataStore) {
        fMinTransferUsingDataStore = minTransferUsingDataStore;
    }

    private static void createDataStore() throws PortUnavailableException {
        /* Only one DataStore is created for each VM. */
        synchronized (sStoreLock) {
            // The store is created at most once per VM, and only if a size is configured.
            // Otherwise sStore stays null.
            if (sStore == null && ExportConfigInfo.isDataStoreSizeSet()) {
                sStore = new DataStoreImpl(ExportConfigInfo.getDataStoreSize());
            }
        }
    }

    private static DataStoreImpl getDataStore() throws DistcompException {
        try {
            createDataStore();
            // Can be null when no DataStore size is configured.
            return sStore;
        } catch (PortUnavailableException pue) {
            throw new DistcompException(pue);
        }
    }

    /**
     * Put the input large data items into the DataStore, and return a copy of
     * the input array. The copied array will be of type ByteArrayItem for those
     * items that are below the given threshholds, and of type DataStoreItem for
     * those items that are to be transferred via the DataStore.
     * 
     * Also, this call implicitly clears any existing data in the DataStore.
     */
    public LargeDataItem[] putLargeInputsInDataStore(LargeDataItem[] inputs)
            throws DistcompException, DataStoreException {
        // Clearing first also resets the inline byte count, so the threshold is measured afresh
        // for this batch.
        clearDataStore();
        return appendLargeInputsToDataStore(inputs);
    }

    public void clearDataStore() throws DistcompException {
        sBytesInVMHeap = 0;
        clearStoreData();
    }

    /** Clears the DataStore, if one is configured. */
    private static void clearStoreData() throws DistcompException {
        DataStoreImpl store = getDataStore();
        if (store != null) {
            store.clearData();
        }
    }

    /**
     * Append the input large data items to the DataStore, and return a copy of
     * the input array. The copied array will be of type ByteArrayItem for those
     * items that are below the given threshholds, and of type DataStoreItem for
     * those items that are to be transferred via the DataStore.
     * 
     * Note that since we are appending data, the client must be responsible for
     * clearing any old data from the DataStore.
     */
    public LargeDataItem[] appendLargeInputsToDataStore(LargeDataItem[] inputs)
            throws DistcompException, DataStoreException {
        // The result is index-aligned with inputs. Null inputs stay null in the result.
        LargeDataItem[] dataStoreItems = new LargeDataItem[inputs.length];

        long usedByThisAppend = 0;
        int i = -1;
        // Put all "large" arguments into the DataStore.
        for (LargeDataItem current : inputs) {
            i++;
            if (current == null) {
                continue;
            }
            long currentItemSize = current.getNumBytes();

            // With a limit of 1000 and 600 bytes already inline, a 300-byte item goes inline (900
            // < 1000). A 400-byte item goes to the DataStore, because 1000 is not < 1000. Only
            // inline items add to the count.
            if (sBytesInVMHeap + currentItemSize < getDataStoreMinLimit()) {
                // If this item is small enough, then pass it inline rather than
                // using up DataStore space.
                sBytesInVMHeap += currentItemSize;
                dataStoreItems[i] = convertLargeDataItemToByteArrayItem(current);
            } else {
                usedByThisAppend += currentItemSize;
                dataStoreItems[i] = convertLargeDataItemToDataStoreItem(current);
            }
        }
        return dataStoreItems;
    }

    /**
     * Given a list of LargeDataItems (that are presumed to be of type
     * DataStoreItem), return a new LargeDataItem[] of ByteBufferItems, then
     * clear the DataStore.
     */
    public LargeDataItem[] getLargeOutputsFromDataStore(LargeDataItem[] outputs)
            throws DistcompException {
        // Index-aligned with outputs.
        LargeDataItem[] largeOutputs = new LargeDataItem[outputs.length];

        int i = -1;
        for (LargeDataItem current : outputs) {
            i++;
            try {
                // Any DataStoreException, including the one a null entry raises, trips the
                // assertion. With assertions disabled that slot is left null.
                largeOutputs[i] = convertLargeDataItemToByteBufferItem(current);
            } catch (DataStoreException dse) {
                assert false : "DataStoreException thrown on argument return - should not be possible\n"
                        + dse;
            }
        }

        // Cleared only after every item has been read back, because DataStoreItems are resolved
        // through the store.
        clearStoreData();

        return largeOutputs;
    }

    private ByteArrayItem convertLargeDataItemToByteArrayItem(
            LargeDataItem input) throws DistcompException, DataStoreException {
        ByteArrayItem bai;
        if (input instanceof ByteArrayItem) {
            bai = (ByteArrayItem) input;
        } else if (input instanceof ByteBufferItem) {
            ByteBufferItem bbi = (ByteBufferItem) input;
            // Rewinds before copying all getNumBytes() bytes, so an earlier read does not shift
            // the copy.
            bbi.rewind();
            byte[] data = bbi.getData(bbi.getNumBytes());
            bai = new ByteArrayItem(data);
        } else if (input instanceof DataStoreItem) {
            // Get a ByteBuffer copy of the DataStoreItem, then convert that
            // to a ByteArrayItem.
            ByteBufferItem bbi = convertLargeDataItemToByteBufferItem(input);
            // Recurses once; the ByteBufferItem branch does the actual copy.
            bai = convertLargeDataItemToByteArrayItem(bbi);
        } else {
            // Any other subtype, or a null input, ends here.
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        return bai;
    }

    private DataStoreItem convertLargeDataItemToDataStoreItem(
            LargeDataItem input) throws DistcompException, DataStoreException {
        if (input instanceof DataStoreItem) {
            return (DataStoreItem) input;
        } else {
            ByteBufferItem bbi;
            if (input instanceof ByteBufferItem) {
                bbi = (ByteBufferItem) input;
            } else if (input instanceof ByteArrayItem) {
                // Byte arrays are first wrapped in a buffer, because the store accepts only
                // ByteBufferItems.
                bbi = convertLargeDataItemToByteBufferItem(input);
            } else {
                throw new InvalidDataItemException("Invalid data type for DataStore");
            }
            // Returns the store's handle for the data in place of the bytes themselves.
            return getDataStore().putByteBufferItem(bbi);
        }
    }

    private ByteBufferItem convertLargeDataItemToByteBufferItem(
            LargeDataItem input) throws DistcompException, DataStoreException {
        ByteBufferItem bbi;
        if (input instanceof ByteBufferItem) {
            bbi = (ByteBufferItem) input;
        } else if (input instanceof DataStoreItem) {
            // Reads the bytes back out of the DataStore.
            bbi = getDataStore().getByteBufferItem((DataStoreItem) input);
        } else if (input instanceof ByteArrayItem) {
            byte[] data = ((ByteArrayItem) input).getData();
            // The buffer is sized exactly to the array length.
            bbi = new ByteBufferItem(data.length);
            bbi.putData(data);
        } else {
            throw new InvalidDataItemException("Invalid data type for DataStore");
        }
        return bbi;
    }

    public DataStoreProxy getDataStoreProxy() throws DistcompException {
        synchronized (sStoreLock) {
            // Returns null when no DataStore size is configured. The store is still created only
            // once.
            return (getDataStore() == null) ? null : getDataStore().getProxy();
        }
    }

    public long getDataStoreMinLimit() {
        return fMinTransferUsingDataStore;
    }

    public long getDataStoreSize() throws DistcompException {
        return getDataStore().getDataStoreSize();
    }

    public Object invokeWithDataStore(InvocationWithDataStore delegating)
            throws RemoteException {
        return delegating.invoke();
    }

    public Object setInvokeWithDataStore(InvocationWithDataStore delegating)
            throws RemoteException {
        try {
            return invokeWithDataStore(delegating);
        } finally {
            // Runs even if the invocation throws, so data put for this call does not stay in the
            // store.
            clearStoreData();
        }
    }

    /*
     * Clears the DataStore before calling the delegating invocation.
     */
    private Object getInvokeWithDataStore(InvocationWithDataStore delegating)
            throws RemoteException {
        clearStoreData();
        return invokeWithDataStore(delegating);
    }
}
