package com.mathworks.toolbox.coder.util;

import com.mathworks.toolbox.coder.plugin.Utilities;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code LRUMap} is an implementation of {@link Map} that implements an
 * optional <i>least-recently-used</i> eviction policy.
 *
 * <p>This implementation attempts to limit its resource consumption in two ways:
 *
 * <ol><li>Client code can use a {@link LRUPredicate} to determine when eldest
 * entries should be relegated to a secondary (possibly soft-valued) map.
 * This helps guarantee that resources are not exhausted.</li>
 *
 * <li>New entries are put into a primary map for fast access.  The eldest
 * entries are relegated to the secondary map, subject to (1) above.</li></ol></p>
 */
public class LRUMap<K, V> implements Map<K,V>
{
    // Map in which new and frequently-accessed entries are kept.
    private final Map<K, V> fPrimaryMap;

    // Map to which entries evicted from the primary map are relegated.  By
    // default its values are softly referenced and may be collected by the GC.
    private final Map<K, V> fSecondaryMap;

    /**
     * Read-only view of this whole map that is handed to the predicate. The predicate can inspect
     * both maps through it but cannot change them while an eviction is being decided.
     */
    private final Map<K, V> fImmutableView;

    /**
     * Create a Least-Recently-Used (LRU) {@link Map} whose entries are
     * automatically evicted if the evictor specifies to do so.
     *
     * @param lruPredicate
     *            the {@link LRUPredicate} responsible for evicting entries
     *            from the LRU map.
     * @param secondaryMap The secondary storage {@link Map}.
     */
    public LRUMap(@NotNull final LRUPredicate<K, V> lruPredicate,
                  @Nullable final Map<K, V> secondaryMap)
    {
        // With a null argument, evicted entries are never copied (see the eviction test below).
        // This fallback map then stays empty, and evicted entries are simply dropped.
        fSecondaryMap = (secondaryMap != null) ? secondaryMap : new HashMap<K, V>();
        fImmutableView = Collections.unmodifiableMap(this);

        /*
         * The predicate decides whether the eldest entry is removed, so that we
         * can retrieve the keys and values that are evicted.
         */
        fPrimaryMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            // LinkedHashMap calls this after each insertion into the primary map. Returning true
            // makes it remove the eldest entry itself.
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldestEntry) {
                // If a secondary map was given, shift it after eviction.
                final boolean evict = lruPredicate.evictEldestEntry(eldestEntry, fImmutableView);
                if (evict && (secondaryMap != null)) {
                    // The entry is copied before LinkedHashMap removes it, so for a moment it is
                    // present in both maps.
                    secondaryMap.put(eldestEntry.getKey(), eldestEntry.getValue());
                }

                // Notify subclasses of the entry leaving the primary map.
                if (evict) { onPendingRemoval(eldestEntry.getKey(), eldestEntry.getValue()); }

                // The predicate is called once per insertion, so at most one entry leaves the
                // primary map per put.
                return evict;
            }
        };
    }

    /**
     * Create a Least-Recently-Used (LRU) {@link Map}.
     *
     * @param lruPredicate
     *            the {@link LRUPredicate} responsible for evicting entries
     *            from the LRU map.
     */
    public LRUMap(@NotNull final LRUPredicate<K, V> lruPredicate) {
        // The default secondary map holds its values softly, so relegated entries may vanish after
        // a garbage collection.
        this(lruPredicate, new SoftReferenceMap<K, V>());
    }

    /*
     * {@link java.util.Map} methods.
     */

    @Override
    public final int size() {
        // A key that is put again is removed from the secondary map, so no key is counted twice.
        return fPrimaryMap.size() + fSecondaryMap.size();
    }

    @Override
    public final boolean isEmpty() {
        return fPrimaryMap.isEmpty() && fSecondaryMap.isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return fPrimaryMap.containsKey(key) || fSecondaryMap.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        return fPrimaryMap.containsValue(value) || fSecondaryMap.containsValue(value);
    }

    @Override
    public final V get(Object key) {
        // Either we have this value in the primary or secondary
        // maps, or our caller has asked for a value not in this
        // map.
        if (fPrimaryMap.containsKey(key)) {
            // Re-put the current value; the previous value returned by put is
            // the value being looked up.
            return fPrimaryMap.put((K)key, fPrimaryMap.get(key));
        }
        else {
            // A hit in the secondary map is not moved back into the primary map.
            return fSecondaryMap.get(key);
        }
    }

    @Override
    public final V put(K key, V value) {
        // The hook runs before the insertion, so it fires before any eviction that this put
        // triggers.
        onPendingAddition(key, value);
        fSecondaryMap.remove(key);
        return fPrimaryMap.put(key, value);
    }

    @Override
    public final V remove(Object key) {
        // A null value in the primary map counts as absent, and the removal then goes to the
        // secondary map. A key found in the primary map is removed only there.
        V value = fPrimaryMap.get(key);
        if (value != null) {
            onPendingRemoval((K)key, value);
            fPrimaryMap.remove(key);
        }
        else {
            value = fSecondaryMap.remove(key);
        }

        return value;
    }

    @Override
    public final void putAll(@NotNull final Map<? extends K, ? extends V> m) {
        // Each entry goes through put, so onPendingAddition and the eviction test apply to it.
        for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final void clear() {
        fPrimaryMap.clear();
        fSecondaryMap.clear();
    }

    @Override
    @NotNull
    public final Set<K> keySet() {
        // This is a copy, so changing it does not affect the map.
        Set<K> keys = new HashSet<K>(fPrimaryMap.keySet());
        keys.addAll(fSecondaryMap.keySet());
        return keys;
    }

    @Override
    @NotNull
    public final Collection<V> values() {
        // This is a copy, and it keeps duplicate values. Primary values come first, then secondary
        // values.
        Collection<V> values = new LinkedList<V>(fPrimaryMap.values());
        values.addAll(fSecondaryMap.values());
        return values;
    }

    @Override
    @NotNull
    public final Set<Entry<K, V>> entrySet() {
        // Primary entries come eldest first, followed by the secondary entries.
        Set<Entry<K, V>> entries = new LinkedHashSet<Entry<K, V>>(fPrimaryMap.entrySet());
        entries.addAll(fSecondaryMap.entrySet());
        return entries;
    }

    /**
     * Override this method if child values in the LRUMap should be notified as
     * the keys and values are added to the map.
     *
     * @param key The key being added to the map.
     * @param value The value to be stored in the map.
     */
    protected void onPendingAddition(final K key, final V value) {
    }

    /**
     * Override this method if child values in the LRUMap should be notified as
     * the keys and values are removed from the primary map, either by eviction
     * or by {@link #remove(Object)}.
     *
     * @param key The key being removed from the map.
     * @param value The value to be removed from the map.
     */
    protected void onPendingRemoval(final K key, final V value) {
    }

    /**
     * Allocates arrays until maxMemory is used up or an OutOfMemoryError occurs. The memory
     * pressure pushes the GC to clear soft references.
     */
    private static void forceGarbageCollection() {
        Runtime runtime = Runtime.getRuntime();
        long memory = runtime.maxMemory();

        // Allocate arrays until the maximum heap size is reached or memory
        // runs out.
        List<Object> doNotOptimizeAway = new LinkedList<Object>();
        while (memory > 0) {
            try {
                // Each chunk is capped just below Integer.MAX_VALUE, which keeps it within the
                // array lengths a JVM accepts.
                long chunk = Math.min(memory, Integer.MAX_VALUE - 8);
                memory -= chunk;
                doNotOptimizeAway.add(new Object[(int)chunk]);
            }
            catch (OutOfMemoryError e) {
                // On return, the list becomes unreachable, so everything allocated here is
                // collectable.
                return;
            }
        }
    }

    /**
     * A map whose values are held by SoftReferences registered on one queue. Mappings whose values
     * the GC cleared are dropped lazily by purge() at the start of most calls.
     */
    private static class SoftReferenceMap<K, V>  implements Map<K, V>
    {
        private final Map<K, SoftWrapper> fMap;
        private final ReferenceQueue<V> fDisposalQueue;

        public SoftReferenceMap() {
            fMap = new HashMap<K, SoftWrapper>();
            fDisposalQueue = new ReferenceQueue<V>();
        }

        @SuppressWarnings("unchecked")
        private void purge() {
            SoftWrapper wrapper;
            // poll() never blocks. Each enqueued wrapper carries its key, so its mapping can be
            // removed.
            while ((wrapper = (SoftWrapper)fDisposalQueue.poll()) != null) {
                fMap.remove(wrapper.getKey());
            }
        }

        @Override
        public int size() {
            purge();
            return fMap.size();
        }

        @Override
        public boolean isEmpty() {
            purge();
            return fMap.isEmpty();
        }

        @Override
        public boolean containsKey(Object key) {
            purge();
            return fMap.containsKey(key);
        }

        @Override
        public boolean containsValue(Object queriedValue) {
            purge();
            for (SoftWrapper holder : fMap.values()) {
                if (!Utilities.areValuesDifferent(queriedValue, holder.get())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public V get(Object key) {
            purge();
            // The value can still come back null if the GC clears it between purge() and this
            // read.
            return containsKey(key) ? fMap.get(key).get() : null;
        }

        @Override
        public V put(K key, V value) {
            purge();
            // The previous value is read before it is replaced, and it is null if that value was
            // already collected.
            V oldValue = get(key);
            fMap.put(key, new SoftWrapper(key, value));
            return oldValue;
        }

        @Override
        public V remove(Object key) {
            purge();
            return containsKey(key) ? fMap.remove(key).get() : null;
        }

        @Override
        public void putAll(@NotNull Map<? extends K, ? extends V> m) {
            purge();
            for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
                fMap.put(entry.getKey(), new SoftWrapper(entry.getKey(), entry.getValue()));
            }
        }

        @Override
        public void clear() {
            fMap.clear();
        }

        @Override
        @NotNull
        public Set<K> keySet() {
            purge();
            // This returns the inner map's live key set, not a copy.
            return fMap.keySet();
        }

        @Override
        @NotNull
        public Collection<V> values() {
            purge();

            Collection<V> values = new LinkedList<V>();
            for (SoftWrapper holder : fMap.values()) {
                V value = holder.get();
                if (value != null) {
                    values.add(value);
                }
            }
            return values;
        }

        @Override
        @NotNull
        public Set<Entry<K, V>> entrySet() {
            purge();

            Set<Entry<K, V>> entries = new LinkedHashSet<Entry<K, V>>();
            for (Entry<K, SoftWrapper> entry : fMap.entrySet()) {
                V value = entry.getValue().get();
                if (value != null) {
                    // Each entry holds its value strongly, so the returned set keeps those values
                    // alive while it is held.
                    entries.add(new SoftEntry(entry.getKey(), value));
                }
            }
            return entries;
        }

        /**
         * The key is stored with the reference so that purge() can find the mapping once the value
         * is collected.
         */
        private class SoftWrapper extends SoftReference<V> {
            private final K fKey;

            private SoftWrapper(K key, V value) {
                super(value, fDisposalQueue);
                fKey = key;
            }

            K getKey() {
                return fKey;
            }
        }

        private class SoftEntry implements Entry<K, V>
        {
            private final K fKey;
            private final V fValue;

            SoftEntry(K key, V value) {
                fKey = key;
                fValue = value;
            }

            @Override
            public K getKey() {
                return fKey;
            }

            @Override
            public V getValue() {
                return fValue;
            }

            @Override
            public V setValue(V value) {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * {@code LRUPredicate} decides whether the eldest entry of the primary map
     * should be evicted.
     */
    public static interface LRUPredicate<K, V> {
        /**
         * Called when the {@link LRUMap} is testing to see if it should
         * evict the eldest entry.
         *
         * @param eldestEntry The oldest entry in the primary map.
         * @param immutableMap An unmodifiable version of the LRUMap.
         * @return {@code true} if and only if an entry should be evicted from the primary map.
         */
        boolean evictEldestEntry(Map.Entry<K, V> eldestEntry, Map<K, V> immutableMap);
    }
}
