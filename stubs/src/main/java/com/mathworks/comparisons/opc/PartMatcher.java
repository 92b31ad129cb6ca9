/*
 * Stand-in for the host comparison tool's test that two package parts are the same part
 * (com.mathworks.comparisons.opc.PartMatcher).
 */
package com.mathworks.comparisons.opc;

public interface PartMatcher {
    boolean matches(PartComparisonSource left, PartComparisonSource right);
}
