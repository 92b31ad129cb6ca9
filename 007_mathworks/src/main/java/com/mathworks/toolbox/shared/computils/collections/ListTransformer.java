package com.mathworks.toolbox.shared.computils.collections;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Factory;

/**
 * Utilities for transforming lists and iterables.
 */
public class ListTransformer
{
    /**
     * A single shared instance returns its input unchanged, so the unchecked cast in identity()
     * cannot produce a value of the wrong type.
     */
    private static SafeTransformer<Object, Object> IDENTITY = new SafeTransformer<Object, Object>() {
        @Override
        public Object transform(Object item) {
            return item;
        }
    };

    /**
     * Transform an iterable into a list.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param list The list to transform.
     * @param transform The transform to apply.
     * @return The transformed list.
     */
    public static <T, U, E extends Exception> Collection<U> transform(Iterable<T> list, Transformer<T, U, E> transform) throws E {
        // Each call gets a new ArrayList from its own factory, so results never share storage.
        return transformWithFactory(list, transform, new DefaultListFactory<U>());
    }

    /**
     * Transform an iterable into a list.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param list The list to transform.
     * @param transform The transform to apply.
     * @return The transformed list.
     */
    public static <T, U> Collection<U> transform(Iterable<T> list, SafeTransformer<T, U> transform) {
        return transformWithFactory(list, transform, new DefaultListFactory<U>());
    }

    /**
     * Transform an iterable into a list.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param list The list to transform.
     * @param transform The transform to apply.
     * @return The transformed list.
     */
    public static <T, U, E extends Exception> Collection<U> transform(Transformer<T, U, E> transform, Iterable<T> list) throws E {
        // Argument-order variant that delegates to the list-first overload.
        return transform(list, transform);
    }

    /**
     * Transform an iterable into a list.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param list The list to transform.
     * @param transform The transform to apply.
     * @return The transformed list.
     */
    public static <T, U> Collection<U> transform(SafeTransformer<T, U> transform, Iterable<T> list) {
        return transform(list, transform);
    }

    /**
     * Transform an array into a list.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param array The array to transform.
     * @param transform The transform to apply.
     * @return The transformed list.
     */
    public static <T, U> Collection<U> transform(SafeTransformer<T, U> transform, T[] array) {
        // A null array is treated like an empty one instead of throwing.
        if (array == null) return new ArrayList<U>();
        return transform(transform, Arrays.asList(array));
    }

    /**
     * Transform an array into a list.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param array The array to transform.
     * @param transform The transform to apply.
     * @return The transformed list.
     */
    public static <T, U> Collection<U> transform(T[] array, SafeTransformer<T, U> transform) {
        return transform(transform, array);
    }

    /**
     * Transform an iterable into a list, using the given list factory.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param list The list to transform.
     * @param transform The transform to apply.
     * @param factory The factory used to create the returned list.
     * @return The transformed list; will be an instance of list constructed by the given {@code factory}.
     */
    public static <T, U, E extends Exception> Collection<U> transformWithFactory(Iterable<T> list,
                                                                                 Transformer<T, U, E> transform,
                                                                                 Factory<Collection<U>> factory) throws E
    {
        // Null results from the transform are dropped, so the output can be shorter than the
        // input, and positions no longer line up with the source. If the transform throws, the
        // exception propagates and the partial result is discarded.
        final Collection<U> result = factory.create();

        for (T element : list) {
            final U transformedData = transform.transform(element);
            if(null != transformedData) {
                result.add(transformedData);
            }
        }

        return result;
    }

    /**
     * Transform an iterable into a list, using the given list factory.
     * Transformations that return {@code null} will be omitted from the resulting list.
     *
     * @param list The list to transform.
     * @param transform The transform to apply.
     * @param factory The factory used to create the returned list.
     * @return The transformed list; will be an instance of list constructed by the given {@code factory}.
     */
    public static <T, U> Collection<U> transformWithFactory(Iterable<T> list,
                                                            SafeTransformer<T, U> transform,
                                                            Factory<Collection<U>> factory)
    {
        // Same as the checked variant: null results are skipped and order follows the iterable's
        // iteration order.
        final Collection<U> result = factory.create();

        for (T element : list) {
            final U transformedData = transform.transform(element);
            if(null != transformedData) {
                result.add(transformedData);
            }
        }

        return result;
    }

