package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.storage.Cache;
import com.mathworks.toolbox.distcomp.mjs.storage.LRUCache;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * An LRU Cache for some salted Erasables to be cached.
 */
final class DigestCache
{
    /**
     * Passed to LRUCache as its capacity.
     */
    private static final int MAX_CACHE_SIZE = 10000;

    private final LRUCache<String, Erasable> fCache = new LRUCache<>(MAX_CACHE_SIZE);

    /**
     * Adds an erasable into the cache.
     *
     * @param message to be combined with the salt to produce the cache key.
     * @param salt to be combined with the message to produce the cache key.
     * @param erasable to be added.
     */
    void add(byte[] message, byte[] salt, Erasable erasable)
    {
        String key = createKey(message, salt);

        try(Cache.CacheToken token = fCache.lock(key))
        {
            fCache.put(token, erasable);
        }
    }

    /**
     * Retrieve an entry from the cache with the given message and salt.
     *
     * @param message to be combined with the salt to produce the cache lookup key.
     * @param salt to be combined with the message to produce the cache lookup key.
     * @return an `Erasable` if present in the cache. Null if not.
     */
    Erasable get(byte[] message, byte[] salt)
    {
        String key = createKey(message, salt);

        try(Cache.CacheToken token = fCache.lock(key))
        {
            return fCache.get(token);
        }
    }

    /**
     * The key is Base64 of the message bytes followed by the salt bytes, e.g. message {1,2} and
     * salt {3} give "AQID". Both arrays must be non-null; a null salt throws NullPointerException
     * here.
     */
    private static String createKey(byte[] message, byte[] salt)
    {
        ByteArrayOutputStream completeBytes = new ByteArrayOutputStream();
        completeBytes.write(message, 0, message.length);
        completeBytes.write(salt, 0, salt.length);

        return Base64.getEncoder().encodeToString(completeBytes.toByteArray());
    }
}
