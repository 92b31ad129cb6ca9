package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A BufferedDataStoreWriter collects DataStoreItems in a buffered fashion, for more efficient writing
 * to the MJS DataStore.
 * 
 * The data is buffered until a single write operation, pushing as many DataStoreItems as possible into
 * the buffer.  Once the items are flushed, the data is pushed directly to the DataStore.  The buffer
 * is leased from an existing LargeDataBufferFactory and not directly managed by this class.
 * 
 * Can only be used on DataStores that implement vectorized operations.
 */
final class BufferedDataStoreWriter {
    // Default to a maximum buffer size of 256KB
    private static final long MAX_BUFFER_SIZE = 256L << 10;

    private final LargeDataBufferFactory fBufferFactory;
    private final DataStore fDataStore;
    /**
     * Every item whose stream has been opened. Each flush sends this whole list with the buffer
     * bytes.
     */
    private List<DataStoreItem> fDataStoreItems;

    private DataStoreItemTracker fCurrentItem = null;
    private ReferencedLargeDataBuffer fBuffer = null;
    /**
     * Next free offset in the leased buffer. It is reset to 0 on every lease.
     */
    private int fBufferStartIndex = 0;

    /**
     * Constructor.
     * @param bufferFactory A LargeDataBufferFactory to lease buffers from
     * @param dataStore The underlying DataStore
     */
    BufferedDataStoreWriter(LargeDataBufferFactory bufferFactory, DataStore dataStore) {
        fBufferFactory = bufferFactory;
        fDataStore = dataStore;
        fDataStoreItems = new ArrayList<>();
    }

    /**
     * Creates an OutputStream to enable writing data to the specified DataStoreItem.
     * Data is collected in a buffer and then written with a single write operation to the DataStore.
     * 
     * Only one output stream can be active at a time.  The client must either write or discard all of
     * the data for the previous stream before requesting the next one.  The data from the next output
     * stream will be written in the same data packet as the data from the previous output stream.
     * 
     * @param dataStoreItem The DataStoreItem to create an output stream for
     * @return The output stream
     */
    public OutputStream getOutputStream(DataStoreItem dataStoreItem) {
        // Make sure we finished writing the previous data store item
        if (fCurrentItem != null && !fCurrentItem.isCompleted()) {
            throw new RuntimeException("Unable to create output stream for requested data store item. " +
                    "The previous data store item has not been fully written.");
        }

        // Check that the data store item uses the correct data store
        if (fDataStore != dataStoreItem.getDataStore()) {
            throw new RuntimeException("Unable to create output stream for requested data store item. " +
                    "The requested data store item does not share the same data store.");
        }

        // Create an output stream for the current data store item
        fCurrentItem = new DataStoreItemTracker(dataStoreItem);
        // The item stays in the list for every later flush, so bytes of several items share one
        // write.
        fDataStoreItems.add(dataStoreItem);
        return new BufferedDataStoreWriterOutputStream(this);
    }
    
    /**
     * Writes are ignored when there is no current item or it is already complete.
     */
    void write(byte[] bytes) throws IOException {
        if (fCurrentItem == null || fCurrentItem.isCompleted()) {
            return;
        }
        
        // Check if we need to lease a new buffer
        if (fBuffer == null) {
            // Leased lazily, so a buffer is held only while data is pending.
            leaseBuffer();
        }

        int bytesWritten = 0;
        // Loops because one array may fill several buffers. For example, 600 KB fills two 256 KB
        // buffers and leaves 88 KB in a third.
        while (bytesWritten < bytes.length) {
            // Copy the data into the buffer and attempt to flush if there is more data
            int writtenToBuffer = writeToBuffer(bytes, bytesWritten);
            bytesWritten += writtenToBuffer;
        }
    }
    
    private int writeToBuffer(byte[] bytes, int offset) throws IOException {
        // Write as many bytes as possible to the buffer
        int writeLength = Math.min(bytes.length - offset, fBuffer.getLength() - fBufferStartIndex);
        System.arraycopy(bytes, offset, fBuffer.getBuffer(), fBufferStartIndex, writeLength);
        fBufferStartIndex += writeLength;
        fCurrentItem.addToCount(writeLength);

        // A full buffer is flushed at once. A partly filled one waits for an explicit flushBuffer
        // call.
        if (fBufferStartIndex >= fBuffer.getLength()) {
            // We need to flush the data from the buffer
            flushBuffer();
            if (!fCurrentItem.isCompleted()) {
                // We are not finished with this data store item, so get a new buffer
                leaseBuffer();
            }
        }

        return writeLength;
    }

    /**
     * Sends the buffer in one write together with all items registered so far. It does nothing
     * when no buffer is leased.
     */
    void flushBuffer() throws IOException {
        if (fBuffer == null) {
            return;
        }
        
        try (DataStoreOutputStream outputStream = new DataStoreOutputStream() {
                @Override
                protected void writeImpl(byte[] bytes) throws RemoteException, TransferableMJSException {
                    fDataStore.write(fDataStoreItems.toArray(new DataStoreItem[fDataStoreItems.size()]), bytes);
                }
            }) {
            outputStream.write(fBuffer.getBuffer(), 0, fBufferStartIndex);
        } finally {
            // The lease is returned even when the write throws.
            returnBuffer();
        }
    }

    private void leaseBuffer() {
        fBuffer = fBufferFactory.leaseBuffer(MAX_BUFFER_SIZE);
        fBufferStartIndex = 0;
    }

    private void returnBuffer() {
        if (fBuffer != null) {
            fBufferFactory.returnBuffer(fBuffer);
            fBuffer = null;
        }
    }
}
