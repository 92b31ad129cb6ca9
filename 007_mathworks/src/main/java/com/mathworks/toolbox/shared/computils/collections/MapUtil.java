package com.mathworks.toolbox.shared.computils.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapUtil {
    /**
     * Create a map containing a single value.
     */
    public static <K, V> Map<K, V> mapFrom(K key, V value) {
        // The result is a mutable HashMap, so callers can add further entries.
        Map<K, V> map = new HashMap<K, V>();
        map.put(key, value);
        return map;
    }

    /**
     * Filter a map by keeping all key/value pairs where the key is in the given collection.
     * @param map the map to be filtered.
     * @param keys the keys to include in the filtered map.
     * @return a new filtered map.
     */
    public static <K, V> Map<K, V> filterKeys(final Map<K, V> map, final Collection<K> keys) {
        // Only keys present in both the map and the collection survive. Requested keys missing
        // from the map are ignored, and each entry costs one contains call on keys.
        return MapTransformer.transform(map, new SafeListFilter<Map.Entry<K, V>>() {
            @Override
            public boolean accept(Map.Entry<K, V> item) {
                return keys.contains(item.getKey());
            }
        });
    }
}
