/*
 * Supplies one shared comparison parameter named "Comparison" whose value type is XMLComparison,
 * created lazily on the first getInstance call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.custom;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;

/**
 * {@link ComparisonParameter} for a {@link CustomComparisonExecutor}
 * <P> This is a {@code Singleton}
 */
public class CustomComparisonParameterComparison extends ComparisonParameter {
    private static CustomComparisonParameterComparison sInstance = null;

    private CustomComparisonParameterComparison() {
        super("Comparison",
              XMLComparison.class);
    }

    /**
     * Synchronized so that concurrent first calls cannot each build an instance; every later call
     * returns the same object.
     */
    public static synchronized CustomComparisonParameterComparison getInstance() {
        if (sInstance == null) {
            sInstance = new CustomComparisonParameterComparison();
        }
        return sInstance;
    }
}
