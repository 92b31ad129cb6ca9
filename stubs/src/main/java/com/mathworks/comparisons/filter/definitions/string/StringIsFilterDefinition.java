/*
 * Stand-in for the host comparison tool's "string is" match
 * (com.mathworks.comparisons.filter.definitions.string.StringIsFilterDefinition).
 */
package com.mathworks.comparisons.filter.definitions.string;

public class StringIsFilterDefinition {
    private final String fString;

    public StringIsFilterDefinition(String string) {
        fString = string;
    }

    public String getString() {
        return fString;
    }

    @Override
    public String toString() {
        return "is " + fString;
    }
}
