/*
 * Maps the items of an iterable into a list or a map by handing the work to the like-named methods
 * of the collections package ListTransformer. Each result then passes through MemoryReducer.apply,
 * so an empty result becomes a shared immutable empty collection. The transform and generateMap
 * overloads size a fresh container from the input's size, while the WithFactory overloads take any
 * factory. Transformer overloads rethrow its checked exception E; SafeTransformer overloads throw
 * none.
 */
package com.mathworks.toolbox.shared.computils.collections.memory;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections15.Factory;

public class ListTransformer
{
    /**
     * Caps the starting capacity at DEFAULT_ARRAY_SIZE: an input of 3 items gives an ArrayList of
     * capacity 3, and one of 500 items gives capacity 10, after which the list grows as items are
     * added.
     */
    private static class SizedListFactory<T> implements Factory<Collection<T>> {
        private static int DEFAULT_ARRAY_SIZE = 10;
        private final int fSize;

        public SizedListFactory(Integer size) {
            fSize = size < DEFAULT_ARRAY_SIZE ? size : DEFAULT_ARRAY_SIZE;
        }

        public Collection<T> create() {
            return new ArrayList<>(fSize);
        }
    }

    public static <T, U, E extends Exception> Collection<U> transform(Collection<T> collection, Transformer<T, U, E> transformer) throws E {
        return transformWithFactory(collection, transformer, new SizedListFactory<>(collection.size()));
    }

    public static <T, U> Collection<U> transform(Collection<T> collection, SafeTransformer<T, U> transformer) {
        return transformWithFactory(collection, transformer, new SizedListFactory<>(collection.size()));
    }

    /**
     * Unlike the list path, the map's capacity is not capped: a 500-item input makes a HashMap
     * with initial capacity 500.
     */
    public static <K, V> Map<K, V> generateMap(Collection<K> collection, SafeTransformer<K, V> transformer) {
        return generateMapWithFactory(collection, transformer, new SizedMapFactory<K, V>(collection.size()));
    }

    public static <K, V, E extends Exception> Map<K, V> generateMap(Collection<K> collection, Transformer<K, V, E> transformer) throws E {
        return generateMapWithFactory(collection, transformer, new SizedMapFactory<K, V>(collection.size()));
    }

    /**
     * Apply an action to each item of the collection; the returned collection will be created
     * from the supplied factory.
     */
    public static <T, U, E extends Exception> Collection<U> transformWithFactory(Iterable<T> collection, Transformer<T, U, E> transformer, Factory<Collection<U>> factory) throws E {
       // An empty result comes back from MemoryReducer as Collections.emptyList(), not as a
       // collection from the factory, so callers must not add to it.
       return MemoryReducer.apply(com.mathworks.toolbox.shared.computils.collections.ListTransformer.transformWithFactory(collection, transformer, factory));
    }

    /**
     * Apply an action to each item of the collection; the returned collection will be created
     * from the supplied factory.
     */
    public static <T, U> Collection<U> transformWithFactory(Iterable<T> collection, SafeTransformer<T, U> transformer, Factory<Collection<U>> factory) {
        return MemoryReducer.apply(com.mathworks.toolbox.shared.computils.collections.ListTransformer.transformWithFactory(collection, transformer, factory));
    }

    public static <K, V, E extends Exception> Map<K, V> generateMapWithFactory(Iterable<K> collection, Transformer<K, V, E> transformer, Factory<Map<K, V>> factory) throws E {
        // Likewise, an empty map result is replaced by Collections.emptyMap(), which rejects put.
        return MemoryReducer.apply(com.mathworks.toolbox.shared.computils.collections.ListTransformer.generateMapWithFactory(collection, transformer, factory));
    }

    public static <K, V> Map<K, V> generateMapWithFactory(Iterable<K> collection, SafeTransformer<K, V> transformer, Factory<Map<K, V>> factory) {
        return MemoryReducer.apply(com.mathworks.toolbox.shared.computils.collections.ListTransformer.generateMapWithFactory(collection, transformer, factory));
    }
}
