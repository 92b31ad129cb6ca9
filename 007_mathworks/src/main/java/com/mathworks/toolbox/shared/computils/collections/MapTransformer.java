package com.mathworks.toolbox.shared.computils.collections;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;

import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections15.Factory;

/**
 * Utilities that rebuild a map entry by entry through a transformer.
 */
public class MapTransformer
{
    /**
     * Transform a map into another map.
     * Transformations that return {@code null} will be omitted from the resulting map.
     *
     * @param map The map to transform.
     * @param transform The transform to apply.
     * @return The transformed map.
     */
    public static <S, T, K, V, E extends Exception> Map<K, V> transform(Map<S, T> map,
                                                                        Transformer<Entry<S, T>, Entry<K, V>, E> transform) throws E {
        // If several transformed entries share a key, the later one in the source map's iteration
        // order wins.
        return transformWithFactory(map, transform, new DefaultMapFactory<K, V>());
    }

    /**
     * Transform a map into another map.
     * Transformations that return {@code null} will be omitted from the resulting map.
     *
     * @param map The map to transform.
     * @param transform The transform to apply.
     * @return The transformed map.
     */
    public static <S, T, K, V> Map<K, V> transform(Map<S, T> map,
                                                   SafeTransformer<Entry<S, T>, Entry<K, V>> transform) {
        return transformWithFactory(map, transform, new DefaultMapFactory<K, V>());
    }

    /**
     * Transform a map into another map, using the given map factory.
     * Transformations that return {@code null} will be omitted from the resulting map.
     *
     * @param map The map to transform.
     * @param transform The transform to apply.
     * @param mapFactory The factory used to create the returned map.
     * @return The transformed map; will be an instance of map constructed by the given {@code mapFactory}.
     */
    public static <S, T, K, V, E extends Exception> Map<K, V> transformWithFactory(final Map<S, T> map,
                                                                                   final Transformer<Entry<S, T>, Entry<K, V>, E> transform,
                                                                                   final Factory<Map<K, V>> mapFactory) throws E
    {
        final Map<K, V> result = mapFactory.create();

        for ( Map.Entry<S, T> mapElem : map.entrySet() ) {
            // A null entry means "omit". Otherwise only the entry's key and value are copied into
            // the result, not the entry object itself.
            final Entry<K, V> transformedMapEntry = transform.transform(mapElem);
            if (null != transformedMapEntry) {
                result.put(transformedMapEntry.getKey(), transformedMapEntry.getValue());
            }
        }

        return result;
    }

    /**
     * Transform a map into another map, using the given map factory.
     * Transformations that return {@code null} will be omitted from the resulting map.
     *
     * @param map The map to transform.
     * @param transform The transform to apply.
     * @param mapFactory The factory used to create the returned map.
     * @return The transformed map; will be an instance of map constructed by the given {@code mapFactory}.
     */
    public static <S, T, K, V> Map<K, V> transformWithFactory(Map<S, T> map,
                                                              SafeTransformer<Entry<S, T>, Entry<K, V>> transform,
                                                              Factory<Map<K, V>> mapFactory)
    {
        final Map<K, V> result = mapFactory.create();

        for ( Map.Entry<S, T> mapElem : map.entrySet() ) {
            final Entry<K, V> transformedMapEntry = transform.transform(mapElem);
            if (null != transformedMapEntry) {
                result.put(transformedMapEntry.getKey(), transformedMapEntry.getValue());
            }
        }

        return result;
    }

    /**
     * Transform a map into an immutable map.
     * Transformations that return {@code null} will be omitted from the resulting map.
     *
     * @param map The map to transform.
     * @param transform The transform to apply.
     * @return The transformed immutable map.
     */
    public static <S, T, K, V, E extends Exception> Map<K, V> transformAndMakeImmutable(final Map<S, T> map, final Transformer<Entry<S, T>, Entry<K, V>, E> transform) throws E {
        // The result keeps the source map's iteration order. Two transformed entries with the same
        // key make build() throw IllegalArgumentException, and a null key or value makes put throw
        // NullPointerException.
        final Builder<K, V> builder = new ImmutableMap.Builder<K, V>();
        for (final Map.Entry<S, T> mapElem : map.entrySet()) {
            final Entry<K, V> transformedMapEntry = transform.transform(mapElem);
            if (null != transformedMapEntry) {
                builder.put(transformedMapEntry.getKey(), transformedMapEntry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Transform a map into an immutable map.
     * Transformations that return {@code null} will be omitted from the resulting map.
     *
     * @param map The map to transform.
     * @param transform The transform to apply.
     * @return The transformed immutable map.
     */
    public static <S, T, K, V> Map<K, V> transformAndMakeImmutable(final Map<S, T> map, final SafeTransformer<Entry<S, T>, Entry<K, V>> transform) {
        // Same constraints as the checked variant: duplicate keys fail in build(), and null keys
        // or values fail in put.
        final Builder<K, V> builder = new ImmutableMap.Builder<K, V>();
        for (final Map.Entry<S, T> mapElem : map.entrySet()) {
            final Entry<K, V> transformedMapEntry = transform.transform(mapElem);
            if (null != transformedMapEntry) {
                builder.put(transformedMapEntry.getKey(), transformedMapEntry.getValue());
            }
        }
        return builder.build();
    }
}
