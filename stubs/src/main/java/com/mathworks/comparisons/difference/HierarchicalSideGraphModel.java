/*
 * Stand-in for the host comparison tool's hierarchy of differences
 * (com.mathworks.comparisons.difference.HierarchicalSideGraphModel).
 */
package com.mathworks.comparisons.difference;

import java.util.List;

public interface HierarchicalSideGraphModel<D> {
    Iterable<D> getRoots();

    List<D> getChildren(D difference);

    D getParent(D difference);
}
