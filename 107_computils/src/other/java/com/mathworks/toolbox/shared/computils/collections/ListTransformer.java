/*
 * Static helpers that build a new ArrayList or HashMap from an Iterable by applying a
 * caller-supplied transformer to each element in iteration order. Most operations come in two
 * forms: one takes a Transformer whose checked exception type E passes straight out to the caller,
 * and the other takes a SafeTransformer that declares none. The overloads with swapped argument
 * order only delegate.
 */
package com.mathworks.toolbox.shared.computils.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Utility methods for transforming or creating a collection using an existing one.
 *
 */
public class ListTransformer {

    /**
     * Transform one collection into another, skipping null results.
     */
	public static <T, U, E extends Exception> Collection<U> transform(
			Iterable<T> in, Transformer<T, U, E> transformer) throws E {
		Collection<U> out = new ArrayList<U>();
		
		for (T e : in) {
			U val = transformer.transform(e);
			// Null results are dropped, so the output can be shorter than the input; for example,
			// inputs mapping to "a", null and "b" give ["a", "b"].
			if (val != null) {
			    out.add(val);
			}
		}
		return out;
	}

	public static <T, U, E extends Exception> Collection<U> transform(
			Transformer<T, U, E> transformer, Iterable<T> in) throws E {
		
		// Same result as the (in, transformer) form; only the argument order differs.
		return transform(in, transformer);
	}
	
	
	/**
	 * Transform one collection into another, skipping null results.
	 */
    public static <T, U> Collection<U> transform(Iterable<T> in, SafeTransformer<T, U> transformer) {
        Collection<U> out = new ArrayList<U>();
        
        for (T e : in) {
            U val = transformer.transform(e);
            if (val != null) {
                out.add(val);
            }
        }
        return out;
    }

    public static <T, U> Collection<U> transform(SafeTransformer<T, U> transformer, Iterable<T> in) {
        
        return transform(in, transformer);
    }
	
    public static <T, U> Collection<U> transform(SafeTransformer<T, U> transformer, T[] variableArgs) {
		// A null array yields an empty list instead of failing, and an empty array also ends up
		// empty through Arrays.asList.
		if (variableArgs == null) {
			return new ArrayList<U>();
		}
		return transform(transformer, Arrays.asList(variableArgs));
	}
	
	
	/**
	 * Accumulate the results of a transform that returns a collection.
	 */
	public static <T, U, E extends Exception> Collection<U> accumulate(Transformer<T, Collection<U>, E> collectionTransform, 
			Iterable<T> in) throws E {
		
		Collection<U> out = new ArrayList<U>();
		
		for (T e : in) {
			Collection<U> val = collectionTransform.transform(e);
			// A null collection adds nothing; other results are flattened in order, so [1, 2] then
			// [3] give [1, 2, 3].
			if (val != null) {
			    out.addAll(val);
			}
		}
		return out;
		
	}
	
	/**
	 * Accumulate the results of a transform that returns a collection.
	 */
	public static <T, U> Collection<U> accumulate(SafeTransformer<T, Collection<U>> collectionTransform, 
            Iterable<T> in) {
        
        Collection<U> out = new ArrayList<U>();
        
        for (T e : in) {
            Collection<U> val = collectionTransform.transform(e);
            if (val != null) {
                out.addAll(val);
            }
        }
        return out;
        
    }
	
	
	/**
	 * Generate a map from a collection.
	 */
	public static <K, V, E extends Exception>  
		Map<K, V> asMap(Iterable<V> in, 
			Transformer<V, K, E> keyGen) throws E {
		
		Map<K, V> out = new HashMap<K, V>();

		for (V v : in) {
			K k = keyGen.transform(v);
			// When two elements produce the same key, the later one replaces the earlier one, so
			// the map can have fewer entries than the input.
			out.put(k, v);
		}
		return out;
	}
	
	
	public static <K, V> Map<K, V> asMap(Iterable<V> in, 
            SafeTransformer<V, K> keyGen) {
        
        Map<K, V> out = new HashMap<K, V>();

        for (V v : in) {
            K k = keyGen.transform(v);
            out.put(k, v);
        }
        return out;
    }
		
	/**
	 * Generate a map from a collection.
	 */
	public static <K, V> Map<K, V> generateMap(Iterable<K> in, SafeTransformer<K, V> transformer) {
		Map<K, V> out = new HashMap<K, V>();
		for (K k : in) {
			// Unlike transform, a null result is kept as the entry's value, and a repeated input
			// key keeps the value computed last.
			out.put(k, transformer.transform(k));
		}
		return out;
	}

	/**
	 * Generate a map from a collection.
	 */
	public static <K, V, E extends Exception> Map<K, V> generateMap(Iterable<K> in, Transformer<K, V, E> transformer) throws E {
		Map<K, V> out = new HashMap<K, V>();
		for (K k : in) {
			out.put(k, transformer.transform(k));
		}
		return out;
	}
	
}
