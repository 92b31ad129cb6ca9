package com.mathworks.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the host's small cache (com.mathworks.util.Cache): values made by a Loader on first
 * request and kept for the most recently used keys, at most the given number of them.
 */
public class Cache<K, V> {
    public interface Loader<K, V> {
        V load(K key) throws IOException;
    }

    private final Loader<K, V> fLoader;
    private final Map<K, V> fValues;

    public Cache(Loader<K, V> loader, final int size) {
        fLoader = loader;
        fValues = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > size;
            }
        };
    }

    public synchronized V get(K key) throws IOException {
        V value = fValues.get(key);
        if (value == null && !fValues.containsKey(key)) {
            value = fLoader.load(key);
            fValues.put(key, value);
        }
        return value;
    }
}
