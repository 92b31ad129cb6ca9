/*
 * Stand-in for the host comparison tool's string match on one side, or any side
 * (com.mathworks.comparisons.filter.definitions.string.StringSideFilterDefinition).
 */
package com.mathworks.comparisons.filter.definitions.string;

import com.mathworks.comparisons.difference.ComparisonSide;

public class StringSideFilterDefinition {
    private final StringIsFilterDefinition fMatcher;
    private final ComparisonSide fSide;

    public StringSideFilterDefinition(StringIsFilterDefinition matcher) {
        this(matcher, null);
    }

    public StringSideFilterDefinition(StringIsFilterDefinition matcher, ComparisonSide side) {
        fMatcher = matcher;
        fSide = side;
    }

    public StringIsFilterDefinition getStringMatcher() {
        return fMatcher;
    }

    /** The side the match applies to; null for any side. */
    public ComparisonSide getSide() {
        return fSide;
    }

    @Override
    public String toString() {
        return fMatcher + (fSide == null ? "" : " on " + fSide);
    }
}
