/*
 * Stand-in for the host comparison tool's collector of the filter factories of a
 * merge (com.mathworks.comparisons.filter.comparison.MergeFilterFactoryBuilder).
 */
package com.mathworks.comparisons.filter.comparison;

import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.merge.MergeDiffComparison;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeFilterFactoryBuilder<S, D extends Difference<S> & Mergeable<S>> {
    private final List<DiffComparisonFilterFactory<S, D, MergeDiffResult<S, D>, MergeDiffComparison<S, D>>> fFactories = new ArrayList<>();

    public MergeFilterFactoryBuilder<S, D> withCustomFactory(DiffComparisonFilterFactory<S, D, MergeDiffResult<S, D>, MergeDiffComparison<S, D>> factory) {
        fFactories.add(factory);
        return this;
    }

    public List<DiffComparisonFilterFactory<S, D, MergeDiffResult<S, D>, MergeDiffComparison<S, D>>> getFactories() {
        return Collections.unmodifiableList(fFactories);
    }
}
