/*
 * Stand-in for the host comparison tool's parameter "whether a comparison may merge" (com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class ComparisonParameterAllowMerging extends ComparisonParameter {
    private static final ComparisonParameterAllowMerging INSTANCE = new ComparisonParameterAllowMerging();

    private ComparisonParameterAllowMerging() {
        super("AllowMerging", Boolean.class);
    }

    public static ComparisonParameterAllowMerging getInstance() {
        return INSTANCE;
    }
}
