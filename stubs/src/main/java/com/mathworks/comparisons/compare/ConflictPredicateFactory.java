/*
 * Stand-in for the host comparison tool's maker of a conflict test over a difference hierarchy
 * (com.mathworks.comparisons.compare.ConflictPredicateFactory).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

public interface ConflictPredicateFactory<D> {
    ConflictPredicate<D> create(HierarchicalSideGraphModel<D> graphModel);
}
