/*
 * Declares one comparison parameter, named PartSourceRegistry and typed to PartSourceRegistry, and
 * reads its value back out of a parameter set.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public class CParameterPartSourceRegistry extends ComparisonParameter
{
    /**
     * The private constructor leaves this field as the only instance.
     */
    public static final CParameterPartSourceRegistry INSTANCE = new CParameterPartSourceRegistry();

    private CParameterPartSourceRegistry()
    {
        super("PartSourceRegistry", PartSourceRegistry.class);
    }

    public static CParameterPartSourceRegistry getInstance()
    {
        return INSTANCE;
    }

    public static PartSourceRegistry extract(final ComparisonParameterSet parameters)
    {
        // The cast throws ClassCastException if the stored value has another type.
        return (PartSourceRegistry) parameters.getValue(getInstance());
    }
}
