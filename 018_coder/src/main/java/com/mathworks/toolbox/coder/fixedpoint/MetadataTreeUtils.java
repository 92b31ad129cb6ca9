package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.util.ReturnRunnable;

import java.util.LinkedList;
import java.util.List;

public final class MetadataTreeUtils {

    private MetadataTreeUtils() {}

    /**
     * Every supplier runs up front and in order, even when an earlier tree would already answer. A
     * supplier returning null is skipped by the overload below.
     */
    public static Double get(boolean min, FunctionScopedKey key, ReturnRunnable<MetadataTree<Range>>... treeOrdering) {
        List<MetadataTree<Range>> trees = new LinkedList<MetadataTree<Range>>();
        for (ReturnRunnable<MetadataTree<Range>> r : treeOrdering) {
            trees.add(r.run());
        }
        return get(min, key, trees.toArray(new MetadataTree[trees.size()]));
    }

    /**
     * Gets the min/max value for the specified key.
     * In case there are several trees containing a range for this key, the first one in the ordering is chosen.
     * In case the ordering is completed and no value is found, null is returned.
     * @param min whether to get the min or max
     * @param key the key to get the range for
     * @param treeOrdering the ordering of the metadata trees where the decision of which specified range to use should be done
     * @return the min or max value for the metadata entry specified, or null
     */
    public static Double get(boolean min, FunctionScopedKey key, MetadataTree<Range>... treeOrdering) {
        // Min and max are searched separately, so the min may come from one tree and the max from
        // a later one.
        for (MetadataTree<Range> tree : treeOrdering) {
            if (tree != null) {
                Range range = tree.get(key);

                if (min && range != null && range.getMin() != null) {
                    return range.getMin();
                }
                if (!min && range != null && range.getMax() != null) {
                    return range.getMax();
                }
            }

        }
        return null;
    }
}
