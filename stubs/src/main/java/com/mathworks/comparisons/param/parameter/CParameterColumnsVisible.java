/*
 * Stand-in for the host comparison tool's parameter of a comparison: whether a text comparison shows its line number columns
 * (com.mathworks.comparisons.param.parameter.CParameterColumnsVisible).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterColumnsVisible extends ComparisonParameter {
    private static final CParameterColumnsVisible INSTANCE = new CParameterColumnsVisible();

    private CParameterColumnsVisible() {
        super("ColumnsVisible", Boolean.class);
    }

    public static CParameterColumnsVisible getInstance() {
        return INSTANCE;
    }
}
