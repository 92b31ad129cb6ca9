package com.mathworks.toolbox.distcomp.mjs.storage;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * A weakly reference based Least Recently Used cache of keys to values.
 * 
 * Uses a java.lang.ref.ReferenceQueue with WeakReference objects to remove a key
 * from the Map when a reference to the corresponding value is no longer held.
 * Maintains a doubly linked list of references so that we can keep a fixed number of
 * "active" references to the values. When a value is gotten from the cache, we move
 * the corresponding reference to the head of the linked list, assuming it is not
 * already there, so that it is the most recently used. If a key is gotten from the
 * cache but the value has expired then nothing is added to the linked list.
 * 
 * The weak references to the values also keep SoftReference objects internally.
 * These SoftReference objects hold on to the value for as long as there is enough
 * memory in the JVM to do so. Since the WeakReferences in the 'active' list
 * also maintain SoftReferences, this allows us to support "activeCacheSize" values plus
 * N (where N is the number of remaining references in the JVM that are SoftReache-able)
 * in the cache.
 */
public class LRUCache<K,V> implements Cache<K,V>{
    /**
     * HashMap load factor; with the initial capacity set to maxActiveCacheSize, the map resizes
     * once it holds more than 0.75 times its current capacity.
     */
    private static final float LOAD_FACTOR = 0.75f;

    /**
     * Each CacheReference is registered here, so the JVM enqueues it after its value becomes
     * weakly reachable. expungeStaleValues drains it.
     */
    private final ReferenceQueue<V> fDeadReferenceQueue = new ReferenceQueue<V>();

    private final Map<K,CacheReference> fMap;

    private CacheReference fHead = null;
    private CacheReference fTail = null;
    private final int fMaxActiveCacheSize;
    private int fActiveCacheSize = 0;
    /**
     * Keys share locks by hash, so two different keys can contend for the same lock. For example,
     * hash codes 3 and 19 both map to stripe 3.
     */
    private static final int NUM_KEY_LOCKS = 16;
    // a series of locks that map to this key to enable setting the value atomically
    private final ReentrantLock[] fKeyLocks = new ReentrantLock[NUM_KEY_LOCKS];

    /**
     * Guards fMap and the active linked list. Callers take a key lock first and then this monitor.
     * removeAll and clear follow the same order.
     */
    private final Object fLock = new Object();

    /**
     * Constructor
     */
    public LRUCache(final int maxActiveCacheSize) {
        assert maxActiveCacheSize > 0 : "Cache must contain at least one item";
        this.fMap = new HashMap<K,CacheReference>(maxActiveCacheSize, LOAD_FACTOR);
        this.fMaxActiveCacheSize = maxActiveCacheSize;
        for (int i = 0; i < NUM_KEY_LOCKS; i++) {
            this.fKeyLocks[i] = new ReentrantLock();
        }
    }

    @Override
    public void lockAllKeys() {
        // Locks are always taken in array order, so two threads locking all keys cannot deadlock
        // each other. ReentrantLock lets a thread that already holds one stripe still call this.
        for (final ReentrantLock lock : this.fKeyLocks) {
            lock.lock();
        }
    }

    @Override
    public void unlockAllKeys() {
        for (final ReentrantLock lock : this.fKeyLocks) {
            lock.unlock();
        }
    }

    @Override
    @NotNull
    public CacheToken<K> lock(@NotNull final K key) {
        final ReentrantLock keyLock = getLockForKey(key);
        keyLock.lock();
        // The stripe stays locked until the token is closed.
        return new LRUCacheToken<K>(key, keyLock);
    }

    private ReentrantLock getLockForKey(final K key) {
        // The remainder lies in -15..15, so a hash of -17 gives -1, which becomes stripe 1.
        return this.fKeyLocks[Math.abs(key.hashCode() % NUM_KEY_LOCKS)]; // no possibility of Integer.MIN_VALUE
    }

    private class LRUCacheToken<X> implements CacheToken<X> {

        @NotNull
        private final ReentrantLock fKeyLock;
        @NotNull
        private final X fKey;

        LRUCacheToken(@NotNull final X key, @NotNull final ReentrantLock lock) {
            this.fKeyLock = lock;
            this.fKey = key;
        }

        @Override
        public void close() {
            this.fKeyLock.unlock();
        }

        @Override
        @NotNull
        public X getKey() {
            return this.fKey;
        }

        @Override
        public boolean isValidKeyForCache(final Cache otherCache) {
            // Identity comparison, so a token from another LRUCache instance is rejected.
            return LRUCache.this == otherCache;
        }
    }

    @Override
    @SuppressWarnings("AssertWithSideEffects")
    public V put(@NotNull final K key, @NotNull final V value) {
        // The lock check only runs when assertions are enabled.
        assert getLockForKey(key).isHeldByCurrentThread() : "Lock not held for this key";
        return putImpl(key, value);
    }

    @Override
    public V put(@NotNull final CacheToken<K> token, @NotNull final V value) {
        assert token.isValidKeyForCache(this) : "Key was generated from a different cache";
        return putImpl(token.getKey(), value);
    }

