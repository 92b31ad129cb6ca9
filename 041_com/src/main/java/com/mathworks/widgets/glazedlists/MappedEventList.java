package com.mathworks.widgets.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;

import com.mathworks.util.Converter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A cache of FilterLists organized into groups based on some key accessor.  This replaces
 * the use of separate GroupingLists for each group.
 */
public final class MappedEventList<K, V> {
    /**
     * Holds one filtered list per key, created on first request and then reused.
     */
    private final EventList<V> fList;
    private final Converter<V, K> fKeyAccessor;
    private final Map<K, DisposableList<V>> fMap;

    /**
     * To avoid unlimited growth of this cache, we use the number of
     * empty-lists in the cache (empty lists are most likely lists linked to disposed
     * panels) as the upper bound.  If the number of empty elements reach the upper
     * limit, the Map will be pruned.
     */
    private static final int EMPTY_LIMIT = 100;

    public MappedEventList(EventList<V> list, Converter<V, K> keyAccessor) {
        fList = list;
        fKeyAccessor = keyAccessor;
        fMap = new HashMap<K, DisposableList<V>>();
    }

    /**
     * Keys are compared with equals and hashed by the map. The key accessor must return a non-null
     * key for every element.
     */
    public DisposableList<V> get(final K key) {
        DisposableList<V> filterList = fMap.get(key);
        if (filterList == null) {
            Matcher<V> matcher = new Matcher<V>() {
                public boolean matches(V item) {
                    K objectKey = fKeyAccessor.convert(item);
                    return objectKey.equals(key);
                }
            };

            filterList = new DisposableList<V>(new FilterList<V>(fList, matcher)) {
                @Override
                    public void dispose() {
                        // A non-empty list is never disposed or evicted. An empty one is evicted
                        // only when at least EMPTY_LIMIT cached lists are empty; counting stops at
                        // the limit. With 99 empty lists the call does nothing, and the list stays
                        // cached.
                        if (isEmpty()) {
                            int count = 0;
                            for (Iterator i = fMap.values().iterator(); i.hasNext() && count < EMPTY_LIMIT;) {
                                DisposableList l = (DisposableList) i.next();
                                count += l.isEmpty() ? 1 : 0;
                            }
                            if (count >= EMPTY_LIMIT) {
                                fMap.remove(key);

                                // if this list has not been silently evicted and we are
                                // being asked to dispose it manually, we need to dispose
                                // it.
                                if (!this.isValid()) {
                                    // Disposes the underlying FilterList as well.
                                    super.dispose();
                                }
                            }
                        }
                    }
            };
            fMap.put(key, filterList);
        }
        return filterList;
    }
}
