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
 * Cache that uses an LRU algorithm to clear items. It uses weak references to track whether the value is still being used and
 * soft references to ensure that the value is not cleared without some viable in memory references. The cache uses locks to ensure
 * that the values in the cache are synchronized with regard to the object they represent. However locking can only ensure
 * consistency if it is used correctly. Therefore the cache will check for correct usage in certain methods using asserts.
 */
public class LRUCache<K, V> implements Cache<K,V> {

    // Dead reference queue to go along with the map of weak references
    private final ReferenceQueue<V> fDeadReferenceQueue = new ReferenceQueue<V>();   // Records those references which have been garbage collected

    // Cache structure (Ordered from head to tail):
    // 1) Hash map for key lookup
    // 2) Linked list of values in an LRU order maintained separate of the map

    // Dead reference expunging:
    // At a high level, all weak references that have been placed on the dead queue should be removed. However because every
    // cache operation requires one operation each on both data structures (the linked list and the map), consistency between them
    // should also be maintained. This issue is tackled by having each CacheReference hold its key. As a result an expunging
    // method will have access to both the key and the reference for this dead entry at the same time:
    // 1) Remove the entry from the map at the key of the dead reference
    // 2) Remove the weak reference from the linked list
    // This algorithm is safe to all the intended access patterns of the cache because:
    // 1) Any concurrent access is synchronized using a dedicated lock around all data structures, and
    // 2) Any value that is in the linked list (and hence active cache) is guaranteed not to appear on the dead queue thanks to
    // the soft reference stored in each weak reference.

    private LRUCache<K,V>.CacheReference fHead = null;    // Head of linked list for LRU algorithm
    /**
     * Tail is the least recently used node and the first to be evicted; it is null exactly when
     * fHead is null.
     */
    private LRUCache<K,V>.CacheReference fTail = null;
    /**
     * Holds every live entry, including ones evicted from the linked list, so it can grow past
     * fMaxActiveCacheSize until the GC clears their weak references.
     */
    private final Map<K,LRUCache<K,V>.CacheReference> fMap;
    private final int fMaxActiveCacheSize;             // Set upon construction
    /**
     * Counts only nodes in the linked list; addAtHead keeps it at or below fMaxActiveCacheSize.
     */
    private int fActiveCacheSize = 0;                  // Tracks number entries in the active cache (linked list of WeakReferences)

    // Map lock
    // Should the cache be accessed frequently by several threads there may be a noticeable loss in parallelism due to the fMap
    // being locked during a get operation which frees stale references.
    private final Object fLock = new Object();  // Lock used to protect fHead, fTail and fMap

    // Key locks. Used to ensure consistency for the values represented by the keys.
    private final static int NUM_KEY_LOCKS = 16;
    /**
     * Keys are striped over these locks, so distinct keys can share one lock and block each other.
     */
    private final ReentrantLock[] fKeyLocks= new ReentrantLock[NUM_KEY_LOCKS];  // Array of locks used with a key hash algorithm to protect keys in the cache

    /**
     * Constructor for the Cache with LRU thrashing algorithm
     * @param size Value must be positive
     */
    public LRUCache(final int size) {
        // Only checked when assertions are enabled.
        assert size > 0 : "Cache must contain at least one item";

        // The initial capacity covers the active size only; the map still resizes if evicted but
        // uncollected entries push it past that.
        fMap = new HashMap<K, LRUCache<K,V>.CacheReference>(size, LOAD_FACTOR);
        fMaxActiveCacheSize = size;

        for (int i = 0; i < NUM_KEY_LOCKS; i++) {
            // Every stripe lock is created up front, so getLockForKey never returns null.
            fKeyLocks[i] = new ReentrantLock();
        }
    }

    /**
     * Locks the entire cache. This can be used to ensure that other threads cannot access the cache; locks on single keys
     * are acquired using {@link LRUCache#lock}.
     */
    public void lockAllKeys() {
        // Every caller takes the locks in array order, so two threads in lockAllKeys cannot
        // deadlock against each other.
        for (ReentrantLock l: fKeyLocks) {
            l.lock();
        }
    }

