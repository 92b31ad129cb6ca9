package com.mathworks.toolbox.rptgenxmlcomp.gui.parameter;

import com.mathworks.comparisons.gui.hierarchical.param.ImmutableNameValuePair;
import com.mathworks.comparisons.gui.hierarchical.param.NameValuePair;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.function.Function;

/**
 * Factory of helper functional interfaces for manipulating LightweightParameter objects in different GUI
 * aspects.
 */
public class LightweightParameterUtils {

    /**
     * Holds only static factories, so it is never instantiated.
     */
    private LightweightParameterUtils() {
    }

    /**
     * Returns a Function which returns the ID of the passed parameter or an empty String if it is null.
     *
     * @return the default parameter to ID function
     */
    public static Function<LightweightParameter, String> toID() {
        // A null parameter maps to an empty string rather than null. A non-null parameter must
        // have a non-null ID, since toString() is called on it.
        return parameter -> parameter == null ? "" : parameter.getID().toString();
    }

    /**
     * Returns a Function which returns a NameValuePair of the parameter or null if it is null.
     *
     * @return the default parameter to NameValuePair function
     */
    public static Function<LightweightParameter, NameValuePair> toNameValue() {
        // Null passes through as null, and the pair uses the raw parameter name.
        return parameter -> parameter == null ? null : new ImmutableNameValuePair(parameter.getName(),
                                                                                  parameter.getValue());
    }

    /**
     * Returns a Function which returns a NameValuePair of the parameter's display string and value, or null if
     * it is null.
     *
     * @return the parameter to display NameValuePair function
     */
    public static Function<LightweightParameter, NameValuePair> toDisplayValue() {
        // Same as toNameValue(), except the pair's name is the display string instead of the name.
        return parameter -> parameter == null ? null : new ImmutableNameValuePair(parameter.getDisplayString(),
                                                                                  parameter.getValue());
    }
}
