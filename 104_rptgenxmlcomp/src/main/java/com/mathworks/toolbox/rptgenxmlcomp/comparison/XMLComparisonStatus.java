package com.mathworks.toolbox.rptgenxmlcomp.comparison;

/**
 * Enumeration defining all possible states that Comparison traversal is in.
 */
public enum XMLComparisonStatus {
    /**
     * READY is set after construction and after each completed comparison or filtering pass.
     */
    COMPARING,
    FILTERING,
    READY
}
