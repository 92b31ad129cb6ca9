/*
 * Stand-in for the host comparison tool's parameter that carries the comparison's services
 * (com.mathworks.comparisons.param.parameter.CParameterServiceSet).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public final class CParameterServiceSet extends ComparisonParameter {
    private static final CParameterServiceSet INSTANCE = new CParameterServiceSet();

    private CParameterServiceSet() {
        super("ServiceSet", ComparisonServiceSet.class);
    }

    public static CParameterServiceSet getInstance() {
        return INSTANCE;
    }

    /** The comparison's services, as the parameters hold them. */
    public static ComparisonServiceSet get(ComparisonParameterSet parameters) {
        return (ComparisonServiceSet) parameters.getValue(INSTANCE);
    }
}
