/*
 * Looks up a key's range bound across several metadata trees in order and returns it from the
 * first tree that holds a range for that key.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.util.ReturnRunnable;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Provides a set of utility functions for operating on {@link MetadataTree}s.
 */
public final class MetadataTreeUtils {

    private MetadataTreeUtils() {
    }

    @Nullable
    public static Double getDouble(boolean getMin,
                                   FunctionScopedKey<?> key,
                                   ReturnRunnable<MetadataTree<Range>>... rangeGetters) {
        List<MetadataTree<Range>> trees = new LinkedList<MetadataTree<Range>>();
        // Every getter runs once, up front, even when an earlier tree already holds the answer.
        for (ReturnRunnable<MetadataTree<Range>> runnable : rangeGetters) {
            trees.add(runnable.run());
        }
        return getDouble(getMin, key, trees.toArray((MetadataTree<Range>[])new MetadataTree<?>[trees.size()]));
    }

    @Nullable
    public static Double getDouble(boolean getMin,
                                   FunctionScopedKey<?> key,
                                   MetadataTree<Range>... ranges) {
        for (MetadataTree<Range> tree : ranges) {
            if (tree != null) {
                Range range = tree.get(key);
                if (getMin && range != null) {
                    // A found range with a missing bound yields NaN, so callers can tell an
                    // unbounded side from a key absent in every tree, which gives null; null trees
                    // are skipped.
                    return range.getMin() == null ? Double.NaN : range.getMin();
                } else if (!getMin && range != null) {
                    return range.getMax() == null ? Double.NaN : range.getMax();
                }
            }
        }
        return null;
    }
}
