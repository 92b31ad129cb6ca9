package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.workunit.DataAccessor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Used to transfer data from storage to a recipient, either directly as byte arrays or
 * streamed through a DataStore.
 *
 * @param <T> The type of the objects whose data is transferred.
 */
public class DataStoreBackedDataSender<T> {

    private final DataStore fDataStore;
    // Data is sent directly while the total directly sent size stays below this value;
    // otherwise it is streamed through the data store.
    private final long fMinTransferUsingDataStore;

    /**
     * Used to enforce how much data is sent directly and how much is put into
     * the recipient data store.
     */
    private long fReturnValDirectSize = 0;
    private long fReturnValInDataStoreSize = 0;
    /**
     * Re-read from the data store at the start of every transfer attempt.
     */
    private long fDataStoreSize;

    /**
     * The maximum number of times we will try to transfer data from storage to the data store before
     * giving up.
     */
    private static final int MAX_TRANSFER_ATTEMPTS = 20;

    /**
     * Create an object capable of transferring information
     * through the DataStore
     * @param dataStore The DataStore to which information from storage should
     * be transferred.
     * @param minTransferUsingDataStore The size from which data is transferred through the DataStore.
     */
    public DataStoreBackedDataSender(DataStore dataStore, long minTransferUsingDataStore) {
        fDataStore = dataStore;
        // A threshold of 0 sends nothing directly, because no size is below 0. Every item then
        // goes through the data store.
        fMinTransferUsingDataStore = minTransferUsingDataStore;
    }

    /**
     * Transfer the data of the given fields of the objects passed in.
     * @param objs The objects to get data from
     * @param outputArgs The data accessors for the fields being read.
     * @return An array of readable data for each object and field
     * @throws MJSException
     */
    public TransferableData[][] transferData(List<T> objs,
            List<DataAccessor<T>> outputArgs) throws MJSException {

        // At most MAX_TRANSFER_ATTEMPTS tries. Only DataNotFoundException is retried; any other
        // MJSException propagates at once. After the last failed try, the most recent
        // DataNotFoundException is thrown.
        int numAttempts = 0;
        DataNotFoundException lastCaughtException = null;
        while (numAttempts < MAX_TRANSFER_ATTEMPTS) {
            numAttempts++;
            try {
                return doTransferForMultipleFields(objs, outputArgs);
            } catch (DataNotFoundException e) {
                Log.LOGGER.log(Level.FINE, "Unexpected failure to transfer data from storage to the data store, retrying.", e);
                lastCaughtException = e;
            }
        }
        throw lastCaughtException;
    }

    /** private helper for transferData for multiple fields. */
    private TransferableData[][] doTransferForMultipleFields(List<T> objs,
            List<DataAccessor<T>> outputArgs) throws MJSException {

        // Allocate the return container and initialize the DataStore size trackers.
        TransferableData[][] returnDataForMultipleFields = new TransferableData[objs.size()][outputArgs.size()];
        // Counters are reset on each attempt, so sizes counted by a failed attempt do not count
        // against the retry.
        fReturnValDirectSize = 0;
        fReturnValInDataStoreSize = 0;
        try {
            fDataStoreSize = fDataStore.getDataStoreSize();
        } catch (RemoteException e) {
            throw new DataStoreException("Failed to get the data store size", e);
        }

        // Process each object
        for (int i = 0; i < objs.size(); i++) {
            // The counters accumulate across all objects, so the direct threshold and the store
            // capacity apply to the whole transfer rather than to each object.
            try {
                returnDataForMultipleFields[i] = readItems(objs.get(i), outputArgs);
            } catch (MJSException e) {
                // Remove the data already placed in the data store for the earlier objects.
                for (int j = 0; j < i; j++) {
                    cleanDataStore(fDataStore, returnDataForMultipleFields[j]);
                }
                throw e;
            }
        } 
        return returnDataForMultipleFields;
    }

    /**
     * Same as transferData but for only a single output field.
     * @param objs The list of objects to get data from
     * @param dataAccessor The data accessor for this type of object
     * @return An array of readable data for each object
     */
    public TransferableData[] transferData(List<T> objs,
            DataAccessor<T> dataAccessor) throws MJSException {

        // Try repeatedly
        int numAttempts = 0;
        DataNotFoundException lastCaughtException = null;
        while (numAttempts < MAX_TRANSFER_ATTEMPTS) {
            numAttempts++;
            try {
                return doTransferForSingleField(objs, dataAccessor);
            } catch (DataNotFoundException e) {
                Log.LOGGER.log(Level.FINE, "Unexpected failure to transfer data from storage to the data store, retrying.", e);
                lastCaughtException = e;
            }
        }
        throw lastCaughtException;
    }

