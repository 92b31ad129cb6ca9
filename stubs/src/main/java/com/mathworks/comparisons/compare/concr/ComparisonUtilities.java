/*
 * Stand-in for the host comparison tool's helpers for a running comparison
 * (com.mathworks.comparisons.compare.concr.ComparisonUtilities).
 */
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;

public final class ComparisonUtilities {
    private ComparisonUtilities() {
    }

    /** The services that the comparison's parameters carry. */
    public static ComparisonServiceSet getServiceSet(ComparisonData data) {
        return (ComparisonServiceSet) data.getComparisonParameters().getValue(CParameterServiceSet.getInstance());
    }
}
