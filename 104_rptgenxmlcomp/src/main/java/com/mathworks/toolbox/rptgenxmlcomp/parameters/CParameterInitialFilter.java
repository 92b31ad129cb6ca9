/*
 * Declares one shared comparison parameter, named "InitialFilter" and typed FilterDefinition, and
 * a helper that reads its value from a parameter set.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public class CParameterInitialFilter extends ComparisonParameter {

    /**
     * This single instance serves as the lookup key in every parameter set.
     */
    private static final CParameterInitialFilter INSTANCE = new CParameterInitialFilter();
    
    private CParameterInitialFilter() {
        super("InitialFilter", FilterDefinition.class);
    }
    
    public static CParameterInitialFilter getInstance() {
        return INSTANCE;
    }
    
    public static FilterDefinition get(ComparisonParameterSet parameters) {
        // A stored value that is not a FilterDefinition fails this cast with a ClassCastException.
        return (FilterDefinition) parameters.getValue(getInstance());
    }
}
