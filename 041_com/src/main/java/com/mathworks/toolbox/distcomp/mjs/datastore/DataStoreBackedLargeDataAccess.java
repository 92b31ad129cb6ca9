/*
 * Decides, for each large item read out for return, whether its bytes travel inline or through a
 * remote data store. Items are returned directly as ByteArrayItem while the running direct total
 * stays within fMinTransferUsingDataStore. Other items become DataStoreItems whose bytes are
 * streamed into the store, as long as the running store total stays within the store size. Both
 * totals only grow over the life of an instance. When the proxy supports vectorized calls, every
 * item streams through one shared BufferedDataStoreWriter, and flushBuffer passes on to that
 * writer's flush.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.workunit.LargeDataAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.LargeDataReader;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

public final class DataStoreBackedLargeDataAccess extends LargeDataAccess {
    private final DataStore fDataStore;
    private final long fMinTransferUsingDataStore;
    /**
     * Running total of bytes returned inline so far; it is compared against
     * fMinTransferUsingDataStore.
     */
    private Long fReturnValDirectSize = 0L;
    /**
     * Running total of bytes routed into the store so far; it is compared against fDataStoreSize.
     */
    private Long fReturnValInDataStoreSize = 0L;
    private final long fDataStoreSize;
    private final BufferedDataStoreWriter fBufferedDataStoreWriter;


    public DataStoreBackedLargeDataAccess(DataStore dataStore, long minTransferUsingDataStore, LargeDataBufferFactory largeDataBufferFactory) throws MJSException {
        fDataStore = dataStore;
        fMinTransferUsingDataStore = minTransferUsingDataStore;

        try {
            fDataStoreSize = fDataStore.getDataStoreSize();
        } catch (RemoteException e) {
            throw new DataStoreException("Failed to get the data store size", e);
        }
        
        // The cast means the store passed in must be a DataStoreProxy.
        if(((DataStoreProxy)dataStore).supportVectorizedCalls()) {
            Log.LOGGER.log(DistcompLevel.SIX, "Streaming data store items using BufferedDataStoreWriter.");
            fBufferedDataStoreWriter =  new BufferedDataStoreWriter(largeDataBufferFactory, dataStore);
        } else {
            Log.LOGGER.log(DistcompLevel.FOUR, "Streaming data store items individually.");
            fBufferedDataStoreWriter = null;
        }
    }
    
    public void flushBuffer() throws IOException {
        if(fBufferedDataStoreWriter != null) {
            fBufferedDataStoreWriter.flushBuffer();
        }
    }


    protected LargeDataReader getReader() {
        return new LargeDataReader() {
            public LargeData read(LargeStorageItem largeData) throws MJSException {
                // The read lock is held across the size check and the copy, so the size used for
                // the decision matches the bytes read or streamed.
                largeData.getReadLock().lock();
                try {
                    long numBytes = largeData.getNumBytes();
                    // For example, with a limit of 1000 and 900 already returned directly, a
                    // 100-byte item still fits inline (1000), but a 200-byte item (1100) goes to
                    // the store path.
                    if (fReturnValDirectSize + numBytes <= fMinTransferUsingDataStore) {
                        Log.LOGGER.log(DistcompLevel.SIX,"Getting data direct for item of size: " + numBytes);
                        fReturnValDirectSize = fReturnValDirectSize + numBytes;
                        return new ByteArrayItem(largeData.readData());
                    } else if (fReturnValInDataStoreSize + numBytes <= fDataStoreSize) {
                        // The store budget is reserved before streaming, so it stays counted even
                        // if streaming then fails.
                        fReturnValInDataStoreSize = fReturnValInDataStoreSize + numBytes;
                        DataStoreItem returnThis = new DataStoreItem(numBytes, fDataStore);
                        OutputStream os = null;
                        if(fBufferedDataStoreWriter == null) {
                            os = returnThis.getOutputStream();
                        } else {
                            os = fBufferedDataStoreWriter.getOutputStream(returnThis);
                        }
                        try {
                            Log.LOGGER.log(DistcompLevel.SIX,"Streaming data via data store for item of size: " + numBytes);
                            largeData.streamData(os);
                        } catch (IOException e) {
                            // A stream failure is logged and reported to the caller.
                            Logger.log(DistcompLevel.ONE, this, "Failed to write data to stream", e);
                            throw new DataStoreException("Failed to write data to stream", e);
                        } finally {
                            try {
                                // For the item's own buffered stream, closing pushes the last
                                // buffered bytes to the store. A failed close is only logged, so
                                // the item is still returned.
                                os.close();
                            }
                            catch(IOException e) {
                                Log.LOGGER.warning("Failed to close DataStoreOutputStream");
                            }
                        }
                        return returnThis;
                    } else {
                        // Reports the total that would have been needed; for example, 900 bytes
                        // already in a 1000-byte store plus a 200-byte item gives 1100.
                        long totalBytes = (fReturnValInDataStoreSize + numBytes);
                        Log.LOGGER.log(DistcompLevel.ONE, "too much data for data store, size of data: "  + totalBytes  + ", size of data store: " + fDataStoreSize);
                        throw new CallerDataStoreExceededException("Cannot put " + totalBytes + " bytes in a data store of size " + fDataStoreSize);
                    }
                }
                finally {
                    largeData.getReadLock().unlock();
                }
            }
        };
    }
}
