/*
 * Carries the URI of a pattern file as the PATTERN_FILE argument, without a null check and with
 * identity equality.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.net.URI;

public class PatternComparisonArgument implements ComparisonArgument<URI>
{
    private final URI fLocation;

    public PatternComparisonArgument(final URI location) {
        fLocation = location;
    }

    @Override
    public ComparisonArgumentType getType()
    {
        return ComparisonArgumentType.PATTERN_FILE;
    }

    @Override
    public URI getValue()
    {
        return fLocation;
    }
}
