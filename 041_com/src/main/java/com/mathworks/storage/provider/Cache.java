package com.mathworks.storage.provider;

/**
 * Defines how to read, write and remove values from a cache for storage URIs.
 * general purpose cache that buffers values associated with URIs.
 * Cached values shall not directly represent the value of the resource.
 * Rather, cached values may be a lock, stream, or some other metadata
 *     that is associated with accessing or caching the resource.
 * Accessing cached values is performed in a thread safe manner.
 *
 * @param <T> the type of the cached value.
 */
public interface Cache<T>
{
    /**
     * Gets the cached value for {@code uri}.
     * Cached values shall not be altered by the return of this method.
     * That is, get() shall behave indempotently.
     *
     * @param uri The location of resource whose value is being requested.
     * @return The cached value for uri or null if one can't be found.
     * @throws CacheException if cache is in an internally inconsistent state.
     */
    public T get(StorageURI uri) throws CacheException;

    /**
     * Stores value in the cache associated with {@code uri}.
     * If value is not null, then get(uri) immediately after a put(uri, value)
     * shall return value.
     *
     * @param uri The location of resource whose value is being cached.
     * @param value that is associated with uri.
     *
     * @throws CacheException if storing value would cause the cache to become
     * in an internally inconsistent state.
     */
    public void put(StorageURI uri, T value) throws CacheException;

    /**
     * Defines a predicate on a cached value.
     *
     * @param <T> the type of the cached value.
     */
    public static interface Predicate<T>
    {
        /**
         * Evaluates predicate on value.
         *
         * @param value to be evaluated.
         * @return The truth of deciding the predicate on value.
         */
        public boolean test(T value);
    }

    /**
     * Conditionally discard cached value for uri if predicate is true on given value.
     * In the event of multiple threads calling this method in parallel,
     * all threads get a consistent view of cached value at the time
     * predicate is applied, with exactly one thread succeeding in discarding this cached value.

     * @param uri whose optional value is being evaluated and clearing of a value is being requested.
     * @param predicate that is tested on cached value discarding the value iff the predicate is true.
     */
    void removeIf(StorageURI uri, Predicate<T> predicate);

    /**
     * Unconditionally discard any value associated for uri.
     *
     * @param uri whose optional value is being evaluated and clearing of a value is being requested.
     */
    void remove(StorageURI uri);

    /**
     * Clears all cached values in the cache.
     */
    void clear();
}
