/*
 * Stand-in for the host comparison tool's maker of a merge's conflict test
 * (com.mathworks.comparisons.compare.ConflictPredicateFactory): makes the test for the differences of one
 * comparison's graph.
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

public interface ConflictPredicateFactory<D> {
    ConflictPredicate<D> create(HierarchicalSideGraphModel<? extends D> graphModel);
}
