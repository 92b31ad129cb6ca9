/*
 * Wraps a string as the LEFT_ID_PREFIX argument; null is rejected.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

public class LeftIDPrefixArgument extends SingleXMLComparisonArgument<String>
{
    public LeftIDPrefixArgument(final String string)
    {
        super(ComparisonArgumentType.LEFT_ID_PREFIX, string);
    }
}
