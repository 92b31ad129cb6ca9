package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.util.Map;

/**
 * Comparison parameter holding the filter state of a comparison as a {@link Map}.
 */
public class CParameterXMLFilterState extends ComparisonParameter {
    /**
     * Single shared key. The private constructor ensures "FilterState" is only ever created here.
     */
    private static final CParameterXMLFilterState INSTANCE = new CParameterXMLFilterState();

    private CParameterXMLFilterState() {
        super("FilterState", Map.class);
    }

    public static CParameterXMLFilterState getInstance() {
        return INSTANCE;
    }
}
