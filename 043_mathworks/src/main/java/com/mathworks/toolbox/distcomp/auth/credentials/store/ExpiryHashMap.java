package com.mathworks.toolbox.distcomp.auth.credentials.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A modified HashMap that allows temporary keys and values to be stored.
 */
class ExpiryHashMap<K,V> extends HashMap<K,V> {
    
    /**
     * Absolute expiry times in milliseconds. Keys without an entry here never expire.
     */
    private HashMap<K, Long> fExpiryTimes = new HashMap<K, Long>();

    @Override
    public void clear() {
        super.clear();
        fExpiryTimes.clear();
    }
    
    @Override
    public Object clone() {
        @SuppressWarnings("unchecked")
        final ExpiryHashMap<K,V> clone = (ExpiryHashMap<K,V>)super.clone();
        // Copied so that the clone's expiries do not share the original's map.
        clone.fExpiryTimes = (HashMap<K,Long>)fExpiryTimes.clone();
        return clone;
    }

    @Override
    public boolean containsKey(final Object key) {
        // Expiry is checked lazily: entries are only removed when one of these overridden methods
        // runs.
        checkExpiryTime(key);
        return super.containsKey(key);
    }

    @Override
    public boolean containsValue(final Object value) {
        checkAllExpiryTimes();
        return super.containsValue(value);
    }
    
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        checkAllExpiryTimes();
        return super.entrySet();
    }

    @Override
    public V get(final Object key) {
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
     * Associates the given value with the given key. The value can be accessed from the HashMap
     * for {@code lifetimeSecs} seconds after this method is called. If {@code lifetimeSecs} is
     * zero or negative, no expiry time is added.
     */
    public V put(final K key, final V value, final long lifetimeSecs) {
        final V previous = put(key, value);
        addExpiryTime(key, lifetimeSecs);
        return previous;
    }

    @Override
    public V put(final K key, final V value) {
        fExpiryTimes.remove(key);
        return super.put(key, value);
    }
    
    public void putAll(final ExpiryHashMap<K, V> m){
        for (final K key : m.keySet()){
            final Long expiryTime = m.fExpiryTimes.get(key);
            put(key, m.get(key));
            if (expiryTime != null) {
                fExpiryTimes.put(key, expiryTime);
            }
        }
    }
    
    @Override
    public V remove(final Object key) {
        // Clearing the expiry time keeps a later plain put of this key from inheriting it.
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

    /**
     * Adds a key/expire time pair to the map, if needed.
     */
    private void addExpiryTime(final K key, final long lifetimeSecs) {
        if (lifetimeSecs > 0) {
            final long expiryTime =
                    System.currentTimeMillis() + lifetimeSecs * 1000;
            fExpiryTimes.put(key, expiryTime);
        }
    }
    
    /**
     * Checks the expiry time associated with a key, and removes the given key
     * from the map if it is expired.
     */
    private void checkExpiryTime(final Object key) {
        if (fExpiryTimes.containsKey(key)) {
            // Strictly earlier than now, so an entry is still valid at its exact expiry
            // millisecond.
            if (fExpiryTimes.get(key) < System.currentTimeMillis()) {
                // Uses the overridden remove so both maps drop the key.
                remove(key);
            }
        }
    }

    /**
     * Iterates over all keys in the map, checking whether each key is expired.
     */
    private void checkAllExpiryTimes() {
        // Iterate over a copy, since expired keys are removed from fExpiryTimes.
        for (final K key : new ArrayList<K>(fExpiryTimes.keySet())) {
            checkExpiryTime(key);
        }
    }
}
