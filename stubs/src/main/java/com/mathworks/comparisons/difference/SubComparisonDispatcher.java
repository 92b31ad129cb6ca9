/*
 * Stand-in for the host comparison tool's start of a child comparison of a difference
 * (com.mathworks.comparisons.difference.SubComparisonDispatcher).
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public interface SubComparisonDispatcher<D> {
    boolean canCompare(D difference, ComparisonParameterSet parameters);

    Comparison<?> start(D difference, ComparisonParameterSet parameters) throws ComparisonException;
}
