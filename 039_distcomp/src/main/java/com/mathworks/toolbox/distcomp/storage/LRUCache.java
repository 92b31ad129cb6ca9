package com.mathworks.toolbox.distcomp.storage;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A cache that applies an LRU policy to entries that are accessed through it
 * and hooks into the garbage collector to detect when cache values are being
 * removed.
 * <p>
 */
public class LRUCache<K, V> implements Cache<K, V> {
    
    /**
     * Load factor for fMap. With a size of 100, HashMap rounds the table up to 128 and resizes
     * after 96 entries.
     */
    private static final float sLOAD_FACTOR = 0.75f;
    
    /**
     * Queue onto which references are placed when they are cleared by the GC.
     */
    private final ReferenceQueue<V> fDeadReferenceQueue
        = new ReferenceQueue<V>();
    
    /**
     * Map containing all values added to this cache.
     */
    private final Map<K, CacheReference<K, V>> fMap;
    
    /**
     * Pointers to the head and tail of the cache for LRU access.
     */
    private CacheReference<K, V> fHead = null;
    /**
     * fHead is the most recently used active entry and fTail is the next to lose its soft
     * reference. Both are null when the active list is empty.
     */
    private CacheReference<K, V> fTail = null;
    
    /**
     * Limit on entries held by soft references. Entries beyond it stay in fMap only until the GC
     * clears their weak references.
     */
    private final int fMaxActiveCacheSize;
    /**
     * Number of references linked in the active list. insertAtActiveCacheHead keeps it at or below
     * fMaxActiveCacheSize.
     */
    private int fActiveCacheSize = 0;
    
    /**
     * Lock used to ensure synchronicity.
     */
    private final ReentrantLock fLock = new ReentrantLock();
    
