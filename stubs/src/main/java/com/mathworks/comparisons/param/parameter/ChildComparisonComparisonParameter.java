/*
 * Stand-in for the host comparison tool's parameter that marks a child comparison
 * (com.mathworks.comparisons.param.parameter.ChildComparisonComparisonParameter).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class ChildComparisonComparisonParameter extends ComparisonParameter {
    private static final ChildComparisonComparisonParameter INSTANCE = new ChildComparisonComparisonParameter();

    private ChildComparisonComparisonParameter() {
        super("ChildComparison", Boolean.class);
    }

    public static ChildComparisonComparisonParameter getInstance() {
        return INSTANCE;
    }
}
