/*
 * Server side of the data store: it maps each DataStoreItem to the ByteBufferItem holding its
 * bytes and is exported so remote callers reach it through a proxy. The first write to an item
 * creates its entry, sized by the item's declared byte count; later writes fill the entry and
 * reads drain it from its current position. fCurrentNumBytes totals the declared sizes of all
 * entries and changes only while the map's lock is held, so each limit check and insert happen
 * together. Instances come from create(), because exporting sets fProxy, which putByteBufferItem
 * stores in every item it creates.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStoreImpl implements DataStore, DataStoreRemote {
    private final Map<DataStoreItem, ByteBufferItem> fDataMap;
    private DataStoreProxy fProxy;
    private final Exporter fExporter;
    private final long fMinTransferSize;
    private final long fDataStoreSize;
    private long fCurrentNumBytes = 0;

    /*
     * Private constructor; use the factory method create() only.
     */
    private DataStoreImpl(final long dataStoreSize, final Exporter exporter, final long minTransferSize) throws ExportException {
        fDataStoreSize = dataStoreSize;
        fExporter = exporter;
        fMinTransferSize = minTransferSize;
        // The synchronized wrapper guards single get and put calls. Compound steps below also lock
        // the map itself, which is the wrapper's own mutex.
        fDataMap = Collections.synchronizedMap(new HashMap<DataStoreItem,ByteBufferItem>());
    }

    public static DataStoreImpl create(final long dataStoreSize, final Exporter exporter, final long minTransferSize) throws ExportException {
        final DataStoreImpl result = new DataStoreImpl(dataStoreSize, exporter, minTransferSize);
        result.exportDataStore(exporter);
        return result;
    }

    public DataStoreProxy getProxy() {
        return fProxy;
    }
    
    public int getExportPort() {
        return fExporter.getExportPort();
    }
    

    /**
     * {@inheritDoc} 
     */
    public long getMinTransferSize() { return fMinTransferSize; }

    /**
     * {@inheritDoc} 
     */
    public void write(DataStoreItem item, byte[] data) throws RemoteException, TransferableMJSException {
        try {
            assert !(item == null || data == null) : "item and data must both be non-null";
            // The entry is sized by the item's declared byte count, not by data.length, so one
            // item can take several writes until it is full.
            createEntryIfDoesNotExist(item);
            fDataMap.get(item).putData(data);
        } catch (Throwable withOutsideClassPath) {
            throw TransferableMJSException.createException(withOutsideClassPath);
        }
    }
    
    /**
     * {@inheritDoc} 
     */    
    public void write(DataStoreItem[] items, byte[] data) throws RemoteException, TransferableMJSException {
        try {
            int offset = 0;
            for (DataStoreItem item : items) {
                createEntryIfDoesNotExist(item);
                ByteBufferItem bufferItem = fDataMap.get(item);
                // Each item takes as much as its entry has room for; for example, entries with 4
                // and 6 bytes free and 7 bytes of data get 4 bytes and then 3.
                int nextOffset = (int) Math.min(offset + bufferItem.getRemainingBytes(), data.length);
                bufferItem.putData(data, offset, nextOffset - offset);
                offset = nextOffset;
                // Stops once all of data is placed, so later items in the array get no entry.
                if (offset >= data.length) {
                    break;
                }
            }
        } catch (Throwable withOutsideClassPath) {
            throw TransferableMJSException.createException(withOutsideClassPath);
        }
    }
    
    private void createEntryIfDoesNotExist(DataStoreItem item) throws CallerDataStoreExceededException {
        // Locking the map makes the containsKey check, limit check, insert and counter update one
        // step, so two first writes to the same item cannot both allocate it.
        synchronized (fDataMap) {
            if (!fDataMap.containsKey(item)) {
                long numBytes = item.getNumBytes();
                checkStoreLimit(numBytes);
                // Allocation comes before the put, so an exceeded limit or an OutOfMemoryError
                // leaves no entry and no change to the count.
                ByteBufferItem bufferItem = createByteBufferItem(numBytes);
                fDataMap.put(item, bufferItem);
                fCurrentNumBytes += numBytes;
            }
        }
    }

    /**
     * {@inheritDoc} 
     */
    public byte[] read(DataStoreItem item, int maxBytesToRead) throws RemoteException, TransferableMJSException {
        try {
            assert item != null : "item must be non-null";
            ByteBufferItem data = fDataMap.get(item);
            // An unknown item yields null rather than an error.
            return data == null ? null : data.getData(maxBytesToRead);
        } catch (Throwable withOutsideClassPath) {
            throw TransferableMJSException.createException(withOutsideClassPath);
        }
    }
    
    /**
     * {@inheritDoc} 
     */
    public byte[] read(DataStoreItem[] items, int maxBytesToRead) throws RemoteException, TransferableMJSException {
        try {
            int bytesRemaining = maxBytesToRead;
            List<DataStoreItem> itemsToRead = new ArrayList<DataStoreItem>();
            for (DataStoreItem item : items) {
                assert item != null : "item must be non-null";
                ByteBufferItem bufferItem = fDataMap.get(item);
                if (bufferItem != null) {
                    // The first pass only counts bytes, deciding which items contribute and how
                    // much in total. For example, with a cap of 10 and entries holding 4 and 8
                    // bytes, the first takes 4, leaving 6 for the second, which brings the
                    // remainder to 0.
                    int bytesToRead = bufferItem.calculateNumBytesToRead(bytesRemaining);
                    if (bytesToRead > 0) {
                        itemsToRead.add(item);
                        bytesRemaining -= bytesToRead;

                        if (bytesRemaining == 0) {
                            break;
                        }
                        
                        assert bytesRemaining >= 0 : "Byte count should not exceed maxBytesToRead";
                    }
                }
            }
            
            // This is the number of bytes found, which can be below maxBytesToRead when the items
            // hold less.
            int totalBytesRead = maxBytesToRead - bytesRemaining;

            byte[] result = new byte[totalBytesRead];
            int offset = 0;
            for (DataStoreItem item : itemsToRead) {
                ByteBufferItem bufferItem = fDataMap.get(item);
                // The second pass reads with the budget still left: in the same example, the first
                // call asks for 10 and gets 4, and the second asks for 6 and gets 6.
                byte[] next = bufferItem.getData(totalBytesRead - offset);
                System.arraycopy(next, 0, result, offset, next.length);
                offset += next.length;
            }
            return result;
        } catch (Throwable withOutsideClassPath) {
            throw TransferableMJSException.createException(withOutsideClassPath);
        }
    }
    
    /**
     * {@inheritDoc} 
     */    
    public void remove(DataStoreItem[] items) throws RemoteException, TransferableMJSException {
        try {
            assert items != null : "item array must be non-null";
            synchronized (fDataMap) {
                for (DataStoreItem item : items) {
                    assert item != null : "item must be non-null";
                    ByteBufferItem bufferItem = fDataMap.remove(item);
                    if (bufferItem != null) {
                        // Subtracts the declared size, the same amount that was added when the
                        // entry was stored. Items not present change nothing, so a repeated item
                        // in the array is counted once.
                        fCurrentNumBytes -= item.getNumBytes();
                    }
                }
            }
        } catch (Throwable withOutsideClassPath) {
            throw TransferableMJSException.createException(withOutsideClassPath);
        }
    }
    
    /**
     * {@inheritDoc} 
     */    
    public DataStoreItem putByteBufferItem(ByteBufferItem bbi) throws CallerDataStoreExceededException {
        assert bbi != null : "buffer item must both be non-null";

        // Rewinds so that later reads of the stored item start at its first byte.
        bbi.rewind();
        synchronized (fDataMap) {
            long numBytes = bbi.getNumBytes();
            checkStoreLimit(numBytes);
            // The new item points at this store's proxy, which is set only once create() has
            // exported the store.
            DataStoreItem item = new DataStoreItem(numBytes, fProxy);
            fDataMap.put(item, bbi);
            fCurrentNumBytes += numBytes;
            return item;
        }
    }
    
    /**
     * {@inheritDoc} 
     */    
    public ByteBufferItem getByteBufferItem(DataStoreItem item) {
        assert item != null : "item must be non-null";

        ByteBufferItem bufferItem = fDataMap.get(item);
        if (bufferItem == null) {
            return null;
        }
        // Rewinds before returning, so the caller reads from the start even if remote reads had
        // already advanced the position.
        bufferItem.rewind();
        return bufferItem;
    }

    /**
     * {@inheritDoc} 
     */    
    public long getDataStoreSize() { return fDataStoreSize; }

    public void clearData() {
        synchronized (fDataMap) {
            fDataMap.clear();
            // Drops every entry and resets the byte count together under the map lock.
            fCurrentNumBytes = 0;
        }
    }
    
    /**
     * Exports a dataStore object and retains the reference to its proxy object.
     */
    private void exportDataStore(final Exporter exporter) throws ExportException {
        final DataStore dataStoreRemote = (DataStore)exporter.export(this);
        // The proxy wraps the exported stub together with this store's size and minimum transfer
        // size.
        fProxy = new DataStoreProxy(dataStoreRemote, fDataStoreSize, fMinTransferSize, true);
        
        // The hook unexports the store when the current runtime shuts down.
        final Thread shutdownHook = new Thread() {
                public void run() {
                    exporter.unexport(true);
                }
            };
        MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(false), shutdownHook);
    }

    public void unexport() {
        fExporter.unexport(true);
    }


    
    private ByteBufferItem createByteBufferItem(long numBytes) throws OutOfMemoryError {
        return new ByteBufferItem(numBytes);
    }

    private void checkStoreLimit(long bytesToStore) throws CallerDataStoreExceededException {
        long totalBytes = fCurrentNumBytes + bytesToStore;
            // Only declared sizes are compared; for example, a 100-byte store holding 80 rejects a
            // 30-byte item (110) but accepts a 20-byte one (exactly 100).
            if (totalBytes > fDataStoreSize) {
                throw new CallerDataStoreExceededException(totalBytes + " cannot fit in store of size " + fDataStoreSize);
            }
    }
}
