/*
 * Stand-in for the host comparison tool's comparison of the snippets of one difference
 * (com.mathworks.comparisons.difference.DifferenceComparator).
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public interface DifferenceComparator<D> {
    boolean canCompare(D difference, ComparisonParameterSet parameters);

    Comparison<?> compare(D difference, ComparisonParameterSet parameters) throws ComparisonException;
}