    /**
     * This takes a transformation from single values to collections, and concatenates all the resulting
     * collections into one big collection.
     *
     * @param transform The transformation from {@code T}s to {@code Collections} of {@code U}s.
     * @param source A collection of {@code T}s.
     * @return The {@code Collection<U>}s resulting from the transforms, all joined together.
     */
    public static <T, U, E extends Exception> Collection<U> accumulate(final Transformer<T, Collection<U>, E> transform,
                                                                       final Iterable<T> source) throws E {
        // Results are concatenated into a new ArrayList in source order, with duplicates kept.
        return accumulateInto(new ArrayList<U>(), source, transform);
    }

    /**
     * This takes a transformation from single values to collections, and concatenates all the resulting
     * collections into one big collection.
     *
     * @param transform The transformation from {@code T}s to {@code Collections} of {@code U}s.
     * @param source A collection of {@code T}s.
     * @return The {@code Collection<U>}s resulting from the transforms, all joined together.
     */
    public static <T, U> Collection<U> accumulate(final SafeTransformer<T, Collection<U>> transform,
                                                  final Iterable<T> source) {
        return accumulateInto(new ArrayList<U>(), source, transform);
    }

    /**
     * This takes a transformation from single values to collections, and adds all the resulting
     * collections to the given base collection.
     *
     * @param base The collection the results are added to.
     * @param transform The transformation from {@code T}s to {@code Collections} of {@code U}s.
     * @param source A collection of {@code T}s.
     * @return The base collection, with the results of the transforms added.
     */
    public static <T, U, E extends Exception> Collection<U> accumulateInto(Collection<U> base,
                                                                           Iterable<T> source,
                                                                           Transformer<T, Collection<U>, E> transform) throws E {
        // The given base is mutated and returned, not copied. A null collection from the transform
        // counts as "nothing to add". A throw part-way leaves the earlier results already in base.
        for (T s : source) {
            Collection<U> t = transform.transform(s);
            if (t != null) {
                base.addAll(t);
            }
        }
        return base;
    }

    /**
     * This takes a transformation from single values to collections, and adds all the resulting
     * collections to the given base collection.
     *
     * @param base The collection the results are added to.
     * @param transform The transformation from {@code T}s to {@code Collections} of {@code U}s.
     * @param source A collection of {@code T}s.
     * @return The base collection, with the results of the transforms added.
     */
    public static <T, U> Collection<U> accumulateInto(Collection<U> base,
                                                      Iterable<T> source,
                                                      SafeTransformer<T, Collection<U>> transform) {
        // Same rules as the checked variant: base is mutated in place and null results are
        // skipped.
        for (T s : source) {
            Collection<U> t = transform.transform(s);
            if (t != null) {
                base.addAll(t);
            }
        }
        return base;
    }

    /**
     * Generates a mapping to values from keys obtained by applying a function to them.
     *
     * @param data The list to propagate
     * @param transform The function to map values to keys
     * @return a mapping as obtained by the function
     * @throws E The Exception the map transform can throw.
     */
    public static <K, V, E extends Exception> Map<K, V> asMap(Iterable<V> data,
                                                              Transformer<V, K, E> transform) throws E {
        // When two values map to the same key, the later value silently replaces the earlier one.
        // HashMap also accepts a null key.
        Map<K, V> result = new HashMap<K, V>();

        for(V value : data) {
            K key = transform.transform(value);
            result.put(key, value);
        }

        return result;
    }

    /**
     * Generates a mapping to values from keys obtained by applying a function to them.
     *
     * @param data The list to propagate
     * @param transform The function to map values to keys
     * @return a mapping as obtained by the function
     */
    public static <K, V> Map<K, V> asMap(Iterable<V> data, SafeTransformer<V, K> transform) {
        // Later values overwrite earlier ones with the same key, as in the checked variant.
        Map<K, V> result = new HashMap<K, V>();

        for(V value : data) {
            K key = transform.transform(value);
            result.put(key, value);
        }

        return result;
    }

    /**
     * Generates a mapping from keys to values obtained by applying a function to them.
     * This method differs from asMap in that the transform *generates* values from keys in the
     * collection.
     *
     * @param data The list to propagate
     * @param transform The function to map keys to values
     * @return a mapping as obtained by the function
     */
    public static <K, V> Map<K, V> generateMap(Iterable<K> data, SafeTransformer<K, V> transform) {
        return generateMapWithFactory(data, transform, new DefaultMapFactory<K, V>());
    }