    private V putImpl(final K key, final V value) {
        synchronized (this.fLock) {
            expungeStaleValues();
            // A fresh reference replaces any previous one for the key. If the active list is full,
            // adding it at the head evicts the current tail.
            final CacheReference doubleRef = new CacheReference(key, value);
            doubleRef.addAtHead();
            // The replaced reference is unlinked and cleared. Its value is returned, or null if
            // there was none or it was already collected.
            return returnValueAfterClearingRef(this.fMap.put(key, doubleRef));
        }
    }

    @Override
    @SuppressWarnings("AssertWithSideEffects")
    public V get(@NotNull final K key) {
        assert getLockForKey(key).isHeldByCurrentThread() : "Lock not held for this key";
        return getImpl(key);
    }

    @Override
    public V get(@NotNull final CacheToken<K> token) {
        assert token.isValidKeyForCache(this) : "Key was generated from a different cache";
        return getImpl(token.getKey());
    }

    private V getImpl(final K key) {
        synchronized (this.fLock) {
            expungeStaleValues();
            return returnValueAfterRefreshingCache(this.fMap.get(key));
        }
    }

    @Override
    public V remove(@NotNull final K key) {
        assert getLockForKey(key).isHeldByCurrentThread() : "Lock not held for this key";
        return removeImpl(key);
    }

    @Override
    public V remove(@NotNull final CacheToken<K> token) {
        assert token.isValidKeyForCache(this) : "Key was generated from a different cache";
        // This goes through remove(key), whose assert passes because an open token holds the same
        // stripe lock.
        return remove(token.getKey());
    }

    private V removeImpl(final K key) {
        synchronized (this.fLock) {
            expungeStaleValues();
            return returnValueAfterClearingRef(this.fMap.remove(key));
        }
    }

    @Override
    public List<V> removeAll() {
        lockAllKeys();
        try {
            synchronized (this.fLock) {
                expungeStaleValues();
                final List<V> resultList = new ArrayList<V>(this.fMap.size());
                for (final Iterator<Map.Entry<K, CacheReference>> iterator = this.fMap.entrySet().iterator(); iterator.hasNext(); ) {
                    final Map.Entry<K, CacheReference> entry = iterator.next();
                    // remove it before adding to the result list
                    iterator.remove();
                    // The value can be null if it was collected before the reference reached the
                    // queue.
                    resultList.add(returnValueAfterClearingRef(entry.getValue()));
                }
                return (ArrayList<V>) resultList;
            }
        } finally {
            unlockAllKeys();
        }
    }

    @Override
    public void clear() {
        lockAllKeys();
        try {
            synchronized (this.fLock) {
                expungeStaleValues();
                // clear all CacheReference references before clearing map
                for (final CacheReference ref : this.fMap.values()) {
                    ref.clear();
                }
                this.fMap.clear();
                // The whole active list is dropped at once instead of being unlinked node by node.
                this.fHead = null;
                this.fTail = null;
                this.fActiveCacheSize = 0;
            }
        } finally {
            unlockAllKeys();
        }
    }

    /**
     * Get the number of elements in the cache
     */
    @Override
    public int size() {
        synchronized (this.fLock) {
            expungeStaleValues();
            return this.fMap.size();
        }
    }

    // --------------------------------------------------------------------------------------
    // Utility methods
    // --------------------------------------------------------------------------------------

    private V returnValueAfterClearingRef(final CacheReference doubleRef) {
        if (doubleRef == null) {
            return null;
        }
        // Read the value before clearing, because clear makes get return null.
        final V val = doubleRef.get();
        // If the entry was not in the active list, this is a no-op and the active count is
        // unchanged.
        doubleRef.remove();
        doubleRef.clear();
        return val;
    }

    private V returnValueAfterRefreshingCache(final CacheReference doubleRef) {
        if (doubleRef == null) {
            return null;
        }
        // null if the value has already been collected
        final V val = doubleRef.getAndRefresh();
        if (val == null) {
            return null;
        }

        // An entry that was evicted from the active list is still in the map through its weak
        // reference. Re-adding it may in turn evict the current tail.
        if (doubleRef.isInActiveCache()) {
            doubleRef.moveToHead();
        } else {
            doubleRef.addAtHead();
        }
        return val;
    }

    /**
     * Check the dead reference queue for references that are no longer reachable
     * and remove them from the map so we do not end up with huge numbers of dead
     * entries causing lots of collisions when adding a new entry.
     * <p/>
     * This is called from most operations on the cache, which should be
     * reasonably often.
     */
    private void expungeStaleValues() {
        try {
            CacheReference doubleRef;
            // poll does not block. Only CacheReference objects are registered with this queue.
            while ((doubleRef = CacheReference.class.cast(this.fDeadReferenceQueue.poll())) != null) {
                this.fMap.remove(doubleRef.getKey());
                doubleRef.remove();
            }
        } catch (final ClassCastException e) {
            assert false : "Caught ClassCastException - incorrect object on dead reference queue";
        }
    }

