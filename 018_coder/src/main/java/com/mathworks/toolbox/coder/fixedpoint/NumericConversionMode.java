/*
 * Lists the three numeric conversion choices. Each pairs a fixed option value used as its
 * parameter with a localized label and description for display.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.plugin.CoderResources;

public enum NumericConversionMode {
    /**
     * The text and description are fetched from CoderResources once, when the enum class
     * initializes, and are kept in fields after that.
     */
    NONE("option.FixedPointMode.None",
            CoderResources.getString("wfa.workflow.numericConversion.none"),
            CoderResources.getString("wfa.workflow.numericConversion.none.desc")),

    FIXED_POINT("option.FixedPointMode.Automatic",
            CoderResources.getString("wfa.workflow.numericConversion.fixedPoint"),
            CoderResources.getString("wfa.workflow.numericConversion.fixedPoint.desc")),

    SINGLE("option.FixedPointMode.Singles",
            CoderResources.getString("wfa.workflow.numericConversion.singles"),
            CoderResources.getString("wfa.workflow.numericConversion.singles.desc"));

    /**
     * A constant option key, independent of the localized strings held alongside it.
     */
    private final String fParamValue;
    private final String fText;
    private final String fDescription;

    NumericConversionMode(String paramValue, String text, String description) {
        fParamValue = paramValue;
        fText = text;
        fDescription = description;
    }

    public String getParamValue() {
        return fParamValue;
    }

    public String getText() {
        return fText;
    }

    public String getDescription() {
        return fDescription;
    }
}
