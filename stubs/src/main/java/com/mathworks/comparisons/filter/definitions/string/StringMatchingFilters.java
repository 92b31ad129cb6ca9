/*
 * Stand-in for the host comparison tool's tests for string matches
 * (com.mathworks.comparisons.filter.definitions.string.StringMatchingFilters).
 */
package com.mathworks.comparisons.filter.definitions.string;

import com.mathworks.comparisons.filter.util.IncludeFilter;

public final class StringMatchingFilters {
    private StringMatchingFilters() {
    }

    public static IncludeFilter<String> getFilter(StringIsFilterDefinition matcher) {
        return matcher == null ? null : value -> matcher.getString().equals(value);
    }
}
