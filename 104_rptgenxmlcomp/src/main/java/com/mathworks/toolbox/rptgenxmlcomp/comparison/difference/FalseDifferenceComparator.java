/*
 * Comparator that accepts no difference: canCompare always returns false and compare throws
 * UnsupportedOperationException, so it fits as a default where no comparison of differences is
 * wanted.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public class FalseDifferenceComparator<S, D extends Difference<S>> implements DifferenceComparator<D> {
    @Override
    public boolean canCompare(D difference, ComparisonParameterSet parameters) {
        return false;
    }

    @Override
    public Comparison<DiffResult<S, D>> compare(D difference, ComparisonParameterSet parameters) throws ComparisonException {
        // Reached only when a caller skips canCompare; CompoundDifferenceComparator checks
        // canCompare first and so never calls this.
        throw new UnsupportedOperationException();
    }
}
