package com.mathworks.toolbox.shared.computils.collections.memory;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.util.Map;

import org.apache.commons.collections15.Factory;

/**
 * Methods to transform a map of (S,T) to a map of (K,V), for example:
 *
 * <ul>
 *      <li>Transform all the entries of a Map[Int,Person] into Map[Person,String]</li>
 * </ul>
 *
 * When you pass a Transformer to this class, it's actually the Entry set that
 * you're passing through.
 */
public class MapTransformer {

    /**
     * Map from one collection to a transformer
     */
    public static <S, T, K, V, E extends Exception> Map<K, V> transform(Map<S, T> sMap, final Transformer<Map.Entry<S, T>, Map.Entry<K, V>, E> transformer) throws E {
        // The result map's initial capacity equals the number of source entries.
        return transformWithFactory(sMap, transformer, new SizedMapFactory<K, V>(sMap.size()));
    }

    /**
     * Map from one collection to a transformer
     */
    public static <S, T, K, V> Map<K, V> transform(Map<S, T> sMap, final SafeTransformer<Map.Entry<S, T>, Map.Entry<K, V>> transformer) {
        return transformWithFactory(sMap, transformer, new SizedMapFactory<K, V>(sMap.size()));
    }

    /**
     * Map from one collection to a transformer.  Return a map created from the factory.
     */
    public static <S, T, K, V, E extends Exception> Map<K, V> transformWithFactory(Map<S, T> sMap, final Transformer<Map.Entry<S, T>, Map.Entry<K, V>, E> transformer, final Factory<Map<K, V>> factory) throws E {
        // If the transformed map is empty, the immutable Collections.emptyMap() is returned
        // instead of the factory's map, so callers must not put into it.
        return MemoryReducer.apply(com.mathworks.toolbox.shared.computils.collections.MapTransformer.transformWithFactory(sMap, transformer, factory));
    }

    /**
     * Map from one collection to a transformer.  Return a map created from the factory.
     */
    public static <S, T, K, V> Map<K, V> transformWithFactory(Map<S, T> sMap, final SafeTransformer<Map.Entry<S, T>, Map.Entry<K, V>> transformer, final Factory<Map<K, V>> factory) {
        return MemoryReducer.apply(com.mathworks.toolbox.shared.computils.collections.MapTransformer.transformWithFactory(sMap, transformer, factory));
    }
}
