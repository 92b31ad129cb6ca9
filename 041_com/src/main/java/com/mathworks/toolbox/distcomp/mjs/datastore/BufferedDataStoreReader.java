package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.io.input.BoundedInputStream;

/**
 * A BufferedDataStoreReader provides the ability to read DataStoreItems in a buffered fashion, which can be used in conjunction
 * with the corresponding BufferedDataStoreWriter to provide an efficient means of collecting large collections of small
 * pieces of data and transferring it into an MJS DataStore.
 * 
 * The data is buffered with a single read operation, reading as many DataStoreItems as possible into the buffer.
 * The reads are performed directly from the DataStore.  The buffer is leased from an existing 
 * LargeDataBufferFactory and not directly managed.
 * 
 * Can only be used on DataStores that implement vectorized operations.
 */
public final class BufferedDataStoreReader {
    // Default to a maximum buffer size of 256KB
    private static final long MAX_BUFFER_SIZE = 256L << 10;
    
    private final LargeDataBufferFactory fBufferFactory;
    private final DataStore fDataStore;
    private final Queue<DataStoreItemTracker> fDataStoreItems;

    /**
     * Bytes not yet consumed across all registered items, including the current one. It caps the
     * size of the next leased buffer.
     */
    private long fTotalRemainingBytes = 0L;
    private DataStoreItemTracker fCurrentItem = null;
    private ReferencedLargeDataBuffer fBuffer = null;
    /**
     * Maps each item in the current buffer to the offset where its bytes end. An item's position
     * in the buffer is that end offset minus its remaining bytes.
     */
    private Map<DataStoreItemTracker, Long> fEndIndexMap = new HashMap<>();
    
    private BufferedDataStoreReader(LargeDataBufferFactory bufferFactory, DataStore dataStore) {
        fBufferFactory = bufferFactory;
        fDataStore = dataStore;
        fDataStoreItems = new ArrayDeque<>();
    }

    /**
     * Items are queued in registration order and must be read back in that same order.
     */
    private BufferedDataStoreItem addDataStoreItem(DataStoreItem dataStoreItem) {
        fDataStoreItems.add(new DataStoreItemTracker(dataStoreItem));
        fTotalRemainingBytes += dataStoreItem.getNumBytes();
        return new BufferedDataStoreItem(dataStoreItem, this);
    }

    /**
     * Ensures that the specified LargeData collection is appropriate for use by a BufferedDataStoreReader and if so substitutes
     * all DataStoreItems in the collection with the corresponding BufferedDataStoreItem.
     * 
     * @param bufferFactory The factory to lease buffers from
     * @param largeDataItems The large data items to wrap if appropriate
     */
    public static void wrapLargeDataItems(LargeDataBufferFactory bufferFactory, LargeData[] largeDataItems) {
        // null means no DataStoreItem, a store without vectorized calls, or mixed stores. In those
        // cases the array is left unchanged.
        DataStore dataStore = verifyCommonDataStore(largeDataItems);
        if (dataStore == null) {
            return;
        }
        BufferedDataStoreReader bufferedReader = new BufferedDataStoreReader(bufferFactory, dataStore);
        for (int i = 0; i < largeDataItems.length; i++) {
            if (largeDataItems[i] instanceof DataStoreItem) {
                // Replaced in place, so every wrapped item in the caller's array reads through
                // this one shared reader.
                largeDataItems[i] = bufferedReader.addDataStoreItem((DataStoreItem) largeDataItems[i]);
            }
        }
    }

    private static DataStore verifyCommonDataStore(LargeData[] largeDataItems) {
        DataStore dataStore = null;
        for (LargeData largeDataItem : largeDataItems) {
            if (largeDataItem instanceof DataStoreItem) {
                if (dataStore == null) {
                    dataStore = ((DataStoreItem) largeDataItem).getDataStore();
                    if (!((DataStoreProxy) dataStore).supportVectorizedCalls()) {
                        Log.LOGGER.warning("Unable to wrap DataStoreItems. The underlying DataStore does not support vectorized methods.");
                        return null;
                    }
                }
                if (((DataStoreItem) largeDataItem).getDataStore() != dataStore) {
                    Log.LOGGER.warning("Unable to wrap DataStoreItems. All DataStoreItems do not use a common DataStore.");
                    return null;
                }
            }
        }
        return dataStore;
    }

    /**
     * Only one item may be open at a time, and items must be requested in queue order, because
     * they share one sequential buffered read.
     */
    private InputStream getInputStream(final DataStoreItem dataStoreItem) {
        // Since we are reading from a single stream make sure we have read the previous data store item
        if (fCurrentItem != null && !fCurrentItem.isCompleted()) {
            throw new RuntimeException("Unable to create input stream for requested data store item. " +
                    "The previous data store item has not been fully read.");
        }

        // Make sure we have data store items left to read
        DataStoreItemTracker dataStoreItemTracker = fDataStoreItems.peek();
        if (dataStoreItemTracker == null) {
            throw new RuntimeException("Unable to create input stream for requested data store item. " +
                    "All data store items have been read.");
        }

        // Make sure we are reading the data store items in order
        if (dataStoreItemTracker.getDataStoreItem() != dataStoreItem) {
            throw new RuntimeException("The specified data store item is not expected. " +
                    "Data store items must be read in the correct order.");
        }

        setCurrentDataStoreItem();
        // Bounded to the item's remaining bytes, so a reader cannot run into the next item's data.
        return new BoundedInputStream(new BufferedDataStoreReaderInputStream(this), fCurrentItem.getRemainingBytes());
    }

