/*
 * Computes which items were deleted, added or modified between two collections by matching them on
 * a string key. The convenience overloads fill in defaults: the UUID of a Unique as the key, and
 * then plain equals as the modification test. All three feed the four-argument overload. That
 * overload builds a key map for each side and subtracts the key sets to get deletions and
 * additions. It then removes those keys so that only shared keys are left to compare. The result
 * is a fixed, precomputed difference; later changes to the input collections do not affect it.
 */
package com.mathworks.toolbox.cmlinkutils.collections.change;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;

public class CollectionComparator {
	/**
	 * Keys each item by its UUID, so an item whose fields changed but whose UUID is the same
	 * counts as modified rather than as deleted and re-added.
	 */
	public static <T extends Unique> CollectionDifference<T> compare(
		final Collection<T> before,
		final Collection<T> after) {
		
		SafeTransformer<T, String> uuidTransformer = new SafeTransformer<T, String>() {
			@Override
			public String transform(final T unique) {
				return unique.getUUID();
			}
		};
		
		return compare(before, after, uuidTransformer);
	}

	public static <T> CollectionDifference<T> compare(
		final Collection<T> before,
		final Collection<T> after,
		final SafeTransformer<T, String> keyGenerator) {

		// Only zero versus nonzero matters to the caller: zero means unchanged. This is not an
		// ordering and must not be used for sorting.
		Comparator<T> equalityTester = new Comparator<T>() {
			@Override
			public int compare(final T arg0, final T arg1) {
				
				return arg0.equals(arg1) ? 0 : 1;
			}
		};
		
		return compare(before, after, keyGenerator, equalityTester);
	}
	
	public static <T> CollectionDifference<T> compare(
		final Collection<T> before,
		final Collection<T> after,
		final SafeTransformer<T, String> keyGenerator,
		final Comparator<T> differenceTest) {
		
		Map<String, T> oldEntries = ListTransformer.asMap(before, keyGenerator);
		Map<String, T> newEntries = ListTransformer.asMap(after, keyGenerator);

		// Keys only in the old map are deletions. Example: before {a, b} and after {b, c} give
		// deletions {a}, additions {c}, and only b is left to compare.
		Collection<String> removedUUIDs = new HashSet<String>(oldEntries.keySet());
		removedUUIDs.removeAll(newEntries.keySet());
		final Collection<T> removed = getValues(oldEntries, removedUUIDs);

		Collection<String> addedUUIDs = new HashSet<String>(newEntries.keySet());
		addedUUIDs.removeAll(oldEntries.keySet());
		final Collection<T> added = getValues(newEntries, addedUUIDs);

		// After this pruning, both maps hold exactly the shared keys. getDifferences therefore
		// finds every old key in newEntries.
		removeAllKeys(oldEntries, removedUUIDs);
		removeAllKeys(newEntries, addedUUIDs);
		
		final Collection<Pair<T, T>> modifications = getDifferences(oldEntries, newEntries, differenceTest);
		
		return new CollectionDifference<T>() {
			
			@Override
			public Collection<T> getDeletions() {
				return removed;
			}
			
			@Override
			public Collection<T> getAdditions() {
				return added;
			}

			@Override
			public Collection<Pair<T, T>> getModifications() {
				return modifications;
			}
		};
	}

	/**
	 * Looks up each key in the map. The result follows the key collection's iteration order, which
	 * for the HashSet callers here is unspecified.
	 */
	private static <K,V> Collection<V> getValues(
		final Map<K, V> oldEntries,
		final Collection<K> removedUUIDs) {
		
		Collection<V> removed = new ArrayList<V>();
		for (K uuid : removedUUIDs) {
			V deleted = oldEntries.get(uuid);
			removed.add(deleted); 
		}

		return removed;
	}

	/**
	 * Pairs are stored as (old, new), but the test is called with the new entry first. A test that
	 * is not symmetric sees its arguments in that order.
	 */
	private static <T> Collection<Pair<T, T>> getDifferences(
		final Map<String, T> oldEntries,
		final Map<String, T> newEntries,
		final Comparator<T> differenceTest) {

		Collection<Pair<T, T>> differences = new ArrayList<Pair<T, T>>();
		for (Map.Entry<String, T> entry : oldEntries.entrySet()) {
			T newEntry = newEntries.get(entry.getKey());
			T oldEntry = entry.getValue();
			if (differenceTest.compare(newEntry, oldEntry) != 0) {
				differences.add(new Pair<T, T>(oldEntry, newEntry));
			}
		}
		
		return differences;
	}

	private static <T> boolean compare(final T p1, final T p2) {
		if (p1 == null || p2 == null) {
			return true;
		}
		else {
			return p1.equals(p2);
		}
	}

	private static <T> void removeAllKeys(
		final Map<String, T> map,
		final Collection<String> keys) {
		
		for (String key : keys) {
			map.remove(key);
		}
	}
}
