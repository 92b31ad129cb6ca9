/*
 * Keeps cached values in a concurrent hash map keyed by StorageURI and logs hits, stores and
 * removals at FINE level. removeIf removes an entry only if it still holds the tested value, and
 * retries when another thread changes it.
 */
package com.mathworks.storage.provider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Thread safe implementation using {@code java.util.ConcurrentHashMap} as backing data structure.
 *
 * @param <V> must extend {@code java.lang.Object}
 */
public final class ConcurrentHashMapCacheImpl<V> implements Cache<V>
{
    private final ConcurrentMap<StorageURI, V> fCachedValues = new ConcurrentHashMap<>();

    @Override
    public V get(StorageURI uri)
    {
        V value = fCachedValues.get(uri);
        if (value != null)
        {
            PackageLogger.LOGGER.fine("Using cached " + value.getClass().getName() + " for " + uri);
        }
        return value;
    }

    @Override
    public void put(StorageURI uri, V value)
    {
        // value.getClass() runs before the store, so a null value throws NullPointerException and
        // nothing is cached.
        PackageLogger.LOGGER.fine("Caching " + value.getClass().getName() + " for " + uri);
        fCachedValues.put(uri, value);
    }

    @Override
    public void removeIf(StorageURI uri, Cache.Predicate<V> predicate)
    {
        boolean shouldRemove;
        boolean removed = false;
        // Each pass reads the entry again and removes it only if it still holds the tested value.
        // If another thread swapped the value in between, the loop tests the new one, and it stops
        // once the entry is gone or the predicate is false.
        do
        {
            V value = get(uri);
            shouldRemove = value != null && predicate.test(value);
            if (shouldRemove)
            {
                removed = fCachedValues.remove(uri, value);
                if (removed)
                {
                    PackageLogger.LOGGER.fine("Removed " + uri + " from cache because predicate was true");
                }
            }
        }
        while (shouldRemove && !removed);
    }

    @Override
    public void remove(StorageURI uri)
    {
        PackageLogger.LOGGER.fine("Clearing cached value for " + uri);
        fCachedValues.remove(uri);
    }

    @Override
    public void clear()
    {
        PackageLogger.LOGGER.fine("Clearing all values from cache.");
        fCachedValues.clear();
    }
}