    /**
     * Initialize a cache with a maximum number of hard references to maintain
     * to its members.
     * 
     * @param maxActiveCacheSize
     */
    public LRUCache(final int maxActiveCacheSize) {
        // Sized for the active entries. fMap also keeps entries that are only weakly reachable, so
        // it can grow past this and resize.
        this.fMap = new HashMap<K, CacheReference<K, V>>(maxActiveCacheSize,
                                                         sLOAD_FACTOR);
        this.fMaxActiveCacheSize = maxActiveCacheSize;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#lock()
     */
    public void lock() {
        // Callers hold this lock across calls. Every access method throws
        // IllegalMonitorStateException unless the current thread holds it, so a get followed by a
        // put can be done atomically.
        this.fLock.lock();
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#unlock()
     */
    public void unlock() {
        this.fLock.unlock();
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#put(K, V)
     */
    public V put(final K key, final V value) {
        // These checks run only when assertions are enabled.
        assert(key != null) : "Cannot put a value in the cache with a null key";
        assert(value != null) : "Cannot put a null value in the cache";
        if (!this.fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException("Lock must be held by " +
                                                   "current thread to access " +
                                                   "the cache");
        }
        // Drop entries the GC has cleared first, so fMap and the active list hold no dead
        // references.
        expungeStaleValues();
        
        final CacheReference<K, V> currentRef =
            new CacheReference<K, V>(key, value, this.fDeadReferenceQueue);
        // The new entry goes to the head. If the active list is full, the tail's soft reference is
        // released.
        insertAtActiveCacheHead(currentRef);
        
        // A replaced reference is unlinked and cleared, and its old value is returned. This is
        // null when the key was new or the old value was already collected.
        return returnValueAfterClearingRef(this.fMap.put(key, currentRef));
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#get(K)
     */
    public V get(final K key) {
        if (!this.fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException("Lock must be held by " +
                                                   "current thread to access " +
                                                   "the cache");
        }
        expungeStaleValues();
        // A hit moves the entry to the head, re-adding it to the active list if it had been
        // evicted. The result is null if the key is absent or the value was collected.
        return returnValueAfterRefreshingCache(this.fMap.get(key));
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#remove(K)
     */
    public V remove(final K key) {
        if (!this.fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException("Lock must be held by " +
                                                   "current thread to access " +
                                                   "the cache");
        }
        expungeStaleValues();
        return returnValueAfterClearingRef(this.fMap.remove(key));
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#removeAll()
     */
    public List<V> removeAll() {
        if (!this.fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException("Lock must be held by " +
                                                   "current thread to access " +
                                                   "the cache");
        }
        expungeStaleValues();
        final List<V> list = new ArrayList<V>(this.fMap.size());
        for (final Iterator<Map.Entry<K, CacheReference<K, V>>> entryIter =
             this.fMap.entrySet().iterator(); entryIter.hasNext();) {
            final Map.Entry<K, CacheReference<K, V>> entry = entryIter.next();
            entryIter.remove();
            // The list can hold null where the GC cleared a value after the expunge above.
            list.add(returnValueAfterClearingRef(entry.getValue()));
        }
        return list;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#clear()
     */
    public void clear() {
        if (!this.fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException("Lock must be held by " +
                                                   "current thread to access " +
                                                   "the cache");
        }
        // Clearing each reference also drops its soft reference. An explicit clear() does not
        // enqueue a reference.
        for (final CacheReference<K, V> cacheRef : this.fMap.values()) {
            cacheRef.detach();
            cacheRef.clear();
        }
        this.fMap.clear();
        // Each reference is detached above. Head, tail and count are reset because every reference
        // is discarded.
        this.fHead = null;
        this.fTail = null;
        this.fActiveCacheSize = 0;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.Cache#size()
     */
    public int size() {
        if (!this.fLock.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException("Lock must be held by " +
                                                   "current thread to access " +
                                                   "the cache");
        }
        expungeStaleValues();
        // Counts every mapped entry, including those held only weakly, so this can exceed the
        // active count.
        return this.fMap.size();
    }

    /**
     * Clears the reference provided, releases its soft reference and returns
     * its value (if it exists).
     * 
     * @param ref the reference to the value being returned
     * @return referent of the provided reference
     */
    private V returnValueAfterClearingRef(final CacheReference<K, V> ref) {
        if (ref == null) {
            return null;
        }
        // Unlink first so the active count stays right. get() must come before clear(), which
        // empties the referent.
        removeFromActiveCache(ref);
        final V value = ref.get();
        ref.clear();
        return value;
    }
    
    /**
     * Return the value of the given reference, recreating the soft reference of
     * the provided reference to ensure its value is not cleared before it is
     * removed from this cache.
     * 
     * @param ref the reference wrapping the desired value
     * @return referent of the provided reference
     */
    private V returnValueAfterRefreshingCache(final CacheReference<K, V> ref) {
        if (ref == null) {
            return null;
        }
        // Holding the value in a local keeps it strongly reachable while the soft reference is
        // rebuilt.
        final V value = ref.get();
        if (value == null) {
            return null;
        }
        // An entry evicted from the active list lost its soft reference. That reference is
        // restored before reinsertion.
        if (ref.isInActiveCache()) {
            moveToActiveCacheHead(ref);
        } else {
            ref.refreshSoftReference(value);
            insertAtActiveCacheHead(ref);
        }
        return value;
    }
    
    /**
     * Check if any references have been GCed and remove them from the cache if
     * so.
     */
    private void expungeStaleValues() {
        // Poll until the queue is empty. Only CacheReference instances are registered with this
        // queue, so the cast holds.
        for (CacheReference<K, V> ref = 
                 (CacheReference<K, V>) this.fDeadReferenceQueue
                     .poll(); ref != null;
             ref = (CacheReference<K, V>) this.fDeadReferenceQueue.poll()) {
            if (this.fMap.get(ref.getKey()) == ref) {
                this.fMap.remove(ref.getKey());
            }
            // The GC can clear a soft reference while its entry is still active, so a dead
            // reference may still be linked.
            removeFromActiveCache(ref);
        }
    }

    private void moveToActiveCacheHead(final CacheReference<K, V> ref) {
        // Returning early for the head keeps moveBefore from linking the reference before itself.
        if (ref.equals(this.fHead)) {
            return;
        }
        // The tail must be moved back before the reference is unlinked.
        if (ref.equals(this.fTail)) {
            this.fTail = ref.previous();
        }
        ref.moveBefore(this.fHead);
        this.fHead = ref;
    }
    
    /**
     * Insert the given reference to the active cache, placing it at the head
     * of the active cache.  If the active cache is at its maximum capacity,
     * this will release the soft reference of the tail of the active cache and
     * tell it to remove itself.
     * 
     * @param ref a cache reference that is managed by this cache
     */
    private void insertAtActiveCacheHead(final CacheReference<K, V> ref) {
        // fHead is null on an empty list, which leaves a single unlinked node.
        ref.insertBefore(this.fHead);
        this.fHead = ref;
        if (this.fTail == null) {
            this.fTail = ref;
        }
        // Example with a maximum of 2 and active B, A: inserting C gives C, B, A. A then loses its
        // soft reference and is detached, the tail becomes B, and the count stays 2.
        if (this.fActiveCacheSize >= this.fMaxActiveCacheSize) {
            this.fTail.releaseSoftReference();
            // detach returns the previous node, which is the new tail.
            this.fTail = this.fTail.detach();
            if (this.fTail == null) {
                this.fHead = null;
            }
        } else {
            this.fActiveCacheSize++;
        }
    }
    
    /**
     * Remove a reference from the active cache.
     * 
     * @param ref a cache reference that is managed by this cache
     */
    private void removeFromActiveCache(final CacheReference<K, V> ref) {
        if (ref.isInActiveCache()) {
            // Head and tail are fixed before detach, which clears the node's links.
            if (ref.equals(this.fHead)) {
                this.fHead = ref.next();
            }
            if (ref.equals(this.fTail)) {
                this.fTail = ref.previous();
            }
            ref.detach();
            this.fActiveCacheSize--;
        }
    }
    
    /**
     * Wraps a weak reference to the cache value to manage linked list
     * operations, but also maintains a soft reference to ensure the value is
     * only cleared if it is completely out of the active cache.
     * <p>
     */
    private static final class CacheReference<K, V>
        extends WeakReference<V> {
        
        /**
         * The weak reference is what reaches the dead queue. The soft reference keeps the value
         * while the entry is active, so the value can be collected only after
         * releaseSoftReference.
         */
        private final K fKey;
        private SoftReference<V> fSoftReference;
        private CacheReference<K, V> fPrevious = null;
        private CacheReference<K, V> fNext = null;
        private boolean fInActiveCache = false;
        
        CacheReference(final K key,
                       final V value,
                       final ReferenceQueue<V> queue) {
            super(value, queue);
            this.fKey = key;
            this.fSoftReference = new SoftReference<V>(value);
        }
        
        K getKey() {
            return this.fKey;
        }
        
        /**
         * After this the cache reaches the value only weakly, so the next GC may clear it.
         */
        void releaseSoftReference() {
            this.fSoftReference.clear();
        }
        
        CacheReference<K, V> previous() {
            return this.fPrevious;
        }
        
        CacheReference<K, V> next() {
            return this.fNext;
        }
        
        /**
         * Creates a new soft reference if the current one has been cleared.
         * 
         * @param value the value to hold in the soft reference
         */
        public void refreshSoftReference(final V value) {
            // An existing soft reference is kept; a new one is made only when it was cleared.
            if (this.fSoftReference.get() == null) {
                this.fSoftReference = new SoftReference<V>(value);
            }
        }
        
        /**
         * Detach this reference from the chain on the active cache and return
         * the previous reference of the new chain.
         * 
         * @return the previous reference of the new chain, which will now
         *         truly be the last reference
         */
        public CacheReference<K, V> detach() {
            // Does not touch the cache's head or tail, so callers adjust those first.
            final CacheReference<K, V> previous = this.fPrevious;
            if (this.fPrevious != null) {
                this.fPrevious.fNext = this.fNext;
            }
            if (this.fNext != null) {
                this.fNext.fPrevious = this.fPrevious;
            }
            this.fPrevious = null;
            this.fNext = null;
            this.fInActiveCache = false;
            return previous;
        }
        
        public void moveBefore(final CacheReference<K, V> nextRef) {
            assert(nextRef != null) : "Cannot move before null in the " +
                                      "active cache";
            assert(this.fInActiveCache) : "Cannot move reference if not on " +
                                          "the active cache";
            // Unlinks from the old position, then splices in before nextRef. fInActiveCache is
            // left unchanged.
            if (this.fPrevious != null) {
                this.fPrevious.fNext = this.fNext;
            }
            if (this.fNext != null) {
                this.fNext.fPrevious = this.fPrevious;
            }
            
            this.fNext = nextRef;
            this.fPrevious = nextRef.fPrevious;
            this.fNext.fPrevious = this;
            if (this.fPrevious != null) {
                this.fPrevious.fNext = this;
            }
        }
        
        public void insertBefore(final CacheReference<K, V> nextRef) {
            assert(!this.fInActiveCache) : "Can only insert if not already in " +
                                           "the active cache";
            this.fNext = nextRef;
            // A null nextRef means an empty list, so the reference is linked to nothing.
            if (nextRef != null) {
                this.fPrevious = nextRef.fPrevious;
                this.fNext.fPrevious = this;
                if (this.fPrevious != null) {
                    this.fPrevious.fNext = this;
                }
            }
            this.fInActiveCache = true;
        }
        
        public boolean isInActiveCache() {
            return this.fInActiveCache;
        }
        
        /* (non-Javadoc) @see java.lang.ref.WeakReference#clear() */
        public void clear() {
            // Clearing only the weak reference would leave the soft reference holding the value.
            super.clear();
            this.fSoftReference.clear();
        }
    }
}
