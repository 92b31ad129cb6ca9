/*
 * Stand-in for the host comparison tool's parameter values of one comparison
 * (com.mathworks.comparisons.param.ComparisonParameterSet).
 */
package com.mathworks.comparisons.param;

import java.util.Map;

public interface ComparisonParameterSet {
    boolean hasParameter(ComparisonParameter parameter);

    Object getValue(ComparisonParameter parameter);

    void setValue(ComparisonParameter parameter, Object value);

    Map<ComparisonParameter, Object> getValues();

    /** Takes every value of parameters. */
    void addAll(ComparisonParameterSet parameters);
}
