/*
 * Excludes a LightweightParameter difference when any of its snippets meets a
 * ParameterFilterDefinition's name and value conditions. include negates
 * DifferenceUtils.doesAnySnippetSatisfyCondition and passes it a predicate that reads the
 * definition's filters each time it runs.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceUtils;
import com.mathworks.comparisons.filter.definitions.string.StringMatchingFilters;
import com.mathworks.comparisons.filter.definitions.string.StringSideFilterDefinition;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;
import com.mathworks.comparisons.filter.util.IncludeFilter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.collections15.Predicate;

/**
 * This DifferenceFilter filters differences that match a specified ParameterFilterDefinition.
 */
public class ParameterFilter<D extends Difference<LightweightParameter>>
        implements DifferenceFilter<D>
{
    /**
     * Read on every predicate evaluation; its name and value filters may each be null.
     */
    private final ParameterFilterDefinition fFilterDefinition;

    public ParameterFilter(final ParameterFilterDefinition filterDefinition)
    {
        fFilterDefinition = filterDefinition;
    }

    @Override
    public boolean include(final D difference)
    {
        // A true result from the snippet check means the difference is filtered out.
        return !DifferenceUtils.doesAnySnippetSatisfyCondition(difference, new Predicate<LightweightParameter>()
        {
            @Override
            public boolean evaluate(final LightweightParameter lightweightParameter)
            {
                final StringSideFilterDefinition nameFilter = fFilterDefinition.getNameFilter();

                // A null name filter puts no constraint on the name; otherwise the display string
                // must be non-null and accepted by the matcher's include filter, and a missing
                // include filter counts as no match.
                if (nameFilter != null)
                {
                    final String value = lightweightParameter.getDisplayString();
                    boolean include = value != null;

                    final IncludeFilter<String> includeFilter = StringMatchingFilters.getFilter(nameFilter.getStringMatcher());

                    include &= includeFilter != null && includeFilter.include(value);

                    if (!include)
                    {
                        return false;
                    }
                }

                final StringSideFilterDefinition valueFilter = fFilterDefinition.getValueFilter();

                // The value condition is ANDed with the name condition; with neither set, every
                // snippet satisfies the predicate.
                if (valueFilter != null)
                {
                    final String value = lightweightParameter.getValue();
                    boolean include = value != null;

                    final IncludeFilter<String> includeFilter = StringMatchingFilters.getFilter(valueFilter.getStringMatcher());

                    include &= includeFilter != null && includeFilter.include(value);

                    final ComparisonSide side = valueFilter.getSide();

                    // With a side set, the snippet under test must also equal the difference's
                    // snippet on that side, so a matching name and value found only on the other
                    // side does not count.
                    if (side != null){
                        final LightweightParameter snippet = difference.getSnippet(side);
                        include &= snippet != null && snippet.equals(lightweightParameter);
                    }

                    if (!include)
                    {
                        return false;
                    }
                }

                return true;
            }
        });
    }
}