    /**
     * Returns up to lengthToRead bytes of the current item, or null once that item is fully read.
     */
    byte[] read(int lengthToRead) throws IOException {
        if (fCurrentItem == null || fCurrentItem.isCompleted()) {
            return null;
        }
        
        // The first read of an item that is not in the current buffer loads a new buffer.
        if (!fEndIndexMap.containsKey(fCurrentItem)) {
            loadNextBuffer();
        }

        // The cast cannot overflow, because the minimum is at most lengthToRead.
        int requestedBytes = (int) Math.min(lengthToRead, fCurrentItem.getRemainingBytes());
        byte[] readBytes = new byte[requestedBytes];
        int bytesLoaded = 0;
        while (bytesLoaded < requestedBytes) {
            // Load the current data store item
            int bytesCopied = readCurrentDataStoreItem(lengthToRead - bytesLoaded, readBytes, bytesLoaded);
            bytesLoaded += bytesCopied;
        }

        return readBytes;
    }

    /**
     * Leases min(remaining, 256 KB) and fills it with one vectorized read. The read covers the
     * current item's remainder plus following items until the buffer is covered. Example: current
     * item has 100 KB left, then items of 200 KB and 50 KB. The end offsets are 100 KB and 300 KB,
     * only 156 KB of the second item fits, and the third item is not loaded.
     */
    private void loadNextBuffer() throws IOException {
        long bufferLength = Math.min(fTotalRemainingBytes, MAX_BUFFER_SIZE);
        fBuffer = fBufferFactory.leaseBuffer(bufferLength);

        // Record where each item loaded into the buffer ends
        fEndIndexMap = new HashMap<>();
        // The map is replaced rather than cleared, so entries from earlier buffers drop out.
        fEndIndexMap.put(fCurrentItem, fCurrentItem.getRemainingBytes());
        long endIndex = fCurrentItem.getRemainingBytes();
        final List<DataStoreItem> itemsToLoad = new ArrayList<>();
        itemsToLoad.add(fCurrentItem.getDataStoreItem());
        for (DataStoreItemTracker dataStoreItemTracker : fDataStoreItems) {
            // Check if we already added enough bytes to the buffer
            if (endIndex >= fBuffer.getLength()) {
                break;
            }
            endIndex += dataStoreItemTracker.getRemainingBytes();
            fEndIndexMap.put(dataStoreItemTracker, endIndex);
            itemsToLoad.add(dataStoreItemTracker.getDataStoreItem());
        }

        try (DataStoreInputStream inputStream = new DataStoreInputStream() {
                @Override
                protected byte[] readImpl(int length) throws RemoteException, TransferableMJSException {
                    return fDataStore.read(itemsToLoad.toArray(new DataStoreItem[itemsToLoad.size()]), length);
                }
            }) {
            // One read fills the full leased length.
            int bytesRead = inputStream.read(fBuffer.getBuffer(), 0, fBuffer.getLength());
            assert (bytesRead == fBuffer.getLength());
        } catch (IOException | RuntimeException e) {
            returnBuffer();
            fEndIndexMap = new HashMap<>();
            throw e;
        }
    }

    private void setCurrentDataStoreItem() {
        fCurrentItem = fDataStoreItems.poll();
    }

    /**
     * Copies from the current item's position in the buffer and updates both counters. When the
     * buffer is used up, it is returned, and a new one is loaded if the item still has bytes.
     */
    private int readCurrentDataStoreItem(int lengthToRead, byte[] readBytes, int offset) throws IOException {
        // Determine how many bytes we can read from the current data store item
        int bufferIndex = (int) (fEndIndexMap.get(fCurrentItem) - fCurrentItem.getRemainingBytes());
        // Clamped to the buffer length, so a read that crosses a buffer boundary completes over
        // several calls.
        final int endBufferIndex = Math.min(bufferIndex + lengthToRead, fBuffer.getLength());
        final int bytesCopied = endBufferIndex - bufferIndex;

        // Copy the data from the buffer
        System.arraycopy(fBuffer.getBuffer(),  bufferIndex, readBytes, offset, bytesCopied);

        // Update the data store item tracker and the remaining byte count
        fCurrentItem.addToCount(bytesCopied);
        fTotalRemainingBytes -= bytesCopied;

        // Check to see if we are at the end of the current buffer
        if (endBufferIndex >= fBuffer.getLength()) {
            // Check if we need to load in the next buffer
            returnBuffer();
            if (!fCurrentItem.isCompleted()) {
                loadNextBuffer();
            }
        }

        return bytesCopied;
    }

    private void returnBuffer() {
        if (fBuffer != null) {
            fBufferFactory.returnBuffer(fBuffer);
            fBuffer = null;
        }
    }

    /**
     * A TransferableData representation of a DataStoreItem that reads data buffered.
     */
    public static final class BufferedDataStoreItem implements TransferableData {
        private final DataStoreItem fDataStoreItem;
        private final BufferedDataStoreReader fBufferedDataStoreReader;

        private BufferedDataStoreItem(DataStoreItem dataStoreItem, BufferedDataStoreReader bufferedDataStoreReader) {
            fDataStoreItem = dataStoreItem;
            fBufferedDataStoreReader = bufferedDataStoreReader;
        }

        @Override
        public long getNumBytes() {
            return fDataStoreItem.getNumBytes();
        }

        @Override
        public InputStream getInputStream() {
            return fBufferedDataStoreReader.getInputStream(fDataStoreItem);
        }
    }
}
