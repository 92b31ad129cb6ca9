/*
 * Stand-in for the host comparison tool's collector of the filter factories of a
 * comparison (com.mathworks.comparisons.filter.comparison.ComparisonFilterFactoryBuilder).
 */
package com.mathworks.comparisons.filter.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComparisonFilterFactoryBuilder<S, D extends Difference<S>> {
    private final List<DiffComparisonFilterFactory<S, D, DiffResult<S, D>, Comparison<DiffResult<S, D>>>> fFactories = new ArrayList<>();

    public ComparisonFilterFactoryBuilder<S, D> withCustomFactory(DiffComparisonFilterFactory<S, D, DiffResult<S, D>, Comparison<DiffResult<S, D>>> factory) {
        fFactories.add(factory);
        return this;
    }

    public List<DiffComparisonFilterFactory<S, D, DiffResult<S, D>, Comparison<DiffResult<S, D>>>> getFactories() {
        return Collections.unmodifiableList(fFactories);
    }
}
