/*
 * Stand-in for the host comparison tool's fixed result of a comparison
 * (com.mathworks.comparisons.compare.ImmutableDiffResult).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

import java.util.Map;

public class ImmutableDiffResult<S, D extends Difference<S>> implements DiffResult<S, D> {
    private final DifferenceSet<S, D> fDifferences;
    private final HierarchicalSideGraphModel<D> fGraphModel;
    private final Map<D, ? extends Comparison<?>> fSubComparisons;
    private final Score fScore;

    @SuppressWarnings("unchecked")
    public ImmutableDiffResult(DifferenceSet<S, D> differences, HierarchicalSideGraphModel<?> graphModel,
                               Map<D, ? extends Comparison<?>> subComparisons, Score score) {
        fDifferences = differences;
        fGraphModel = (HierarchicalSideGraphModel<D>) graphModel;
        fSubComparisons = subComparisons;
        fScore = score;
    }

    @Override
    public DifferenceSet<S, D> getDifferences() {
        return fDifferences;
    }

    @Override
    public HierarchicalSideGraphModel<D> getDifferenceGraphModel() {
        return fGraphModel;
    }

    @Override
    public Map<D, ? extends Comparison<?>> getSubComparisons() {
        return fSubComparisons;
    }

    @Override
    public Score getScore() {
        return fScore;
    }
}
