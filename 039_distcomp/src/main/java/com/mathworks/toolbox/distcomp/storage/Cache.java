package com.mathworks.toolbox.distcomp.storage;

import java.util.List;

/**
 * Cache of objects associated with unique keys.
 *
 * All methods must be used after calling lock() and before unlocking,
 * using code like:
 *
 * ========
 * cache.lock();
 * try
 * {
 *     cache.method();
 * }
 * finally
 * {
 *     cache.unlock();
 * }
 * ========
 *
 * as read/write/lock/unlock operations are not synchronized internally,
 * and multiple get/put/remove operations must be performed sequentially
 * without interruption.
 */
public interface Cache<K, V> {
    /**
     * Lock cache for multiple successive get/put/do calls to be
     * performed without interruption.
     */
    public void lock();

    /**
     * Check lock exists and unlock it.
     */
    public void unlock();

    /**
     * Insert or update data in the cache.
     */
    public V put(K key, V value);

    /**
     * Return data from cache.
     * @return object data or null
     */
    public V get(K key);

    /**
     * Remove data from cache.
     * @return object that was removed
     */
    public V remove(K key);

    /**
     * Remove all elements from cache.
     */
    public void clear();

    /**
     * Return number of elements in the cache.
     */
    public int size();

    /**
     * Remove all elements from the cache, returning them.
     */
    public List<V> removeAll();
}