    /**
     * Unlocks the entire cache
     */
    public void unlockAllKeys() {
        // Each lock was taken once by lockAllKeys on this thread; unlocking from another thread
        // throws IllegalMonitorStateException.
        for (ReentrantLock l: fKeyLocks) {
            l.unlock();
        }
    }

    /**
     * Lock the key so other calls to lock cannot execute for it
     * @param key
     * @return the CacheToken which can be used for other methods in this object
     * @see Cache#lock
     */
    @NotNull
    public CacheToken<K> lock(@NotNull final K key) {
        final ReentrantLock lock = getLockForKey(key);
        // Blocks until the stripe is free; the returned token must be closed on this same thread
        // to release it.
        lock.lock();
        return new LRUCacheToken<K>(key, lock);
    }

    private ReentrantLock getLockForKey(final K key) {
        // The remainder lies in -15..15, so Math.abs cannot overflow; e.g. hashCode -7 gives -7 %
        // 16 = -7, which selects lock 7.
        return fKeyLocks[Math.abs(key.hashCode() % NUM_KEY_LOCKS)];
    }

    /**
     * Handle for a held stripe lock; close releases the whole stripe, not just this key.
     */
    private class LRUCacheToken<X> implements CacheToken<X> {

        @NotNull
        private final ReentrantLock fKeyLock;

        @NotNull
        private final X fKey;  // Used to preserve strong reference to the key while the lock is held

        LRUCacheToken(@NotNull final X key, @NotNull final ReentrantLock keyLock) {
            fKeyLock = keyLock;
            fKey = key;
        }

        @Override
        public void close() {
            fKeyLock.unlock();
        }

        @Override
        @NotNull
        public X getKey() {
            return fKey;
        }

        @Override
        public boolean isValidKeyForCache(final Cache cache) {
            // Identity check: a token is valid only for the exact cache instance that issued it.
            return LRUCache.this == cache;
        }
    }


    /**
     * As per {@link Map#put}.
     * @param key   key with which the specified value is to be associated
     * @param value value to be associated with the specified key
     * @return value previously associated with the specified key, or null if there was no mapping for the key.
     */
    public V put(@NotNull final K key, @NotNull final V value) {
        // Checks only the stripe lock, so holding the lock for another key in the same stripe also
        // passes.
        assert getLockForKey(key).isHeldByCurrentThread() : "Lock not held for this key";
        return putImpl(key, value);
    }

    public V put(@NotNull final CacheToken<K> token, @NotNull final V value) {
        // Only checks which cache issued the token, not whether its lock is still held.
        assert token.isValidKeyForCache(LRUCache.this) : "Key was generated from a different cache";
        return putImpl(token.getKey(), value);
    }

    private V putImpl(final K key, final V value) {
        synchronized (fLock) {
            // Dead entries are purged on every operation while fLock is held, because the map and
            // the list must change together.
            expungeStaleValues();
            final CacheReference ref = new CacheReference(key, value);
            // Linked before the old mapping is cleared; if the list is full, this evicts the
            // current tail.
            ref.addAtHead();            // Add the reference in the linked list
            // Any previous reference for the key is unlinked and cleared. Its value is returned,
            // or null if it had already been collected.
            return returnValueAfterClearingRef(fMap.put(key, ref));
        }
    }


    /**
     * As per {@link Map#get}.
     * @param key which has a value associated with it
     * @return Value to which the specified key is mapped, or null if this map contains no mapping for the key
     */
    public V get(@NotNull final K key) {
        assert getLockForKey(key).isHeldByCurrentThread() : "Lock not held for this key";
        return getImpl(key);
    }

    public V get(@NotNull final CacheToken<K> token) {
        assert token.isValidKeyForCache(LRUCache.this) : "Key was generated from a different cache";
        return getImpl(token.getKey());
    }

