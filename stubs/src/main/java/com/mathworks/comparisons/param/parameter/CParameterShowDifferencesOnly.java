/*
 * Stand-in for the host comparison tool's parameter of a comparison: whether a text comparison shows only the lines that differ
 * (com.mathworks.comparisons.param.parameter.CParameterShowDifferencesOnly).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterShowDifferencesOnly extends ComparisonParameter {
    private static final CParameterShowDifferencesOnly INSTANCE = new CParameterShowDifferencesOnly();

    private CParameterShowDifferencesOnly() {
        super("ShowDifferencesOnly", Boolean.class);
    }

    public static CParameterShowDifferencesOnly getInstance() {
        return INSTANCE;
    }
}
