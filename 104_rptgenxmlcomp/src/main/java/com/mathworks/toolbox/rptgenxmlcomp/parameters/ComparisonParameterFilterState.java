/*
 * Lazily creates and returns the single comparison parameter named FilterState, which holds Map
 * values. getInstance is synchronized, so concurrent first calls cannot create two instances.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.util.Map;

public class ComparisonParameterFilterState extends ComparisonParameter {

    private static ComparisonParameterFilterState sFilterState = null;

    private  ComparisonParameterFilterState() {
        super("FilterState", Map.class);
    }

    public static synchronized ComparisonParameterFilterState getInstance(){
        if (sFilterState == null){
            sFilterState = new ComparisonParameterFilterState();
        }
        return sFilterState;
    }
}