    private V getImpl(final K key) {
        synchronized (fLock) {
            expungeStaleValues();
            // A hit moves the entry to the head, or re-links it if it had been evicted but not yet
            // collected.
            return returnValueAfterRefreshingCache(fMap.get(key));
        }
    }

    /**
     * As per {@link Map#remove}.
     * @param key which has a value associated with it
     * @return Value to which the specified key is mapped, or null if this map contains no mapping for the key
     */
    public V remove(@NotNull final K key) {
        assert getLockForKey(key).isHeldByCurrentThread() : "Lock not held for this key";
        return removeImpl(key);
    }

    public V remove(@NotNull final CacheToken<K> token) {
        assert token.isValidKeyForCache(LRUCache.this) : "Key was generated from a different cache";
        // Delegates to the asserting remove(K), so this thread must also hold the key's stripe
        // lock.
        return remove(token.getKey());
    }

    private V removeImpl(final K key) {
        synchronized (fLock) {
            expungeStaleValues();
            return returnValueAfterClearingRef(fMap.remove(key));
        }
    }

    /**
     * Remove all items in the cache
     * @return list of objects that were evicted from the cache.
     */
    public List<V> removeAll() {
        // All stripe locks are taken before fLock, the same order the single-key methods use, so
        // the two paths cannot deadlock.
        lockAllKeys();
        try {
            synchronized (fLock) {

                expungeStaleValues();

                final List<V> values = new ArrayList<V>(fMap.size());

                for (Iterator<Map.Entry<K, LRUCache<K,V>.CacheReference>> iterator = fMap.entrySet().iterator(); iterator.hasNext(); ) {
                    final Map.Entry<K, LRUCache<K,V>.CacheReference> entry = iterator.next();
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // the map.
                    iterator.remove();  // Remove while iterating
                    // An entry whose value was collected after the expunge adds null to the list.
                    values.add(returnValueAfterClearingRef(entry.getValue()));
                }

                return values;
            }
        } finally {
            unlockAllKeys();
        }
    }

    /**
     * As per {@link Map#clear}.
     */
    public void clear() {
        lockAllKeys();
        try {
            synchronized (fLock) {
                expungeStaleValues();
                // References are cleared but not unlinked one by one; the list is discarded
                // wholesale just below.
                for (final CacheReference ref : fMap.values()) {
                    ref.clear();
                }

                fMap.clear();
                fHead = null;
                fTail = null;
                fActiveCacheSize = 0;
            }
        } finally {
            unlockAllKeys();
        }
    }

    /**
     * As per {@link Map#size}
     * @return number of values in the cache
     */
    public int size() {
        synchronized (fLock) {
            // Expunged first so that entries already on the dead queue are not counted.
            expungeStaleValues();
            return fMap.size();
        }
    }

    private V returnValueAfterClearingRef(final CacheReference ref) {
        if (ref == null) {
            return null;
        }

        // Read before clear, which makes get() return null.
        final V value = ref.get();
        ref.remove();   // Removes the element from the linked list
        ref.clear();    // Clears both the weak and the soft reference
        return value;
    }

    private V returnValueAfterRefreshingCache(final CacheReference ref) {
        if (ref == null) {
            return null;
        }

        V value = ref.getAndRefresh();  // Retrieves the referent and restores the soft reference if it was released

        if (value == null) {
            return null;    // The value has been garbage collected
        } else {
            // At this point the value retrieved survived the gc - ensure that the weak reference is not placed on the dead queue by
            // adding to the linked list. If not already on the linked list, it means that it has been evicted from the active
            // cache, so re-add it.
            if (ref.isInActiveCache()) {
                ref.moveToHead();
            } else {
                ref.addAtHead(); // Once again keep this reference alive in the linked list
            }
            return value;
        }
    }

