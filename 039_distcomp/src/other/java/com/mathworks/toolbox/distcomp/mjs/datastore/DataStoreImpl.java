package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for storing the data on the server side. All actions that impact large data items
 * will be routed to the methods in this class.
 *
 */
public class DataStoreImpl implements DataStore, DataStoreRemote {

    
    /**
     * Map where all the data resides. DataStoreItem objects are what the client-side
     * will have references to.
     */
    private final Map<DataStoreItem, ByteBufferItem> fDataMap;

    /**
     * The exported instance of the data store object. 
     *
     */
    private DataStoreProxy fProxy;

    /**
     * The exporter user to export this data store
     */
    private final Exporter fExporter;
    
    /**
     * The minimum size in bytes that large data should be before it
     * is transferred through the data store rather than inlined
     */
    private final long fMinTransferSize;
    
    /**
     * The maximum size, in bytes, that this data store can accommodate.
     * This is not the same as {@link #fCurrentNumBytes}.
     */
    private final long fDataStoreSize;
    
    /**
     * The current number of bytes that this data store is holding. Never
     * exceeds {@link #fDataStoreSize}.
     */
    private long fCurrentNumBytes = 0;
    

    
    /**
     * Private constructor, use {@link #create} to get a new instance of
     * this object.
     * @param dataStoreSize the desired size of the data store in bytes
     * @param exporter the pre-created exporter that this object will use to
     * export itself as an RMI object
     * @param minTransferUsingDataStore The smallest size a piece of data can
     * be before it needs to be transfered using the data store as opposed to
     * payload.
     * @throws ExportException if the instance of this object cannot be exported
     * used remote method invocation
     */
    private DataStoreImpl(final long dataStoreSize, final Exporter exporter, final long minTransferUsingDataStore) throws ExportException {
        fDataStoreSize = dataStoreSize;
        fExporter = exporter;
        fMinTransferSize = minTransferUsingDataStore;
        // The map's own methods lock on the map itself, so the compound steps below also
        // synchronize on fDataMap. This keeps fCurrentNumBytes in step with the map's contents.
        fDataMap = Collections.synchronizedMap(new HashMap<DataStoreItem, ByteBufferItem>());
    }
    
    /**
     * Creates a new data store. This method will export this object for use across processes using RMI.
     * @param dataStoreSize desired size of the data store in bytes
     * @param exporter the pre-created exporter used for exporting this data store for use over RMI
     * @param minTransferUsingDataStore the sized that data can be before it should be moved using
     * the data store as opposed to being inlined
     * @return a new data store
     * @throws ExportException if the instance of this object cannot be exported
     * used remote method invocation
     */
    public static DataStoreImpl create(final long dataStoreSize, final Exporter exporter, final long minTransferUsingDataStore) throws ExportException {
        // Construction and export are separate steps so the proxy can be built from the exported
        // stub. A returned instance has always been exported, so its getProxy result is set.
        final DataStoreImpl dataStore = new DataStoreImpl(dataStoreSize, exporter, minTransferUsingDataStore);
        dataStore.exportDataStore(exporter);
        return dataStore;
    }
        
    /**
     * Gets the proxy associated with this data store. Only valid after the data store has successfully been exported.
     * @return exported proxy that allows remote access to this data store. Will be null if the data store has not yet
     * been exported.
     */
    public DataStoreProxy getProxy() {
        return fProxy;
    }
    
