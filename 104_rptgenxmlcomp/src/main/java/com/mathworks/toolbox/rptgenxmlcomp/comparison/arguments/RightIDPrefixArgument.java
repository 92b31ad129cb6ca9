/*
 * Wraps a string as the RIGHT_ID_PREFIX argument; null is rejected.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

public class RightIDPrefixArgument extends SingleXMLComparisonArgument<String>
{
    public RightIDPrefixArgument(final String string)
    {
        super(ComparisonArgumentType.RIGHT_ID_PREFIX, string);
    }
}
