/*
 * Stand-in for the host comparison tool's maker of a changes test over a hierarchy
 * (com.mathworks.comparisons.compare.ChangesPredicateFactory).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

public interface ChangesPredicateFactory<D extends Difference<?>> {
    DifferenceChangesPredicate<D> create(HierarchicalSideGraphModel<?> graphModel);
}
