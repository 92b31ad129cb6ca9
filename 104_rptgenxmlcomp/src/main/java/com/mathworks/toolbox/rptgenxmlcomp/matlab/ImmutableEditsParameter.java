/*
 * Holds a fixed name and value as an edits parameter, with factory methods that copy the name and
 * value out of either a lightweight parameter or a name-value pair.
 */
package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.mathworks.comparisons.gui.hierarchical.param.NameValuePair;
import com.mathworks.comparisons.matlab.edits.EditsParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class ImmutableEditsParameter implements EditsParameter
{
    private final String fName;
    private final String fValue;


    public ImmutableEditsParameter(final String name, final String value)
    {
        fName = name;
        fValue = value;
    }

    @Override
    public String getName()
    {
        return fName;
    }

    @Override
    public String getValue()
    {
        return fValue;
    }

    /**
     * A null input yields null rather than a parameter, so callers mapping values that may be
     * absent get null through.
     */
    public static EditsParameter from(final LightweightParameter lightweightParameter)
    {
        return lightweightParameter == null ? null : new ImmutableEditsParameter(lightweightParameter.getName(), lightweightParameter.getValue());
    }

    public static EditsParameter from(final NameValuePair lightweightParameter)
    {
        return lightweightParameter == null ? null : new ImmutableEditsParameter(lightweightParameter.getName(), lightweightParameter.getValue());
    }
}
