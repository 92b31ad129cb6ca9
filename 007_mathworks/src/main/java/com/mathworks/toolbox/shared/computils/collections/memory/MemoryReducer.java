/*
 * Swaps an empty map or collection for the shared immutable empty instance from Collections;
 * non-empty inputs are returned unchanged.
 */
package com.mathworks.toolbox.shared.computils.collections.memory;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class MemoryReducer
{
    static <K, V> Map<K, V> apply(Map<K, V> map) {
        return map.isEmpty() ? Collections.<K, V>emptyMap() : map;
    }

    /**
     * An empty collection of any kind, a set included, comes back as an empty List.
     */
    static <T> Collection<T> apply(Collection<T> coll) {
        return coll.isEmpty() ? Collections.<T>emptyList() : coll;
    }
}
