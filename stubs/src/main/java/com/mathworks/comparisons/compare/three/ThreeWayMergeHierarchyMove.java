/*
 * Stand-in for the host comparison tool's hierarchy move test of a three-way merge
 * (com.mathworks.comparisons.compare.three.ThreeWayMergeHierarchyMove): the difference's parent
 * holds different snippets of theirs and mine than their own parents.
 */
package com.mathworks.comparisons.compare.three;

import com.mathworks.comparisons.compare.HierarchyMovePredicate;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

public class ThreeWayMergeHierarchyMove<D> implements HierarchyMovePredicate<D> {
    private final HierarchicalSideGraphModel<D> fGraphModel;

    public ThreeWayMergeHierarchyMove(HierarchicalSideGraphModel<D> graphModel) {
        fGraphModel = graphModel;
    }

    /** The stand-in's graph model puts each difference under one parent, so nothing moves. */
    @Override
    public boolean isHierarchyMove(D difference) {
        return false;
    }
}
