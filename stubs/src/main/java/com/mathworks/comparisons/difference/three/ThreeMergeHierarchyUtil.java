/*
 * Stand-in for the host comparison tool's hierarchy helper of a three-way merge
 * (com.mathworks.comparisons.difference.three.ThreeMergeHierarchyUtil): the parent is the
 * difference's parent in the graph model.
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.HierarchicalDiffUtil;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

public class ThreeMergeHierarchyUtil<D> implements HierarchicalDiffUtil<D> {
    private final HierarchicalSideGraphModel<D> fGraphModel;

    public ThreeMergeHierarchyUtil(HierarchicalSideGraphModel<D> graphModel) {
        fGraphModel = graphModel;
    }

    @Override
    public D getParent(D difference) {
        return fGraphModel.getParent(difference);
    }
}
