package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * An interface for storage implementations to support by providing a measure of
 * their current cache size.
 */
public interface StorageCache
{
    /**
     * @return The number of work units currently in the cache.
     */
    public int getCacheSize();
}
