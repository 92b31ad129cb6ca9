package com.mathworks.storage.provider;

/**
 * A cache that does not store or retrieve anything.
 * Can be used as a place holder object when a cache object is
 * requested, but no cacheing is desired.
 * This cache is immutable and so is thread safe.
 *
 * @param <V> must extend {@code java.lang.Object}
 */
public final class NullCache<V> implements Cache<V>
{
    @Override
    public V get(StorageURI uri)
    {
        // Every lookup misses, so callers always fall through to the provider. put, remove,
        // removeIf and clear do nothing, and the predicate is never tested.
        return null;
    }

    @Override
    public void put(StorageURI uri, V value)
    {
    }

    @Override
    public void remove(StorageURI uri)
    {
    }

    @Override
    public void removeIf(StorageURI uri, Cache.Predicate<V> predicate)
    {
    }

    @Override
    public void clear()
    {
    }
}
