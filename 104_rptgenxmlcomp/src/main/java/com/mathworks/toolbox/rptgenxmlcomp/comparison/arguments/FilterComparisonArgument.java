/*
 * Carries the URI of a filter file as the FILTER_FILE argument, with no null check and identity
 * equality, so no two filter arguments are equal.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.net.URI;

public class FilterComparisonArgument implements ComparisonArgument<URI>
{
    private final URI fLocation;

    public FilterComparisonArgument(final URI location)
    {
        fLocation = location;
    }

    @Override
    public ComparisonArgumentType getType()
    {
        return ComparisonArgumentType.FILTER_FILE;
    }

    @Override
    public URI getValue()
    {
        return fLocation;
    }
}
