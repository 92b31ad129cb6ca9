/*
 * Stand-in for the host comparison tool's result with no differences
 * (com.mathworks.comparisons.compare.EmptyDiffResult).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.ArrayBackedDifferenceSet;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyDiffResult<S, D extends Difference<S>> implements DiffResult<S, D> {
    @Override
    public DifferenceSet<S, D> getDifferences() {
        return new ArrayBackedDifferenceSet<>();
    }

    @Override
    public HierarchicalSideGraphModel<D> getDifferenceGraphModel() {
        return new HierarchicalSideGraphModel<D>() {
            @Override
            public Iterable<D> getRoots() {
                return Collections.emptyList();
            }

            @Override
            public List<D> getChildren(D difference) {
                return Collections.emptyList();
            }

            @Override
            public D getParent(D difference) {
                return null;
            }
        };
    }

    @Override
    public Map<D, ? extends Comparison<?>> getSubComparisons() {
        return Collections.emptyMap();
    }

    @Override
    public Score getScore() {
        return Score.hasTwoWayDifferences(null, null, Collections.<Object, Comparison<?>>emptyMap());
    }
}
