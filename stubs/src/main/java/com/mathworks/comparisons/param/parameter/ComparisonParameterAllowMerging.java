/*
 * Stand-in for the host comparison tool's parameter "whether a comparison may merge" (com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging).
 */
package com.mathworks.comparisons.param.parameter;

public final class ComparisonParameterAllowMerging {
    private static final ComparisonParameterAllowMerging INSTANCE = new ComparisonParameterAllowMerging();

    private ComparisonParameterAllowMerging() {
    }

    public static ComparisonParameterAllowMerging getInstance() {
        return INSTANCE;
    }
}
