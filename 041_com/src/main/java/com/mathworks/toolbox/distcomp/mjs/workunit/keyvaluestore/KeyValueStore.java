package com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import net.jini.id.Uuid;

/**
 * A job's key-value store: each value is a large storage item of the job, kept under its key and
 * held in the job's data storage.
 */
public final class KeyValueStore implements Serializable {

    private static final long serialVersionUID = 1L;

    // A limit of -1 keeps every value in the data storage, not in memory.
    private static final int IN_MEMORY_LIMIT_BYTES = -1;

    private final Uuid fJobID;
    private final String fUser;
    private final Map<String, LargeStorageItem> fEntries = new ConcurrentHashMap<>();
    private transient volatile DataStorage fStorage;

    public KeyValueStore(final Uuid jobID, final String user) {
        fJobID = jobID;
        fUser = user;
    }

    public void initMetrics() {
        fEntries.values().forEach(LargeStorageItem::initMetrics);
    }

    public void setStorage(final DataStorage storage) {
        fStorage = storage;
        fEntries.values().forEach(item -> item.setStorage(storage));
    }

    public long getStorageBytes() {
        return fEntries.values().stream().mapToLong(LargeStorageItem::getStorageBytes).sum();
    }

    public long getInMemoryBytes() {
        return fEntries.values().stream().mapToLong(LargeStorageItem::getInMemoryBytes).sum();
    }

    /**
     * Stores the data under the key, replacing (and deleting) an earlier value.
     * @return true if the key already had a value
     */
    public boolean put(final String key, final TransferableData data) throws MJSException {
        final LargeStorageItem item = LargeStorageItem.createJobItem(
                fJobID, IN_MEMORY_LIMIT_BYTES, fUser, JobManagerMetrics.WorkUnitData.JOB_FILE_VALUE_STORE);
        item.setStorage(fStorage);
        item.write(data);
        final LargeStorageItem previous = fEntries.put(key, item);
        if (previous != null) {
            previous.safeDelete();
        }
        return previous != null;
    }

    /**
     * The value under the key, read-locked until the entry is closed.
     */
    public ActiveKeyValueEntry get(final String key) throws KeyValueStoreKeyNotFoundException {
        final LargeStorageItem item = fEntries.get(key);
        if (item == null) {
            throw new KeyValueStoreKeyNotFoundException(key);
        }
        return new ActiveKeyValueEntry(item);
    }

    public Set<String> keys() {
        return new TreeSet<>(fEntries.keySet());
    }

    /**
     * @return true if the key had a value
     */
    public boolean remove(final String key) {
        final LargeStorageItem previous = fEntries.remove(key);
        if (previous != null) {
            previous.safeDelete();
        }
        return previous != null;
    }

    public void safeDelete() {
        fEntries.values().forEach(LargeStorageItem::safeDelete);
        fEntries.clear();
    }

    public static final class ActiveKeyValueEntry implements AutoCloseable {
        private final LargeStorageItem fItem;
        private final Lock fLock;

        private ActiveKeyValueEntry(final LargeStorageItem item) {
            fItem = item;
            fLock = item.getReadLock();
            fLock.lock();
        }

        public LargeStorageItem getLargeStorageItem() {
            return fItem;
        }

        @Override
        public void close() {
            fLock.unlock();
        }
    }

    public static final class KeyValueStoreKeyNotFoundException extends KeyValueStoreException {
        private static final long serialVersionUID = 1L;

        KeyValueStoreKeyNotFoundException(final String key) {
            super(key);
        }

        @Override
        protected BaseMsgID getBaseMsgID() {
            return new job.StoreEntryNotFound(getKey());
        }
    }
}
