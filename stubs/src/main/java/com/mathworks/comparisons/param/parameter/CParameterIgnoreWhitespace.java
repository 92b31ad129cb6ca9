/*
 * Stand-in for the host comparison tool's parameter of a comparison: whether a text comparison ignores white space
 * (com.mathworks.comparisons.param.parameter.CParameterIgnoreWhitespace).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterIgnoreWhitespace extends ComparisonParameter {
    private static final CParameterIgnoreWhitespace INSTANCE = new CParameterIgnoreWhitespace();

    private CParameterIgnoreWhitespace() {
        super("IgnoreWhitespace", Boolean.class);
    }

    public static CParameterIgnoreWhitespace getInstance() {
        return INSTANCE;
    }
}
