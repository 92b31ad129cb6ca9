package com.mathworks.toolbox.distcomp.storage;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two-tier cache. Every entry is a WeakReference registered on fDeadReferenceQueue. Up to maxSize
 * entries sit in the active list, most recent at fHead, and also hold a SoftReference that keeps
 * them alive until memory runs low. Entries pushed past the tail keep only the weak reference, may
 * be collected at any GC, and are then purged from the map. Every call except lock and unlock
 * needs the cache lock held.
 */
public class LRUCache<K, V> implements Cache<K, V> {
    // Load factor of the key map
    private static final float sLOAD_FACTOR = 0.75f;
    // Dead reference queue
    private final ReferenceQueue<V> fDeadReferenceQueue = new ReferenceQueue<V>();
    // All cache entries by key
    private final Map<K,CacheReference<K, V>> fMap;
    // Maintain active cache and inactive cache
    // fHead refers to the head of the active cache
    private CacheReference<K,V> fHead = null;
    private CacheReference<K,V> fTail = null;
    // Maximum number of entries allowed to be held in the active cache
    private final int fMaxActiveCacheSize;
    // Number of entries in the active cache (updated on each put/remove)
    private int fActiveCacheSize = 0;
    // internal lock to ensure thread safety
    private final ReentrantLock fLock;

    public LRUCache(final int maxSize) {
        // HashMap rounds the capacity up to a power of two, so maxSize 100 gives 128 buckets and a
        // resize past 96 entries.
        fMap = new HashMap<K, CacheReference<K, V>>(maxSize, sLOAD_FACTOR);
        fMaxActiveCacheSize = maxSize;
        fLock = new ReentrantLock();
    }

    /**
     * Locks the cache
     */
    @Override
    public void lock(){
        fLock.lock();
    }

    /**
     * Unlocks the cache
     */
    @Override
    public void unlock(){
        fLock.unlock();
    }

    /**
     * Put a value into cache with a specific key
     * @param key The key with which the specified value is to be associated.
     * @param value The value to be associated with the specified key.
     * @return Previous value associated with specified key, or null if there was no mapping for it.
     */
    @Override
    public V put(K key, V value) {
        assert (key != null) : "Cannot put a value in the cache with a null key";
        assert (value != null) : "Cannot put a null value in the cache";
        // Fails at once when lock() was not called, rather than letting the list be relinked
        // unguarded.
        if (!fLock.isHeldByCurrentThread()){
            throw new IllegalMonitorStateException("Lock must be held by current thread to access the cache");
        }
        expungeStaleValues();
        // The new reference reaches the head before any old one for the same key is taken out.
        // With a full active list, the current tail is therefore demoted first.
        CacheReference<K,V> newRef = new CacheReference<K, V>(key, value, fDeadReferenceQueue);
        insertAtActiveCacheHead(newRef);
        return returnValueAfterClearingRef(fMap.put(key, newRef));
    }

    /**
     * Get a value from cache by key
     * @param key The key whose associated value is to be returned.
     * @return Value corresponds to specified key or null if not exist
     */
    @Override
    public V get(K key) {
        if (!fLock.isHeldByCurrentThread()){
            throw new IllegalMonitorStateException("Lock must be held by current thread to access the cache");
        }
        expungeStaleValues();
        // Getting a demoted entry whose value still exists promotes it back to the head.
        return returnValueAfterRefreshingCache(fMap.get(key));
    }

    /**
     * Remove a key-value pair from cache by key
     * @param key The key to be removed
     * @return  The previous value associated with key, or null if there was no mapping for key.
     */
    @Override
    public V remove(K key) {
        if (!fLock.isHeldByCurrentThread()){
            throw new IllegalMonitorStateException("Lock must be held by current thread to access the cache");
        }
        expungeStaleValues();
        return returnValueAfterClearingRef(fMap.remove(key));
    }

    /**
     * Remove all key-value pairs from cache
     * @return All existing values removed from cache
     */
    @Override
    public List<V> removeAll() {
        if (!fLock.isHeldByCurrentThread()){
            throw new IllegalMonitorStateException("Lock must be held by current thread to access the cache");
        }
        expungeStaleValues();
        List<V> list = new ArrayList<V>(fMap.size());
        // iterate over a copy of the keys since entries are removed from the map
        for (K key : new ArrayList<K>(fMap.keySet())) {
            // A value collected after the purge comes back as null in this list.
            list.add(returnValueAfterClearingRef(fMap.remove(key)));
        }
        return list;
    }

