package com.mathworks.toolbox.distcomp.storage;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A simple, thread-safe cache that lazily releases cached values using soft
 * references and requires locking for accesses.
 * <p>
 * It is important to note that this Cache gives the option of locking and
 * unlocking the cache outside of the main {@link Cache#put(Object, Object)},
 * {@link Cache#get(Object)}, {@link Cache#remove(Object)}, {@link Cache#clear()},
 * and {@link Cache#size()} methods. In fact, these methods will throw
 * {@link IllegalMonitorStateException}s if attempts are made to call them without
 * the current thread owning the lock on this cache.
 * <p>
 * Having the option of locking the cache outside of these methods allows several
 * methods to be chained together as one atomic call.
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 */
public class Cache<K, V> {
    
    /**
     * The same as HashMap's default. The map can hold more entries than the active cache, because
     * entries dropped from the active list stay mapped until their values are collected.
     */
    private static final float sLOAD_FACTOR = 0.75f;
    
    // Map using the key type K. Values are cache references that hold cache entries.
    private final Map<K, CacheReference<K, V>> fMap;
    
    // Queue for cache references with null values. This queue will be checked for
    // stale values and old references will be removed.
    private final ReferenceQueue<V> fDeadReferenceQueue;
    
    // Double linked list of Cache References.
    // The active cache of soft references will maintain a strong reference to the head.
    // The fTail will be used to get a reference to the last element in the list.
    private CacheReference<K, V> fHead;
    /**
     * fPrevious links point toward fHead and fNext links toward fTail, so fHead has no previous
     * node and fTail has no next node.
     */
    private CacheReference<K, V> fTail;
    
    // The maximum number of active items in the cache.
    private final int fMaxActiveCacheSize;
    
    // The number of items currently in the active cache.
    private int fActiveCacheSize;
    
    // The internal lock to guarantee thread safe access.
    private final ReentrantLock fLock;
    
    /**
     * Constructor for the cache. Maintain a soft reference to a number of cache
     * entries as specified by maxActiveCacheSize. A maxActiveCacheSize of 0 will
     * lessen the impact of the cache allowing the GC to clear the soft references.
     * 
     * @param maxActiveCacheSize
     *            the size of the active cache to maintain.
     */
    public Cache(final int maxActiveCacheSize) {
        // A negative maxActiveCacheSize makes the HashMap constructor below throw
        // IllegalArgumentException. With 0, each insert evicts the new tail at once, so no value
        // is ever held by a soft reference.
        fLock = new ReentrantLock();
        fDeadReferenceQueue = new ReferenceQueue<>();
        fHead = null;
        fTail = null;
        fActiveCacheSize = 0;
        
        // Intialize the table with the specified maxActiveCacheSize.
        fMap = new HashMap<>(maxActiveCacheSize, sLOAD_FACTOR);
        
        fMaxActiveCacheSize = maxActiveCacheSize;
    }
    
    /**
     * Get a lock on this cache.
     */
    public void lock() {
        // The lock is reentrant: a thread may call lock() again and must call unlock() as many
        // times. Chain put, get, remove and size between lock() and unlock() to make them one
        // atomic step, and unlock in a finally block.
        fLock.lock();
    }
    
    /**
     * Release a lock on this cache.
     */
    public void unlock() {
        // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does
        // not hold the lock.
        fLock.unlock();
    }
    
    /**
     * Add a value to the cache referenced by the specified key. If that key already
     * exists in the cache, then the existing value will be returned and replaced by
     * the new value.
     * 
     * @param key
     *            the key for the cache entry.
     * @param value
     *            the value fo rthe cache entry.
     * @return the value previous associated with the key. If this is the first time
     *         that the key has been associated with a value, then null will be
     *         returned.
     */
    public V put(final K key, final V value) {
        // Assertions run only with -ea. Without it, HashMap accepts a null key, and get cannot
        // tell a null value from a missing entry.
        assert key != null : "Cannot put a value in the cache with a null key";
        assert value != null : "Cannot put a null value in the cache";
        
        // This checks ownership by this thread, not merely that the lock is taken, so a lock held
        // by another thread does not let this call through.
        if (!fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException(
                "Lock must be held by current thread to access the cache");
        }
        
        // Drain first so that a stale reference for this key is removed before the new one is
        // mapped. Removal matches the reference as well as the key, so a new mapping is kept.
        expungeStaleValues();
        
        final CacheReference<K, V> newRef = new CacheReference<K, V>(key, value,
            fDeadReferenceQueue);
        
        // The new reference joins the head before mapping and may evict the tail. The reference it
        // replaces is then unlinked and cleared; if that reference was the tail just evicted, only
        // the clearing applies.
        insertAtActiveCacheHead(newRef);
        return returnValueAfterClearingRef(fMap.put(key, newRef));
    }
    
    /**
     * Get a value referenced by the specified key.
     * 
     * @param key
     *            the key for the cache entry.
     * @return the value associated with the specified key, or null if no such value
     *         was found. A return value of null does not necessarily indicate that
     *         a value was not found, as either map to look up the cache reference
     *         or the cache reference could return null.
     */
    public V get(final K key) {
        if (!fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException(
                "Lock must be held by current thread to access the cache");
        }
        
        expungeStaleValues();
        return returnValueAfterRefreshingCache(fMap.get(key));
    }
    
    /**
     * Remove an entry with the key from this cache.
     * 
     * @param key
     *            the key for the cache entry.
     * @return the value associated with the specified key, or null if no such value
     *         was found. A return value of null does not necessarily indicate that
     *         a value was not found, as either map to look up the cache reference
     *         or the cache reference could return null.
     */
    public V remove(final K key) {
        if (!fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException(
                "Lock must be held by current thread to access the cache");
        }
        
        expungeStaleValues();
        return returnValueAfterClearingRef(fMap.remove(key));
    }
    
    /**
     * Clear all entries in the cache.
     */
    public void clear() {
        if (!fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException(
                "Lock must be held by current thread to access the cache");
        }
        
        // Clear the soft references and weak references for all cache references.
        for (CacheReference<K, V> cacheRef : fMap.values()) {
            // Clearing both the weak referent and the soft reference releases every value at once.
            // The list is not unlinked node by node; resetting fHead, fTail and the count is
            // enough.
            cacheRef.clear();
        }
        fMap.clear();
        fHead = null;
        fTail = null;
        fActiveCacheSize = 0;
    }
    
    /**
     * Get the number of entries in the cache.
     * 
     * @return the number of entries in the cache.
     */
    public int size() {
        if (!fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException(
                "Lock must be held by current thread to access the cache");
        }
        
        // Expunge the stale values.
        expungeStaleValues();
        // This counts every mapped entry. That includes entries outside the active cache whose
        // values are still reachable, and entries whose values were collected but whose references
        // have not been queued yet.
        return fMap.size();
    }
    
    /**
     * Private method used to remove the cache reference from the active cache and
     * to clear the reference. If ref is null, return null.
     * 
     * @param ref
     *            the reference to evaluate.
     * @return the value associated with the specified cache reference, or null if no
     *         such value was found.
     */
    private V returnValueAfterClearingRef(final CacheReference<K, V> ref) {
        if (ref == null) {
            return null;
        }
        
        // Remove the reference from the active cache.
        removeFromActiveCache(ref);
        
        // Store the reference value and clear the reference and return its value.
        final V value = ref.get();
        // Read the value before clear(), which sets the referent to null. Calling clear() does not
        // put the reference on fDeadReferenceQueue.
        ref.clear();
        return value;
    }
    
    /**
     * Private method used to return the value of a cache reference and to refresh
     * the cache. This method will add the cache reference to the cache if the
     * reference is not already on the active cache.
     * 
     * @param ref
     *            the reference to evaluate.
     * @return the value associated with the specified cache reference, or null if no
     *         such value was found.
     */
    private V returnValueAfterRefreshingCache(final CacheReference<K, V> ref) {
        if (ref == null) {
            // Cannot use the ref to get the value, so return without maintaining
            // reference to the value.
            return null;
        }
        
        // Holding the value in a local keeps it strongly reachable, so it cannot be collected
        // between this read and the soft reference refresh below.
        final V value = ref.get();
        if (value == null) {
            // The value was collected. The entry stays in fMap until its reference is polled from
            // fDeadReferenceQueue.
            return null;
        }
        
        if (ref.isInActiveCache()) {
            // If reference is already in the active cache, just move it to the head of
            // the active cache.
            moveToActiveCacheHead(ref);
        } else {
            // Reference was a soft reference only, so reset the soft reference.
            ref.refreshSoftReference(value);
            // The soft reference of an entry outside the active cache was released on eviction, so
            // a new one is made before the entry rejoins at the head. Rejoining may evict the
            // current tail.
            insertAtActiveCacheHead(ref);
        }
        
        return value;
    }
    
    /**
     * Private method to clear the queue of stale values and remove the references from
     * the map and the active cache.
     */
    private void expungeStaleValues() {
        // Only CacheReferences are registered with this queue, so the cast below holds.
        CacheReference<K, V> ref;
        
        // Look for any cache references that have been cleared.
        while ((ref = (CacheReference<K, V>) fDeadReferenceQueue.poll()) != null) {
            fMap.remove(ref.getKey(), ref);
            
            // If the reference is in the active cache, remove it.
            removeFromActiveCache(ref);
        }
    }
    
    /**
     * Move the specified cache reference to the head of the active cache.
     * 
     * @param ref
     *            the reference to move.
     */
    private void moveToActiveCacheHead(final CacheReference<K, V> ref) {
        // References compare by identity, since Reference does not override equals. This check
        // also keeps moveBefore(fHead) from linking ref to itself.
        if (ref.equals(fHead)) {
            // The reference is already at the head of the cache.
            return;
        }
        
        // Read ref.previous() before moveBefore overwrites ref's links. fHead is non-null here
        // because ref is on the active list.
        if (ref.equals(fTail)) {
            // The item before the moved reference becomes the new fTail. Recall that
            // the fHead should be non-null since there is a cached item.
            fTail = ref.previous();
        }
        
        // Move the reference above the current fHead.
        ref.moveBefore(fHead);
        
        fHead = ref;
    }
    
    /**
     * Insert the CacheReference to the front of the active cache.
     * 
     * @param ref
     *            the cache reference to insert at the fHead of the cache.
     */
    private void insertAtActiveCacheHead(final CacheReference<K, V> ref) {
        // ref must not already be on the active list. fHead's fPrevious is always null, so ref
        // becomes the first node.
        ref.insertBefore(fHead);
        fHead = ref;
        
        // If the tail is null, then the cache was empty. Set the fHead and fTail to
        // be the same value.
        if (fTail == null) {
            fTail = ref;
        }
        
        // If the cache has reached the max size, then evict the fTail item and detach
        // it. Otherwise, increment the activeCacheSize.
        if (fActiveCacheSize >= fMaxActiveCacheSize) {
            // Example with fMaxActiveCacheSize 2 and list A, B: inserting C gives C, A, B. The
            // count is already 2, so B loses its soft reference and is unlinked, fTail becomes A,
            // and the count stays 2. B stays in fMap, held only weakly, until its value is
            // collected.
            fTail.releaseSoftReference();
            fTail = fTail.detach();
            if (fTail == null) {
                fHead = null;
            }
        } else {
            ++fActiveCacheSize;
        }
    }
    
    /**
     * Remove a cache reference from the active cache.
     * 
     * @param ref
     *            the reference to remove.
     */
    private void removeFromActiveCache(final CacheReference<K, V> ref) {
        if (ref.isInActiveCache()) {
            // Head and tail are updated before detach(), which nulls ref's links. Removing the
            // only element leaves both null.
            if (ref.equals(fHead)) {
                // Update fHead if its just been removed.
                fHead = ref.next();
            }
            
            if (ref.equals(fTail)) {
                // Update fTail if its just been removed.
                fTail = ref.previous();
            }
            
            ref.detach();
            --fActiveCacheSize;
        }
    }
    
    /**
     * Static, private inner cache reference class that holds a key to the cache entry
     * value. This class extends the WeakReference class.
     * 
     * @param <K>
     *            the cache entry key type.
     * @param <V>
     *            the cache entry value type.
     */
    private static final class CacheReference<K, V> extends WeakReference<V> {
        /**
         * The key is kept because the reference queue hands back only the reference, and
         * expungeStaleValues needs the key to drop the map entry.
         */
        private final K fKey;
        /**
         * This keeps the value alive while the entry is on the active list. Once it is released,
         * only the weak reference remains, and the value can be collected as soon as nothing else
         * holds it.
         */
        private SoftReference<V> fSoftReference;
        
        // Datamembers for maintaining a link to other cache members.
        private CacheReference<K, V> fPrevious = null;
        private CacheReference<K, V> fNext = null;
        private boolean fInActiveCache = false;
        
        /**
         * Constructor for the cache reference. This is given a key and a value for the
         * cache entry.
         * 
         * @param key
         *            the cache entry key.
         * @param value
         *            the cache entry value.
         * @param queue
         *            the reference queue to which the cache reference should be added
         *            when its corresponding value is cleared (or reclaimed).
         */
        CacheReference(final K key, final V value, final ReferenceQueue<V> queue) {
            super(value, queue);
            fKey = key;
            fSoftReference = new SoftReference<V>(value);
        }
        
        /**
         * Get the key associated with this cache item.
         * 
         * @return the key associated with this cache reference.
         */
        K getKey() {
            return fKey;
        }
        
        /**
         * Clear the soft reference held by this cache reference.
         */
        void releaseSoftReference() {
            fSoftReference.clear();
        }
        
        /**
         * Get the cache reference below this object.
         * 
         * @return the cache reference one below this in the double-linked list.
         */
        CacheReference<K, V> previous() {
            return fPrevious;
        }
        
        /**
         * Get the cache reference above this object.
         * 
         * @return the cache reference one above this in the double-linked list.
         */
        CacheReference<K, V> next() {
            return fNext;
        }
        
        /**
         * Refresh the soft reference held by this cache reference.
         * 
         * @param value
         *            the new soft reference value.
         */
        public void refreshSoftReference(final V value) {
            // A new SoftReference is made only when the old one is cleared. The caller passes a
            // value it just read from this reference, so the value is non-null.
            if (fSoftReference.get() == null) {
                fSoftReference = new SoftReference<V>(value);
            }
        }
        
        /**
         * If in the active cache, detach this cache reference and set the backward
         * pointer.
         * 
         * @return the fPrevious reference.
         */
        public CacheReference<K, V> detach() {
            // Returns the neighbour toward the head, which becomes the new tail when the tail is
            // detached. On an unlinked node both branches are skipped and only the links and the
            // flag are reset.
            final CacheReference<K, V> retVal = fPrevious;
            
            if (fPrevious != null) {
                fPrevious.fNext = fNext;
            }
            
            if (fNext != null) {
                fNext.fPrevious = fPrevious;
            }
            
            fPrevious = null;
            fNext = null;
            fInActiveCache = false;
            
            return retVal;
        }
        
        /**
         * Move this cache ref just before the specified ref in the active cache.
         * 
         * @param ref
         *            the cache ref to insert this object before.
         */
        public void moveBefore(final CacheReference<K, V> ref) {
            // ref must not be this node; moveToActiveCacheHead checks for that before calling.
            assert ref != null : "Cannot move before null in the active cache";
            assert fInActiveCache : "Cannot move reference if not on the active cache";
            
            // Remove this object from the current link.
            if (fPrevious != null) {
                fPrevious.fNext = fNext;
            }
            
            if (fNext != null) {
                fNext.fPrevious = fPrevious;
            }
            
            // Set the next value.
            fNext = ref;
            
            // Set the fPrevious value and inject this object into the active cache.
            fPrevious = ref.fPrevious;
            // When ref is fHead its fPrevious is null, so this node becomes the first.
            fNext.fPrevious = this;
            if (fPrevious != null) {
                fPrevious.fNext = this;
            }
        }
        
        /**
         * Insert this cache ref just before the specified ref in the doubly-linked
         * list. If ref is null, just, insert this reference at the fHead of the cache.
         * 
         * @param ref
         *            the cache ref to insert this object before.
         */
        public void insertBefore(final CacheReference<K, V> ref) {
            // With ref null, as for an empty list, only fNext is set and the flag is raised.
            // fPrevious keeps its value, which is null for a new or detached node.
            assert !fInActiveCache : "Can only insert if not already in the active cache";
            
            // Set the fNext value.
            fNext = ref;
            
            // Set the fPrevious and insert this object into the active cache.
            if (fNext != null) {
                fPrevious = ref.fPrevious;
                fNext.fPrevious = this;
                if (fPrevious != null) {
                    fPrevious.fNext = this;
                }
            }
            
            fInActiveCache = true;
        }
        
        /**
         * Return whether this object is in the active cache or not.
         * 
         * @return boolean true if this is in the active cache.
         */
        public boolean isInActiveCache() {
            return fInActiveCache;
        }
        
        /**
         * Clear the reference and the soft reference.
         */
        @Override
        public void clear() {
            // super.clear() does not enqueue this reference. Clearing the soft reference as well
            // leaves nothing here holding the value.
            super.clear();
            fSoftReference.clear();
        }
    }
}
