/*
 * Stand-in for the host comparison tool's result of a comparison: its differences, their hierarchy
 * and the comparisons of sub-parts (com.mathworks.comparisons.compare.DiffResult).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

import java.util.Map;

public interface DiffResult<S, D extends Difference<S>> extends ScoredResult {
    DifferenceSet<S, D> getDifferences();

    HierarchicalSideGraphModel<D> getDifferenceGraphModel();

    Map<D, ? extends Comparison<?>> getSubComparisons();
}
