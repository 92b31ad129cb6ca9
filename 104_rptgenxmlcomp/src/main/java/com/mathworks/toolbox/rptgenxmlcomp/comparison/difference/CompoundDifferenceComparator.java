/*
 * Combines several comparators, trying them in the order of the given collection. canCompare is
 * true if any of them accepts the difference, and compare delegates to the first one that accepts
 * it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.google.common.collect.ImmutableList;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

import java.util.Collection;

public class CompoundDifferenceComparator<D extends Difference<?>> implements DifferenceComparator<D> {
    private final Collection<DifferenceComparator<D>> fDifferenceComparators;

    public CompoundDifferenceComparator(Collection<DifferenceComparator<D>> differenceComparators) {
        // The list is copied, so later changes to the passed collection have no effect; Guava's
        // copyOf rejects null elements.
        fDifferenceComparators = ImmutableList.copyOf(differenceComparators);
    }

    @Override
    public boolean canCompare(D difference, ComparisonParameterSet parameters) {
        for (DifferenceComparator<D> differenceComparator : fDifferenceComparators) {
            if (differenceComparator.canCompare(difference, parameters)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Comparison<?> compare(D difference, ComparisonParameterSet parameters) throws ComparisonException {
        for (DifferenceComparator<D> differenceComparator : fDifferenceComparators) {
            if (differenceComparator.canCompare(difference, parameters)) {
                return differenceComparator.compare(difference, parameters);
            }
        }
        // With no accepting comparator, including an empty list, null is returned rather than an
        // exception, so callers should check canCompare first.
        return null;
    }
}
