package com.mathworks.toolbox.shared.computils.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Map utility methods.
 */
public class MapUtil
{
    /**
     * Produce a Map with a single key-value pair.
     * 
     * @param key
     *            the key of the singular entry to be included in the returned Map.
     * @param value
     *            the value of the singular entry to be included in the returned Map.
     * @param <K>
     *            key type.
     * @param <V>
     *            value type.
     * @return the map containing the supplied single key and value.
     */
    public static <K, V> Map<K, V> mapFrom(final K key, final V value)
    {
        // Returns a new mutable HashMap, so callers can add more entries. A null key or a null
        // value is stored as given.
        final Map<K, V> map = new HashMap<K, V>();
        map.put(key, value);
        return map;
    }
}
