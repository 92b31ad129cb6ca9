package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;

/**
 * Creates the PartComparison for one pair of part sources taken from the two OPC files.
 */
public interface OPCPartComparisonType {

    /**
     * Returns a {@code PartComparison} to test the two sources included.
     * @param leftSource to be compared to the right source.
     * @param rightSource to be compared to the left source.
     * @return the newly created comparison.
     */
    public PartComparison getPartComparison(final PartComparisonSource leftSource,
                                            final PartComparisonSource rightSource);
}