    /**
     * Clear all entries in cache, including entries in both active cache and inactive cache
     */
    @Override
    public void clear() {
        if (!fLock.isHeldByCurrentThread()){
            throw new IllegalMonitorStateException("Lock must be held by current thread to access the cache");
        }
        // Cleared references are never enqueued by the GC, so a later purge cannot remove a newer
        // entry with the same key.
        for (CacheReference<K,V> ref : fMap.values()) {
            ref.detach();
            ref.clear();
        }
        fMap.clear();
        fHead = null;
        fTail = null;
        fActiveCacheSize = 0;
    }

    /**
     * Get the number of entries in the cache
     */
    @Override
    public int size() {
        if (!fLock.isHeldByCurrentThread()){
            throw new IllegalMonitorStateException("Lock must be held by current thread to access the cache");
        }
        expungeStaleValues();
        // Includes demoted entries not yet collected, so this can exceed maxSize.
        return fMap.size();
    }

    /**
     * Clears and removes the reference from the active cache (if it's there). Returns any value associated with the reference
     * @param reference The reference to be cleared and removed
     * @return Map value associated with the reference or null if it's not there
     */
    private V returnValueAfterClearingRef(final CacheReference<K,V> reference) {
        if (reference == null) {
            return null;
        }
        removeFromActiveCache(reference);
        V value = reference.get();
        // Cleared so the purge can never remove a later entry stored under the same key.
        reference.clear();
        return value;
    }

    /**
     * Refreshes the internal soft reference (if there is a value) and makes it the most recently used reference. Also moves the reference to the active cache (if not already). Returns any value associated with the reference
     * @param reference The reference to be refreshed
     * @return Map value associated with the reference or null if it's not there
     */
    private V returnValueAfterRefreshingCache(final CacheReference<K,V> reference) {
        if (reference == null) {
            return null;
        }

        V value = reference.get();
        // Collected but not yet purged; this is treated as absent.
        if (value == null) {
            return null;
        }

        if (reference.isInActiveCache()){
            moveToActiveCacheHead(reference);
        } else {
            // The value is held by a local here, so it cannot vanish before being re-wrapped.
            reference.refreshSoftReference(value);
            insertAtActiveCacheHead(reference);
        }

        return value;
    }

    /**
     * Removes the key-value pair for any references that have been enqueued (because they have been garbage collected)
     */
    private void expungeStaleValues() {
        // The cast holds because only CacheReferences are registered with this queue.
        for (CacheReference<K,V> ref; (ref = (CacheReference<K,V>) fDeadReferenceQueue.poll()) != null;) {
            if (fMap.get(ref.getKey()) == ref) {
                fMap.remove(ref.getKey());
            }
            removeFromActiveCache(ref);
        }
    }

    /**
     * Moves the given reference to the head of the active cache
     * @param reference The reference to move to the head of the active cache
     */
    private void moveToActiveCacheHead(final CacheReference<K,V> reference) {
        // most recently used reference moves to head
        if (reference.equals(fHead)) {
            return;
        }
        if (reference.equals(fTail)) {
            // The tail steps back before the move, while the old links still exist.
            fTail = reference.previous();
        }
        reference.moveBefore(fHead);
        fHead = reference;
    }

    /**
     * Inserts the given reference at the head of the active cache
     */
    private void insertAtActiveCacheHead(final CacheReference<K,V> ref) {
        // fHead is null on the first insert; the reference then ends up with no neighbours.
        ref.insertBefore(fHead);
        fHead = ref;
        if (fTail == null) {
            fTail = ref;
        }
        // The count already covers the new head. At capacity the tail is demoted instead of the
        // count rising: with max 2 and list B,A, inserting C leaves C,B and demotes A.
        if (fActiveCacheSize >= fMaxActiveCacheSize) {
            // Take it out from active cache
            // Only release the soft reference and keep the weak reference
            fTail.releaseSoftReference();
            // detach returns the previous node, which becomes the new tail. The demoted entry
            // stays in fMap with only its weak reference.
            fTail = fTail.detach();
            if (fTail == null) {
                fHead = null;
            }
        } else {
            ++fActiveCacheSize;
        }
    }

