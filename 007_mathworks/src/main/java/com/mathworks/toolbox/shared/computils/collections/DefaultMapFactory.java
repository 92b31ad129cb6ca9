package com.mathworks.toolbox.shared.computils.collections;

import org.apache.commons.collections15.Factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the empty hash maps that the transformers fill when no other map factory is given.
 */
public class DefaultMapFactory<K, V> implements Factory<Map<K, V>> {
    @Override
    public Map<K, V> create() {
        return new HashMap<K, V>();
    }
}