    // Clears all references that have been put on the dead queue and therefore should not be used any more
    // Note: In order to do this:
    //  1) You need the lock
    //  2) You need the reference on the dead queue to remove the mapping from the map at the position of the key which was
    //  associated with that value.
    //  3) You need to remove the reference from the linked list data structure (done by remove method)
    private void expungeStaleValues() {
        try {
            CacheReference ref = null;
            while ((ref = CacheReference.class.cast(fDeadReferenceQueue.poll())) != null) {  // Cast will throw if incorrect class found
                // The map may already hold a newer reference for this key from a later put.
                final CacheReference claimedReference = fMap.remove(ref.getKey()); // Remove mapping from the map
                if (claimedReference != null) {
                    final V claimedValue = claimedReference.get();
                    if (claimedValue != null) {
                        // The map holds a live value for this key (a newer reference replaced the dead one) - put it
                        // back in and continue.
                        fMap.put(ref.getKey(), claimedReference);
                        continue;
                    }
                }

                // The mapping was missing or its value has been collected, so make sure the dead reference is removed
                // from the linked list
                ref.remove();
            }
        } catch (ClassCastException e) {
            // Programming error - no types other than CacheReference can be put in the dead queue. In production we can ignore
            // the error; in development we want to fail fast if this ever happens.
            assert false: "Caught ClassCastException - incorrect object on dead reference queue";
        }
    }

    // Internal class used to represent CacheReferences combining everything in one class (weak reference handling, doubled linked list)
    private final class CacheReference extends WeakReference<V> {

        @NotNull
        private final K fKey;   // Key value to which the reference maps
        @NotNull
        private SoftReference<V> fSoftReference;  // Keeps the referent reachable while this reference is in the active cache

        private LRUCache<K,V>.CacheReference fPrevious = null;
        private LRUCache<K,V>.CacheReference fNext = null;
        private boolean fInActiveCache = false;           // Flag to mark whether this element is in the linked list for the cache (active) or should not be included in it (i.e. it is a stale entry) - if false then make sure that fNext and fPrevious == null as they may not be accurate

        CacheReference(@NotNull final K key, @NotNull final V value) {
            // Registered with the dead queue, so the GC enqueues this reference once its weak
            // referent is cleared.
            super(value, fDeadReferenceQueue);
            fKey = key;
            // While this soft reference is set, the value is not weakly reachable, so the weak
            // reference stays uncleared.
            fSoftReference = new SoftReference<V>(value);
        }

        @NotNull
        K getKey() {
            return fKey;
        }

        // For garbage collection management
        void releaseSoftReference() {
            fSoftReference.clear();    // The weak reference is left intact.
        }

        /**
         * Returns this Reference object's referent. If this Reference object has been cleared, either by the program or by the
         * garbage collector, then this method returns <code>null</code>. Restores the soft reference if it has been released.
         *
         * @return The object to which this reference refers, or <code>null</code> if this reference object has been cleared
         * @see WeakReference#get()
         */
        public V getAndRefresh() {
            final V value = get();  // Weak referent
            // Only a released soft reference is replaced, so an active entry keeps its current
            // one.
            if (value != null && fSoftReference.get() == null) {
                fSoftReference = new SoftReference<V>(value);
                // The caller updates the position in the linked list
            }
            return value;
        }

        // Linked list methods

        /**
         * Should only be called if this instance is currently not in the active cache and is not part of the linked list for the
         * cache. Will add this instance at the front of the linked list and size of the active cache will be maintained/increased
         *
         * If the active cache is full, the tail is detached and its soft reference released, so that its value can be garbage
         * collected once it is no longer strongly referenced elsewhere.
         */
        public void addAtHead() {   // Synchronized access guaranteed by external methods
            assert fInActiveCache == false : "Cannot add a cache object if it is already in the cache";

            // Empty list: this node becomes both head and tail, with null links.
            if (fHead == null) {
                // Assert is safe inside this if block because of the synchronization on the cache as a whole
                assert fActiveCacheSize == 0 : "If head is null there can't be anything in the cache";
                fInActiveCache = true;  // Note that insert before wont be called
                fTail = CacheReference.this;
            } else {
                // Instead of manipulating fields directly use the following lines - minor performance loss, but simplifies things
                insertBefore(fHead);
            }

            fHead = CacheReference.this;

            // Update active cache size and evict the tail if too many cached values
            if (fActiveCacheSize >= fMaxActiveCacheSize) {
                // Example with max 2: list A,B plus C gives C,A,B. B is then detached, A becomes
                // the tail and the size stays 2.
                fTail.releaseSoftReference();
                // detach returns the old previous node, which becomes the new tail.
                fTail = fTail.detach();         // Remove the tail so that the value is only held via the weak reference
            } else {
                fActiveCacheSize++;
            }
        }