    /**
     * Detaches the given reference from the cache (and decrements the number of items being held by the active cache)
     * @param ref The reference from the cache to detach
     */
    private void removeFromActiveCache(final CacheReference<K,V> ref) {
        if (ref.isInActiveCache()) {
            if (ref.equals(fHead)) {
                // Head and tail pointers move before detach wipes the links.
                fHead = ref.next();
            }
            if (ref.equals(fTail)) {
                fTail = ref.previous();
            }
            ref.detach();
            // Only linked entries are decremented, matching the increments in
            // insertAtActiveCacheHead.
            --fActiveCacheSize;
        }
    }

    /**
     * Weak reference for cache entries
     */
    private static final class CacheReference<T, U> extends WeakReference<U> {
        // The key with which the specific value is associated
        private final T fKey;
        // Soft reference keeping the value alive while in the active cache
        private SoftReference<U> fSoftReference;
        // Previous cache reference (null if head of active cache or not in active cache)
        private CacheReference<T, U> fPrevious = null;
        // Next cache reference (null if tail of active cache or not in active cache)
        private CacheReference<T, U> fNext = null;
        // Boolean flag specifying whether this instance is in the active cache (so we don't have to check fPrevious or fNext for non-null)
        private boolean fInActiveCache = false;

        /**
         * The weak reference is queued once the value is collected. The soft reference keeps the
         * value reachable until it is released on demotion or memory runs low.
         */
        CacheReference(final T key, final U value, final ReferenceQueue<U> queue) {
            super(value, queue);
            fKey = key;
            fSoftReference = new SoftReference<U>(value);
        }

        T getKey() {
            return fKey;
        }

        void releaseSoftReference() {
            fSoftReference.clear();
        }

        CacheReference<T, U> previous() {
            return fPrevious;
        }

        CacheReference<T, U> next() {
            return fNext;
        }

        /**
         * Resets the internal soft reference to the given value if it has been garbage collected (ie. null)
         * @param newValue The value to reset the soft reference to
         */
        public void refreshSoftReference(final U newValue) {
            if (fSoftReference.get() == null) {
                fSoftReference = new SoftReference<U>(newValue);
            }
        }

        /**
         * Detaches this object from its linked list and returns the previous reference (this is pointless if its previous pointer was null and was the head of the list)
         * @return The reference before this one
         */
        public CacheReference<T, U> detach() {
            // Returns null for the head; callers update fHead themselves.
            final CacheReference<T, U> oldPrevious = fPrevious;
            if (fPrevious != null) {
                fPrevious.fNext = fNext;
            }
            if (fNext != null) {
                fNext.fPrevious = fPrevious;
            }
            fPrevious = null;
            fNext = null;
            fInActiveCache = false;
            return oldPrevious;
        }

        /**
         * Fixes this reference in the list and inserts it directly before the given ref.
         * @param ref The reference this reference is to be moved before
         */
        public void moveBefore(final CacheReference<T, U> ref) {
            assert (ref != null) : "Cannot move before null in the active cache";
            assert (fInActiveCache) : "Cannot move reference if not on the active cache";
            // Unlinks from the current neighbours first, then relinks directly before ref.
            if (fPrevious != null) {
                fPrevious.fNext = fNext;
            }
            if (fNext != null) {
                fNext.fPrevious = fPrevious;
            }
            fNext = ref;
            fPrevious = ref.fPrevious;
            fNext.fPrevious = this;
            if (fPrevious != null) {
                fPrevious.fNext = this;
            }
        }

        /**
         * Inserts this reference directly before the given reference.
         * @param ref The reference to insert this one before
         */
        public void insertBefore(final CacheReference<T, U> ref) {
            assert !fInActiveCache : "Can only insert if not already in the active cache";

            // With a null ref, this becomes a lone node that is still marked active.
            fNext = ref;
            if (ref != null) {
                fPrevious = ref.fPrevious;
                fNext.fPrevious = this;
                if (fPrevious != null) {
                    fPrevious.fNext = this;
                }
            }
            fInActiveCache = true;
        }

        public boolean isInActiveCache() {
            return fInActiveCache;
        }

        @Override
        public void clear() {
            // Both are cleared so the value is no longer reached through this entry, and the weak
            // reference is never enqueued.
            super.clear();
            fSoftReference.clear();
        }
    }
}
