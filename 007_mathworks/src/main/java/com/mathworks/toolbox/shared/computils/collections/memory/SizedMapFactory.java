/*
 * Builds HashMaps whose initial capacity is fixed at construction; each create() call returns a
 * new, separate map.
 */
package com.mathworks.toolbox.shared.computils.collections.memory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Factory;

class SizedMapFactory<S, T> implements Factory<Map<S,T>> {

    private final int fSize;

    public SizedMapFactory(Integer size) {
        fSize = size;
    }

    public Map<S,T> create() {
        return new HashMap<>(fSize);
    }
}