    /**
     * Generates a mapping from keys to values obtained by applying a function to them.
     * This method differs from asMap in that the transform *generates* values from keys in the
     * collection.
     *
     * @param data The list to propagate
     * @param transform The function to map keys to values
     * @return a mapping as obtained by the function
     * @throws E The Exception the map transform can throw.
     */
    public static <K, V, E extends Exception> Map<K, V> generateMap(Iterable<K> data, Transformer<K, V, E> transform) throws E {
        // Unlike generateImmutableMap, null values are stored as-is here.
        return generateMapWithFactory(data, transform, new DefaultMapFactory<K, V>());
    }

    /**
     * Generates a mapping from keys to values obtained by applying a function to them.
     * This method differs from asMap in that the transform *generates* values from keys in the
     * collection.
     *
     * @param data The list to propagate
     * @param transform The function to map keys to values
     * @return a mapping as obtained by the function
     * @throws E The Exception the map transform can throw.
     */
    public static <K, V, E extends Exception> Map<K, V> generateMapWithFactory(Iterable<K> data,
                                                                               Transformer<K, V, E> transform,
                                                                               Factory<Map<K, V>> mapFactory) throws E
    {
        // Each key is stored with whatever the transform returns, including null. A repeated key
        // keeps the value from its last occurrence.
        Map<K, V> result = mapFactory.create();

        for(K key : data) {
            result.put(key, transform.transform(key));
        }

        return result;
    }

    /**
     * Generates a mapping from keys to values obtained by applying a function to them.
     * This method differs from asMap in that the transform *generates* values from keys in the
     * collection.
     *
     * @param data The list to propagate
     * @param transform The function to map keys to values
     * @return a mapping as obtained by the function
     */
    public static <K, V> Map<K, V> generateMapWithFactory(Iterable<K> data,
                                                          SafeTransformer<K, V> transform,
                                                          Factory<Map<K, V>> mapFactory)
    {
        // Null values are kept and repeated keys overwrite, the same as the checked variant.
        Map<K, V> result = mapFactory.create();

        for(K key : data) {
            result.put(key, transform.transform(key));
        }

        return result;
    }

    /**
     * Generates an immutable mapping from keys to values obtained by applying a function to them. This method differs from
     * asMap in that the transform *generates* values from keys in the collection. Keys whose value is {@code null} are omitted.
     * 
     * @param data
     *            The list to propagate
     * @param transform
     *            The function to map keys to values
     * @return a mapping as obtained by the function
     * @throws E
     *             The Exception the map transform can throw.
     */
    public static <K, V, E extends Exception> Map<K, V> generateImmutableMap(final Iterable<K> data, final Transformer<K, V, E> transform) throws E {
        // Iteration order of data is preserved in the map. A key that occurs twice makes build()
        // throw IllegalArgumentException, and a null key makes put throw NullPointerException.
        Builder<K, V> builder = new ImmutableMap.Builder<K, V>();
        for(K key : data) {
            V value = transform.transform(key);
            // The builder rejects null values, so they are filtered out here rather than stored.
            if (null != value) {
                builder.put(key, value);    
            }
        }
        return builder.build();
    }

    /**
     * Generates an immutable mapping from keys to values obtained by applying a function to them. This method differs from
     * asMap in that the transform *generates* values from keys in the collection. Keys whose value is {@code null} are omitted.
     * 
     * @param data
     *            The list to propagate
     * @param transform
     *            The function to map keys to values
     * @return a mapping as obtained by the function
     */
    public static <K, V> Map<K, V> generateImmutableMap(final Iterable<K> data, final SafeTransformer<K, V> transform) {
        // Same constraints as the checked variant: duplicate keys fail in build(), and null keys
        // fail in put.
        Builder<K, V> builder = new ImmutableMap.Builder<K, V>();
        for(K key : data) {
            V value = transform.transform(key);
            if (null != value) {
                builder.put(key, value);    
            }
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    public static <T> SafeTransformer<T, T> identity() {
        return (SafeTransformer<T, T>) IDENTITY;
    }

    /**
     * Each create() call returns a fresh, empty, mutable ArrayList.
     */
    private static class DefaultListFactory<U> implements Factory<Collection<U>> {
        @Override
        public Collection<U> create() {
            return new ArrayList<U>();
        }
    }
}
