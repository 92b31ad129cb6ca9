package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap that implements timed value expiry. Values that have expired are removed from the map during normal
 * read operations. This is intended to closely follow the behavior of the standard {@link java.util.HashMap} 
 * aside from the automatic expiry of values. Values with zero lifetime are treated in the same way as non-expiring ones
 * (i.e. they are equivalent to a value added using the normal {@link #put(Object, Object)}).
 *
 * @param <K> the key type (must implement the {@link #hashCode()} method appropriately)
 * @param <V> the value type
 */
final class ExpiryHashMap<K, V> extends HashMap<K, V> {
    /**
     * Deadlines in epoch milliseconds for the keys that have one. Keys absent from this table
     * never expire.
     */
    private HashMap<K, Long> fExpiryTimes = new HashMap<>();
    private TimeProvider fTimeProvider;

    ExpiryHashMap() {
        fTimeProvider = new SystemTimeProvider();
    }

    ExpiryHashMap(TimeProvider timeProvider) {
        fTimeProvider = timeProvider;
    }

    @Override
    public void clear() {
        super.clear();
        fExpiryTimes.clear();
    }

    @Override
    public Object clone() {
        // super.clone() copies field references. The expiry table is cloned as well; otherwise
        // both maps would share, and purge, a single table.
        ExpiryHashMap result = (ExpiryHashMap)super.clone();
        result.fExpiryTimes = (HashMap<K, Long>)fExpiryTimes.clone();
        result.fTimeProvider = fTimeProvider;
        return result;
    }

    @Override
    public boolean containsKey(Object key) {
        checkExpiryTime(key);
        return super.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        checkAllExpiryTimes();
        return super.containsValue(value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // Expired entries are purged when the view is taken. Entries that expire afterwards stay
        // visible through the view until the next read.
        checkAllExpiryTimes();
        return super.entrySet();
    }

    @Override
    public V get(Object key) {
        checkExpiryTime(key);
        return super.get(key);
    }

    @Override
    public boolean isEmpty() {
        checkAllExpiryTimes();
        return super.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        checkAllExpiryTimes();
        return super.keySet();
    }

    /**
     * Associates the specified value with the specified key, setting the expiry according to the supplied
     * lifetime. Values with zero lifetime are treated in the same way as non-expiring ones (i.e. they are
     * equivalent to a value added using the normal {@link #put(Object, Object)}).
     * 
     * @param key key with which the specified value is to be associated
     * @param value value to be associated with the specified key
     * @param lifetimeSecs the value's lifetime in seconds
     * @return value associated with the key prior to the operation. Returns null if there was no
     * previously associated value.  
     */
    public V put(K key, V value, long lifetimeSecs) {
        V previous = put(key, value);
        addExpiryTime(key, lifetimeSecs);
        return previous;
    }

    @Override
    public V put(K key, V value) {
        fExpiryTimes.remove(key);
        return super.put(key, value);
    }

    /**
     * Copies all of the mappings from the specified map to this map, including any expiration times.
     * 
     * @param m mappings to be stored in this map
     */
    public void putAll(final ExpiryHashMap<K, V> m) {
        for (Map.Entry<K, V> e : m.entrySet()) {
            K key = e.getKey();
            // put(key, value) sets no deadline, so the source's deadline is copied as it stands. A
            // copied entry keeps its original expiry time rather than getting a new lifetime.
            put(key, e.getValue());

            if (m.fExpiryTimes.containsKey(key)) {
                fExpiryTimes.put(key, m.fExpiryTimes.get(key));
            }
        }
    }

    @Override
    public V remove(Object key) {
        fExpiryTimes.remove(key);
        return super.remove(key);
    }

    @Override
    public int size() {
        checkAllExpiryTimes();
        return super.size();
    }

    @Override
    public Collection<V> values() {
        checkAllExpiryTimes();
        return super.values();
    }

    private void addExpiryTime(K key, long lifetimeSecs) {
        // A zero or negative lifetime adds no deadline. Example: a lifetime of 300 at time
        // 1,000,000 ms gives a deadline of 1,300,000.
        if (lifetimeSecs > 0) {
            long alarmTime = fTimeProvider.currentTimeMillis() + lifetimeSecs * 1000;
            fExpiryTimes.put(key, alarmTime);
        }
    }

    // Removes this object if it has been given an expiration time and this time has been reached
    private void checkExpiryTime(Object key) {
        if (fExpiryTimes.containsKey(key)) {
            // The comparison is strict: with a deadline of 1,300,000 the entry is still present at
            // 1,300,000 and is removed at 1,300,001.
            if (fExpiryTimes.get(key) < fTimeProvider.currentTimeMillis()) {
                remove(key);
            }
        }
    }

    // Runs through all expiring objects and removes any that have expired
    private void checkAllExpiryTimes() {
        // Iterates over a copy, because remove() changes fExpiryTimes and would break iteration
        // over its live key set.
        for (Object key : new ArrayList<>(fExpiryTimes.keySet())) {
            checkExpiryTime(key);
        }
    }
}
