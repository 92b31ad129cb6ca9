/*
 * Wraps the URI of a configuration document as the CONFIGURATION argument; the URI must not be
 * null.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.net.URI;

public class ConfigurationComparisonArgument extends SingleXMLComparisonArgument<URI>
{
    public ConfigurationComparisonArgument(final URI uri)
    {
        super(ComparisonArgumentType.CONFIGURATION, uri);
    }
}
