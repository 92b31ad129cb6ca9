/*
 * Stand-in for the host comparison tool's start of a child comparison of a difference
 * (com.mathworks.comparisons.difference.SubComparisonDispatcher).
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public interface SubComparisonDispatcher<D> extends DifferenceComparator<D> {
    @Override
    boolean canCompare(D difference, ComparisonParameterSet parameters);

    Comparison<?> start(D difference, ComparisonParameterSet parameters) throws ComparisonException;

    /** A child comparison is the comparison of the difference. */
    @Override
    default Comparison<?> compare(D difference, ComparisonParameterSet parameters) throws ComparisonException {
        return start(difference, parameters);
    }
}