        /**
         * Should only be called if this instance is currently in the active cache and is part of the linked list for the
         * cache. Will add this instance at the front of the linked list and size of the cache will not be maintained.
         */
        public void moveToHead() {
            assert fInActiveCache == true : "Cannot move a cache object if isn't in the cache";

            // equals is reference identity here, since WeakReference does not override it.
            if (equals(fHead)) {
                return; // Item already at front - no reshuffling necessary
            }

            if (equals(fTail)) {
                // This node is not the head, so fPrevious is non-null and becomes the new tail.
                fTail = fPrevious;  // Remove it as tail (will detach next)
            }

            detach();  // Unlink from the current position

            // The head must still be in the active cache, which insertBefore asserts.
            insertBefore(fHead);
            fHead = CacheReference.this;
        }

        /**
         * Removes a cache object safely. Handles any cases where this entry is the head or tail
         */
        public void remove() {
            // Evicted nodes are already unlinked, so removing them leaves the list and the size
            // alone.
            if (fInActiveCache) {   // If it wasn't in the active cache - no need to update remaining data
                if (equals(fHead)) {
                    fHead = fNext;
                }

                if (equals(fTail)) {
                    fTail = fPrevious;
                }

                // Detach and decrement cache size (this is only entered if the reference is in the active cache)
                detach();
                fActiveCacheSize--;
            }
        }

        // Private helper methods (should not be called internally anywhere except in active cache):
        // * Detach only removes this object from the linked list and does not affect the size of the active cache - this is
        // because moving an element in the active cache has no impact on the size of the active cache
        // * InsertBefore does not affect the size of the active cache either - whether or not the cache in its entirety should grow
        // is a decision that is completely made by the external call

        /**
         * Detaches an item from the linked list and maintains the integrity of the remainder of the
         * linked list. Should only ever be called if the object is currently in the active cache.
         * @return the previous element of the linked list
         */
        private LRUCache<K,V>.CacheReference detach() {
            // Head and tail are not touched here; callers update them before or after detaching.
            final LRUCache<K,V>.CacheReference previous = fPrevious;

            if (fPrevious != null) {
                fPrevious.fNext = fNext;
            }

            if (fNext != null) {
                fNext.fPrevious = fPrevious;
            }

            fPrevious = null;   // Ensure fields are reset so it no longer remains in the cache while the soft reference is left intact
            fNext = null;
            fInActiveCache = false;

            return previous;
        }

        /**
         * Inserts this item directly before toInsert in the linked list.
         */
        private void insertBefore(@NotNull final LRUCache<K,V>.CacheReference toInsert) {

            assert !fInActiveCache : "Can only insert if not already in the active cache";
            assert toInsert.fInActiveCache: "Can only insert before an active cache instance";

            // fHead is not updated here; callers that insert before the head set it themselves.
            fNext = toInsert;
            fPrevious = toInsert.fPrevious;
            fNext.fPrevious = CacheReference.this;

            if (fPrevious != null) {
                fPrevious.fNext = CacheReference.this;
            }

            fInActiveCache = true;
        }

        public boolean isInActiveCache() {
            return fInActiveCache;
        }

        /**
         * This method clears both the weak referent and the soft reference.
         * @see WeakReference#clear()
         */
        @Override
        public void clear() {
            // Clears the soft reference too, so this cache no longer holds the value.
            super.clear();
            fSoftReference.clear();
        }
    }

    private static final float LOAD_FACTOR = 0.75f; // Same as HashMap
}
