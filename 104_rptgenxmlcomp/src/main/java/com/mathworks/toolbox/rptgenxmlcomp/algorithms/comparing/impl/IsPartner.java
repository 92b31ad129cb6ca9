package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Checks to see if two nodes are partners of one another.
 */
public class IsPartner implements CompareFunction<ComparisonNode> {

    /**
     * The arguments are ignored, and the class keeps no state, which is why the cache methods do
     * nothing.
     */
    public IsPartner(Object... args) {
        // intentional no op - no configuration necessary
    }

    /**
     * Returns true if each node is the partner of the other.
     * <p>
     * If either node has no partner then the method returns false.
     */
    @Override
    public boolean equals(ComparisonNode left, ComparisonNode right) {
        Validate.notNull(left);
        Validate.notNull(right);

        if (left.hasPartner() && right.hasPartner()) {
            return left.getPartner().equals(right) && right.getPartner().equals(left);
        } else {
            return false;
        }
    }

    @Override
    public double score(ComparisonNode left, ComparisonNode right) {
        Validate.notNull(left);
        Validate.notNull(right);
        // The score is binary: 1.0 exactly when the nodes are mutual partners, with no partial
        // credit.
        return equals(left, right) ? 1.0 : 0.0;
    }

    @Override
    public void removeFromCache(List<ComparisonNode> invalidationClosure) {
        // do nothing
    }

    @Override
    public void clearCache() {
        // do nothing
    }

    @Override
    public void dispose() {
        // do nothing
    }

}