    /**
     * Get the port that this data store is exported on. Only valid after the data store has successfully been exported.
     * @return a port number
     */
    public int getExportPort() {
        return fExporter.getExportPort();
    }    
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getMinTransferSize()
     */
    @Override
    public long getMinTransferSize() {
        return fMinTransferSize;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#write(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, byte[])
     */
    @Override
    public void write(final DataStoreItem item, final byte[] data) throws RemoteException, TransferableMJSException {
        try {
            assert item != null && data != null : "item and data must both be non-null";
            // The limit check, buffer creation, put and byte count run under one lock. Without it,
            // two first writes of the same item could both allocate and both count it.
            synchronized(fDataMap) {
                if(!fDataMap.containsKey(item)) {
                    // The whole declared size is reserved on the first write, not the size of this
                    // chunk. For example, a 10 MB item written in 64 KB chunks counts as 10 MB
                    // from its first chunk.
                    final long numBytesToStore = item.getNumBytes();
                    checkStoreLimit(numBytesToStore);
                    //this is a brand new item so create a new buffer to hold it
                    final ByteBufferItem dataItem = createByteBufferItem(numBytesToStore);
                    fDataMap.put(item, dataItem);
                    fCurrentNumBytes += numBytesToStore;
                } 
            }
            // Every chunk, the first included, goes to the item's buffer through putData. Later
            // chunks for a known item skip the limit check.
            fDataMap.get(item).putData(data);
        } catch (Throwable t) {
            // Every failure is wrapped so the remote caller always gets a
            // TransferableMJSException. This includes assertion errors,
            // CallerDataStoreExceededException and OutOfMemoryError. DataStoreOutputStream tells
            // an overflow apart by the original class name.
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#read(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, int)
     */
    @Override
    public byte[] read(final DataStoreItem item, final int dataSize) throws RemoteException, TransferableMJSException {
        try {
            assert item != null : "item must be non-null";
            // An unknown or removed item gives null rather than an exception. dataSize is passed
            // on as the requested chunk length.
            final ByteBufferItem dataItem = fDataMap.get(item);
            if(dataItem == null) {
                return null;
            } else {
                return dataItem.getData(dataSize);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#remove(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem[])
     */
    @Override
    public void remove(final DataStoreItem[] items) throws RemoteException, TransferableMJSException {
        try {
            assert items != null : "item array must be non-null";
            synchronized(fDataMap) {
                //Go through and remove all given items from the data map
                for (DataStoreItem item : items) {
                    assert item != null : "item must be non-null";
                    // Unknown or already removed items are skipped, so removing the same item
                    // twice subtracts its size only once.
                    final ByteBufferItem dataItem = fDataMap.remove(item);
                    // Only adjust # bytes if there was in fact an item removed from the map
                    if (dataItem != null) {
                        fCurrentNumBytes -= item.getNumBytes();
                    }
                }
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        } 
    }
    
    /**
     * Adds an existing {@link ByteBufferItem} to the store and creates a {@link DataStoreItem} that
     * can be used to retrieve the data from the store later.
     * @param item the {@link ByteBufferItem}
     * @return a new {@link DataStoreItem}
     * @see #getByteBufferItem(DataStoreItem)
     */
    @Override
    public DataStoreItem putByteBufferItem(final ByteBufferItem item) throws CallerDataStoreExceededException {
        assert item != null : "buffer item must both be non-null";
        //buffers and items coming in could be at any point in the buffer so we 
        //rewind it each time its passed to DataStore
        item.rewind(); 
        DataStoreItem storeItem;
        synchronized(fDataMap) {
            // Each call makes a DataStoreItem with a fresh id, so storing the same buffer twice
            // stores and counts it twice. The item carries fProxy so a client can stream it back
            // through the stub.
            final long numBytesToStore = item.getNumBytes();
            checkStoreLimit(numBytesToStore);
            storeItem = new DataStoreItem(numBytesToStore, fProxy);
            fDataMap.put(storeItem, item);        
            fCurrentNumBytes += numBytesToStore;
        }
        return storeItem;
    }
    
    /**
     * Retrieves a {@link ByteBufferItem} from the store that is associated with
     * the given {@link DataStoreItem}. 
     * @param item the {@link DataStoreItem} that all data is associated with
     * @return a {@link ByteBufferItem} within the store 
     * @see #putByteBufferItem(ByteBufferItem)
     */
    @Override
    public ByteBufferItem getByteBufferItem(final DataStoreItem item) {
        assert item != null : "item must be non-null";
        // The returned buffer is the one held in the map, so the caller and the store share its
        // position.
        final ByteBufferItem dataItem = fDataMap.get(item);
        if(dataItem == null) {
            return null;
        } else {
            //resetting here so that the caller gets the ByteBuffer from the start
            dataItem.rewind(); 
            return dataItem;
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getDataStoreSize()
     */
    @Override
    public long getDataStoreSize() {
        return fDataStoreSize;
    }
    
    /**
     * Removes all data from the store.
     */
    @Override
    public void clearData() {
        synchronized (fDataMap) {
            fDataMap.clear();
            // The count is reset together with the map so later limit checks start from zero.
            fCurrentNumBytes = 0;
        }
    }

    /**
     * Exports and creates a proxy for transporting this object between
     * processes as a remote object.
     * @param exporter the exporter used to export this object
     * @throws ExportException if this object cannot be exported
     */
    private void exportDataStore(final Exporter exporter) throws ExportException {
       // The exporter must return a stub implementing DataStore. The proxy holds this stub, not
       // this object, so a serialized proxy calls back over RMI.
       final DataStore dataStore = (DataStore) exporter.export(this);
       //construct the data store proxy from the exported DataStore
       fProxy = new DataStoreProxy(dataStore, fDataStoreSize, fMinTransferSize);
       // An unexport of the same exporter is registered for MCR shutdown, so the export is
       // released even if unexport is never called.
       MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), new Thread() { 
               @Override
               public void run() { 
                   exporter.unexport(true); 
               }
           });
    }
    
    /**
     * Unexports this data store. Only valid after the data store has been successfully exported.
     */
    public void unexport() {
        fExporter.unexport(true);
    }    
    
    /**
     * Create a new instance of {@link ByteBufferItem}
     * @param numBytesToStore the size of the buffer on the server side
     * @return a new instance of {@link ByteBufferItem} to store data in
     * @throws OutOfMemoryError if the desired buffer is too large
     */
    private ByteBufferItem createByteBufferItem(long numBytesToStore) throws OutOfMemoryError {
        return new ByteBufferItem(numBytesToStore);
    }
    
    /**
     * Checks to see if adding a data item of the given size would exceed
     * the store limits.
     * @param numBytes number of bytes to be added
     * @throws CallerDataStoreExceededException if the amount of data to be added will exceed
     * the store limits if added
     */
    private void checkStoreLimit(long numBytes) throws CallerDataStoreExceededException {
        // Held plus requested bytes may equal the limit but not exceed it. For example, with a
        // limit of 100 and 60 held, adding 40 passes. Adding 41 throws "101 cannot fit in store of
        // size 100". Callers hold the fDataMap lock so the count cannot change between this check
        // and the add.
        final long newStoreSize = fCurrentNumBytes + numBytes;
        if(newStoreSize > fDataStoreSize) {
            throw new CallerDataStoreExceededException(newStoreSize + " cannot fit in store of size " + fDataStoreSize);
        }
    }
}
