package com.mathworks.toolbox.shared.computils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Apply a {@link Transformer} to each element in a list of elements of type <code>T</code>, and
 * accumulate the results.
 * <p>
 * Clients will essentially see the flow of data from methods of types <code>T</code> (via the
 * {@link Transformer#transform(java.lang.Object)} method) to those of type <code>U</code> (those
 * contained in the returned collection).
 * </p>
 */
public class ListTransformer
{
    /**
     * Create a collection of type <code>U</code>s that result from applying
     * {@link Transformer#transform(java.lang.Object)} on each element in the collection of
     * <code>T</code>s passed in. <code>null</code> results are skipped.
     * 
     * @param transformer
     *            the application of this transformer simply enables us to get to the type we want
     *            to have in the returned collection.
     * @param source
     *            the source of <code>T</code>s.
     * @return a collection of <code>U</code>s.
     * @throws E
     *             on error.
     */
    public static <T, U, E extends Exception> Collection<U> transform(final Iterable<T> source,
                                                                      final Transformer<T, U, E> transformer) throws E
    {
        // Returns a new ArrayList that keeps the source's iteration order. An empty source gives
        // an empty list, never null.
        final Collection<U> result = new ArrayList<U>();
        for (final T sourceElement : source) {
            // If the transformer throws, the exception leaves at once and any partly built result
            // is discarded.
            final U transformedElement = transformer.transform(sourceElement);
            // Null results are skipped, which is how a ListFilter removes rejected elements. A
            // null source element reaches the transformer unchanged.
            if (transformedElement != null) {
                result.add(transformedElement);
            }
        }
        return result;
    }

    /**
     * Create a collection of type <code>U</code>s that result from applying
     * {@link Transformer#transform(java.lang.Object)} on each element in the collection of
     * <code>T</code>s passed in.
     *
     * @param transformer the application of this transformer simply enables us to get to the type
     *                    we want to have in the returned collection.
     * @param source      the source of <code>T</code>s.
     * @throws E
     *             on error.
     */
    public static <T, U, E extends Exception> Collection<U> transform(Transformer<T, U, E> transformer,
                                                                      Iterable<T> source) throws E
    {
        // Same as the other overload with the arguments in the opposite order. Both overloads
        // share one implementation.
        return transform(source, transformer);
    }

    /**
     * Create a collection of type <code>U</code>s that result from applying
     * {@link SafeTransformer#transform(java.lang.Object)} on each element in the {@link Iterable} of
     * <code>T</code>s passed in. <code>null</code> results are skipped.
     * 
     * @param transformer
     *            the application of this transformer simply enables us to get to the type we want
     *            to have in the returned collection.
     * @param source
     *            the source of <code>T</code>s.
     * @return a collection of <code>U</code>s.
     */
    public static <T, U> Collection<U> transform(final Iterable<T> source,
                                                 final SafeTransformer<T, U> transformer)
    {
        // Same contract as the Transformer version, without checked exceptions. The result keeps
        // source order and has no null entries.
        final Collection<U> result = new ArrayList<U>();
        for (final T sourceElement : source) {
            final U transformedElement = transformer.transform(sourceElement);
            if (transformedElement != null) {
                result.add(transformedElement);
            }
        }
        return result;
    }

    /**
     * Create a collection of type <code>U</code>s that result from applying
     * {@link SafeTransformer#transform(java.lang.Object)} on each element in the {@link Iterable} of
     * <code>T</code>s passed in.
     *
     * @param transformer the application of this transformer simply enables us to get to the type
     *                    we want to have in the returned collection.
     * @param source      the source of <code>T</code>s.
     * @return a collection of <code>U</code>s.
     */
    public static <T, U> Collection<U> transform(final SafeTransformer<T, U> transformer,
                                                 final Iterable<T> source)
    {
        return transform(source, transformer);
    }

    /**
     * Create a collection of type <code>U</code>s that result from applying
     * {@link Transformer#transform(java.lang.Object)} on each element in the collection of
     * <code>T</code>s passed in, accumulating the results of the transformations into a single
     * {@link Collection}.
     *
     * @param transformer the application of this transformer simply enables us to get to the type
     *                    we want to have in the returned collection.
     * @param source      the source of <code>T</code>s.
     * @throws E
     *             on error.
     */
    public static <T, U, E extends Exception> Collection<U> accumulate(final Transformer<T, Collection<U>, E> transformer,
                                                                       final Iterable<T> source) throws E
    {
        // Flattens the transformer's per-element collections into one list. For example, {1,2} and
        // {3} give [1,2,3], in source order.
        final Collection<U> result = new ArrayList<U>();
        for (final T sourceElement : source) {
            final Collection<U> transformedElements = transformer.transform(sourceElement);
            // A null collection contributes nothing. Null entries inside a returned collection are
            // kept, unlike in transform.
            if (transformedElements != null) {
                result.addAll(transformedElements);
            }
        }
        return result;
    }

    /**
     * Create a collection of type <code>U</code>s that result from applying
     * {@link SafeTransformer#transform(java.lang.Object)} on each element in the collection of
     * <code>T</code>s passed in, accumulating the results.
     *
     * @param transformer the application of this transformer simply enables us to get to the type
     *                    we want to have in the returned collection.
     * @param source      the source of <code>T</code>s.
     * @return a collection of <code>U</code>s.
     */
    public static <T, U> Collection<U> accumulate(final SafeTransformer<T, Collection<U>> transformer,
                                                  final Iterable<T> source)
    {
        final Collection<U> result = new ArrayList<U>();
        for (final T sourceElement : source) {
            // A null collection is skipped. Its contents, including any nulls, are otherwise added
            // in order.
            final Collection<U> transformedElements = transformer.transform(sourceElement);
            if (transformedElements != null) {
                result.addAll(transformedElements);
            }
        }
        return result;
    }

    /**
     * Create a map out of the supplied <code>V</code>s, using the supplied
     * {@link Transformer} to extract the appropriate keys which will be used to add the
     * elements to the created {@link Map}.
     *
     * @param source      the source of the elements to enter into the {@link Map}.
     * @param transformer
     *            the {@link Transformer} used to generate the keys.
     * @return a map of <code>V</code>s keyed on the <code>K</code>s
     *         <code>transformer</code> creates from the individual <code>V</code>s.
     * @throws E
     *             on error.
     */
    public static <K, V, E extends Exception> Map<K, V> asMap(final Iterable<V> source,
                                                              final Transformer<V, K, E> transformer) throws E
    {
        // Keys come from the transformer and the values are the elements themselves. The HashMap
        // keeps no source order.
        final Map<K, V> map = new HashMap<K, V>();
        for (final V element : source) {
            final K key = transformer.transform(element);
            // On a duplicate key the later element replaces the earlier one. For example, keys
            // a,b,a keep the third element under a. A null key is allowed.
            map.put(key, element);
        }
        return map;
    }

    /**
     * Create a map out of the supplied <code>V</code>s, using the supplied
     * {@link SafeTransformer} to extract the appropriate keys which will be used to add the
     * elements to the created {@link Map}.
     *
     * @param source      the source of the elements to enter into the {@link Map}.
     * @param transformer the {@link SafeTransformer} used to generate the keys.
     * @return a map of <code>V</code>s keyed on the <code>K</code>s
     *         <code>transformer</code> creates from the individual <code>V</code>s.
     */
    public static <K, V> Map<K, V> asMap(final Iterable<V> source,
                                         final SafeTransformer<V, K> transformer)
    {
        final Map<K, V> map = new HashMap<K, V>();
        for (final V element : source) {
            // Same duplicate rule: the last element with a given key wins, and earlier ones are
            // silently dropped.
            final K key = transformer.transform(element);
            map.put(key, element);
        }
        return map;
    }
}