    private TransferableData[] doTransferForSingleField(List<T> objs,
            DataAccessor<T> dataAccessor) throws MJSException {

        TransferableData[] returnDataForSingleField = new TransferableData[objs.size()];
        
        // This is an array with a single entry (we pass a list with a single entry to readItems)
        List<DataAccessor<T>> dataAccessorList = new ArrayList<DataAccessor<T>>(1);
        dataAccessorList.add(dataAccessor);

        fReturnValDirectSize = 0;
        fReturnValInDataStoreSize = 0;
        try {
            fDataStoreSize = fDataStore.getDataStoreSize();
        } catch (RemoteException e) {
            throw new DataStoreException("Failed to get the data store size", e);
        }
        
        for (int i = 0; i < objs.size(); i++) {
            // The single accessor goes through readItems as a one-entry list, and [0] takes that
            // entry's result.
            try {
                returnDataForSingleField[i] = readItems(objs.get(i), dataAccessorList)[0];
            } catch (MJSException e) {
                // Remove the data already placed in the data store for the earlier objects.
                cleanDataStore(fDataStore, returnDataForSingleField);
                throw e;
            }
        }
        
        return returnDataForSingleField;
    }

    private TransferableData[] readItems(T obj, List<DataAccessor<T>> dataAccessors) throws MJSException {
        
        TransferableData[] dataForAllFields = new TransferableData[dataAccessors.size()];
        
        try {
            for (int i = 0; i < dataAccessors.size(); i++) {
                DataAccessor<T> dataAccessor = dataAccessors.get(i);
                // The credential check runs for every field before its size or data is read.
                dataAccessor.doCredentialCheck(obj);
                TransferableData curData;
                long objSize = dataAccessor.getDataSize(obj);

                // This data will be transferred via the direct mechanism - a byte[]
                if (fReturnValDirectSize + objSize < fMinTransferUsingDataStore) {
                    fReturnValDirectSize += objSize;

                    Log.LOGGER.log(DistcompLevel.SIX, "Getting data direct for item of size: " + objSize);
                    byte[] dataDirect = dataAccessor.getDataDirect(obj);
                    curData = new ByteArrayItem(dataDirect);

                } else if (fReturnValInDataStoreSize + objSize <= fDataStoreSize) {
                    fReturnValInDataStoreSize += objSize;

                    // This data will be stored in the data store whose size we've just checked
                    Log.LOGGER.log(DistcompLevel.SIX, "Streaming data via data store for item of size: " + objSize);
                    curData = streamToDataStore(obj, dataAccessor, objSize);
                } else {
                    // The reported total includes the item that did not fit.
                    long totalNumBytes = fReturnValInDataStoreSize + objSize;

                    // If we have overflowed the amount of input data storage space here, remove
                    // all the data that we have already placed in the data store
                    cleanDataStore(fDataStore, dataForAllFields);

                    Log.LOGGER.log(DistcompLevel.ONE, "too much data for data store, size of data: "
                            + totalNumBytes + ", size of data store: " + fDataStoreSize);
                    throw new CallerDataStoreExceededException("Cannot put " + totalNumBytes + " bytes in a data store of size " + fDataStoreSize);
                }
                dataForAllFields[i] = curData;
            }
        } catch (DataNotFoundException e) {
            // Remove the data already placed in the data store before rethrowing.
            cleanDataStore(fDataStore, dataForAllFields);
            throw e;
        }
        return dataForAllFields;
    }

    /**
     * Write out data to the data store and return a DataStoreItem which represents it.
     * 
     * @param obj The object who is presenting data to be stored
     * @param dataAccessor The object who knows how to get a stream from the obj
     * @param objSize The size of the data to stream to the data store
     * @return A DataStoreItem which represents this data in the data store
     * @throws MJSException
     */
    private DataStoreItem streamToDataStore(T obj, DataAccessor<T> dataAccessor, long objSize) throws MJSException {
        // The item is created with its full size before any bytes are streamed into it.
        DataStoreItem item = new DataStoreItem(objSize, fDataStore);
        /* Stream value into data store */
        OutputStream dsOutputStream = null;
        try {
            dsOutputStream = item.getOutputStream();
            dataAccessor.getDataViaStream(obj, dsOutputStream, objSize);
        } finally {
            // The stream is closed even when getDataViaStream throws. A failure to close only logs
            // a warning, so the item is still returned.
            if (dsOutputStream != null) {
                try {
                    dsOutputStream.close();
                } catch (IOException ioe) {
                    Log.LOGGER.warning("Failed to close DataStoreOutputStream");
                }
            }
        }
        return item;
    }

    /**
     * Direct ByteArrayItems and null entries for fields not yet read are skipped; only
     * DataStoreItems are removed. The remove call is made even when the array is empty.
     */
    private static void cleanDataStore(DataStore dataStore, LargeData[] returnDataForSingleField) throws DataStoreException {
        Vector<DataStoreItem> vItems = new Vector<DataStoreItem>();
        for (LargeData rawData : returnDataForSingleField) {
            if (rawData instanceof DataStoreItem) {
                vItems.add((DataStoreItem) rawData);
            }
        }
        DataStoreItem[] items = vItems.toArray(new DataStoreItem[0]);
        try {
            dataStore.remove(items);
        } catch (RemoteException e) {
            throw new DataStoreException("The job manager was unable to contact the client/worker computer", e);
        } catch (TransferableMJSException e) {
            throw new DataStoreException("The job manager was unable to contact the client/worker computer", e);
        }
    }

}