    //
    // --------------------------------------------------------------------------------------
    //

    /**
     * Object for holding references to the value.
     * <p/>
     * Contains a weak reference to the value for when we are above the maximum active cache
     * size (as set by the constructor). The weak reference ensures that values will be removed
     * from the cache (asyncronously) when they are invalid.
     * <p/>
     * Contains a SoftReference to the value for when we are below the maximum active cache size.
     * The soft reference ensures that we will have a certain number of values stored based on
     * the size of the JVM.
     * <p/>
     * The CacheReference objects also make up a doubly linked list allowing fast adding, removing and
     * moving of values for the actual cache itself.
     */
    private final class CacheReference extends WeakReference<V> {

        @NotNull
        private final K fKey;
        @NotNull
        private SoftReference<V> fSoftReference;

        private CacheReference fPrevious = null;
        private CacheReference fNext = null;
        private boolean fInActiveCache = false;

        /**
         * Super registers this reference with fDeadReferenceQueue, so that the entry can be
         * removed once the value is no longer reachable
         */
        CacheReference(@NotNull final K key, @NotNull final V value) {
            super(value, LRUCache.this.fDeadReferenceQueue);
            this.fKey = key;
            this.fSoftReference = new SoftReference<V>(value);
        }

        @NotNull
        K getKey() {
            return this.fKey;
        }

        void releaseSoftReference() {
            this.fSoftReference.clear();
        }

        public V getAndRefresh() {
            final V value = get();
            // The soft reference is cleared when the entry leaves the active list, or by the GC
            // under memory pressure.
            if (value != null && this.fSoftReference.get() == null) {
                this.fSoftReference = new SoftReference<V>(value);
            }
            return value;
        }

        //
        // Methods to set pointers within the active cache
        //

        public void addAtHead() {
            assert !this.fInActiveCache : "Cannot add a cache object if it is already in the cache";

            if (LRUCache.this.fHead == null) {
                // this is the first element in cache;
                assert LRUCache.this.fActiveCacheSize == 0 : "If head is null there can't be anything in the cache";
                this.fInActiveCache = true;
                LRUCache.this.fTail = this;
            } else {
                insertBefore(LRUCache.this.fHead);
            }

            LRUCache.this.fHead = this;

            // if the active list is full, drop the tail from it and release its soft reference
            if (LRUCache.this.fActiveCacheSize >= LRUCache.this.fMaxActiveCacheSize) {
                LRUCache.this.fTail.releaseSoftReference(); // rid the soft
                // detach returns the old tail's predecessor, which becomes the new tail.
                LRUCache.this.fTail = LRUCache.this.fTail.detach();
            } else {
                ++LRUCache.this.fActiveCacheSize;
            }
        }

        public void moveToHead() {
            assert this.fInActiveCache : "Cannot move a cache object if isn't in the cache";

            // Reference does not override equals, so this is an identity check.
            if (equals(LRUCache.this.fHead)) {
                return; // shortcut if already at head
            }

            // Tail is moved before detaching, while fPrevious is still set.
            if (equals(LRUCache.this.fTail)) {
                LRUCache.this.fTail = this.fPrevious;
            }

            detach();
            insertBefore(LRUCache.this.fHead);
            LRUCache.this.fHead = this;
        }

        public void remove() {
            // Entries outside the active list have no links and were never counted.
            if (!this.fInActiveCache) {
                return;
            }

            if (equals(LRUCache.this.fHead)) {
                LRUCache.this.fHead = this.fNext;
            }

            if (equals(LRUCache.this.fTail)) {
                LRUCache.this.fTail = this.fPrevious;
            }

            detach();
            --LRUCache.this.fActiveCacheSize;
        }

        //
        // Local methods to detach from the cache and insert into the cache
        //

        private CacheReference detach() {
            // Returned so addAtHead can make it the new tail.
            final CacheReference ret = this.fPrevious;

            if (this.fPrevious != null) {
                this.fPrevious.fNext = this.fNext;
            }

            if (this.fNext != null) {
                this.fNext.fPrevious = this.fPrevious;
            }

            this.fPrevious = null;
            this.fNext = null;
            this.fInActiveCache = false;
            return ret;
        }

        private void insertBefore(@NotNull final CacheReference next) {
            assert !this.fInActiveCache : "Can only insert if not already in the active cache";
            assert next.fInActiveCache : "Can only insert before an active cache instance";

            this.fNext = next;
            this.fPrevious = next.fPrevious;

            // When fPrevious is null this node becomes the first in the list, and the caller must
            // set fHead.
            this.fNext.fPrevious = this;
            if (this.fPrevious != null) {
                this.fPrevious.fNext = this;
            }

            this.fInActiveCache = true;
        }

        public boolean isInActiveCache() {
            return this.fInActiveCache;
        }

        @Override
        public void clear() {
            // Clearing both references means no value is held and the reference is not enqueued.
            super.clear();
            this.fSoftReference.clear();
        }
    }
}
