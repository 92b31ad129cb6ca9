/*
 * Compares two snapshot entry collections through CollectionComparator. Each entry is keyed by
 * path plus a file or directory tag, and an entry counts as modified when its markers differ.
 * generate reduces that detailed result to sorted-free path lists for reporting.
 * generateDetailedDifference keeps the full entries for callers that need markers.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionComparator;
import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.util.Pair;

import java.util.Collection;
import java.util.Comparator;

public class SnapshotComparator {

	public static <T> SnapshotDifference generate(
		final Collection<SnapshotEntry<T>> oldEntries,
		final Collection<SnapshotEntry<T>> newEntries) {

		final CollectionDifference<SnapshotEntry<T>> diff = generateDetailedDifference(oldEntries, newEntries);
		final Collection<String> removedPaths = ListTransformer.transform(diff.getDeletions(), new PathExtractor<T>());
		final Collection<String> addedPaths = ListTransformer.transform(diff.getAdditions(), new PathExtractor<T>());
		// For a modification, the old entry's path is reported. Both entries share a key, so their
		// paths are the same.
		final Collection<String> modifiedPaths = ListTransformer.transform(diff.getModifications(), new FirstPathExtractor<T>());
		
		return new SnapshotDifference() {
			
			@Override
			public Collection<String> getDeletions() {
				return removedPaths;
			}
			
			@Override
			public Collection<String> getAdditions() {
				return addedPaths;
			}

			@Override
			public Collection<String> getModifications() {
				return modifiedPaths;
			}
		};
	}

	/**
	 * Reduces an entry to its path string, discarding its marker and parent flag.
	 */
	private static class PathExtractor<T> implements SafeTransformer<SnapshotEntry<T>, String> {
		@Override
		public String transform(final SnapshotEntry<T> p1) {
			return p1.getPath();
		}
	}

	private static class FirstPathExtractor<T> implements SafeTransformer<Pair<SnapshotEntry<T>, SnapshotEntry<T>>, String> {
		@Override
		public String transform(final Pair<SnapshotEntry<T>, SnapshotEntry<T>> p1) {
			return p1.getFirst().getPath();
		}
	}

	public static <T> CollectionDifference<SnapshotEntry<T>> generateDetailedDifference(
		final Collection<SnapshotEntry<T>> before,
		final Collection<SnapshotEntry<T>> after) {
		
		SafeTransformer<SnapshotEntry<T>, String> keyGenerator = new SafeTransformer<SnapshotEntry<T>, String>() {
			
			@Override
			public String transform(final SnapshotEntry<T> p1) {
				// The tag means a path that changes kind is not a modification. If "src/a" is a
				// file before and a directory after, the keys "src/a:file" and "src/a:directory"
				// differ, giving one deletion and one addition.
				String tag = p1.isParent() ? ":directory" : ":file";
				return p1.getPath() + tag;
			}
		};

		Comparator<SnapshotEntry<T>> differenceTest = new Comparator<SnapshotEntry<T>>() {
			
			@Override
			public int compare(final SnapshotEntry<T> p1, final SnapshotEntry<T> p2) {
				// Only marker equality matters here; zero means the entry is unchanged.
				return p1.getMarker().equals(p2.getMarker()) ? 0 : 1;
			}
		};
		
		return CollectionComparator.compare(before, after, keyGenerator, differenceTest);
	}
}
