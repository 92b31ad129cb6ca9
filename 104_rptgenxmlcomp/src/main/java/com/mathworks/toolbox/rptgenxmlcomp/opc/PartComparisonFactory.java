package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;

/**
 * Define a method for creating new {@link com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison} entities.
 */
public interface PartComparisonFactory {
    
    /**
     * Construct a hierarchical comparison between two corresponding parts of two opc packages, or handle
     * the insertion and deletion cases if the corresponding part cannot be found.
     *
     * @param leftPart The left hand package part
     * @param rightPart The right hand package part
     * @return The created {@code PartComparison}. May return {@code null} in the case where a PartComparison
     * is not desired. Receiver must handle this.
     */
    PartComparison createPartComparison(PartComparisonSource leftPart, PartComparisonSource rightPart);
}
