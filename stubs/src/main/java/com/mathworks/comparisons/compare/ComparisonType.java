/*
 * Stand-in for the host comparison tool's kind of comparison (com.mathworks.comparisons.compare.ComparisonType).
 */
package com.mathworks.comparisons.compare;

public final class ComparisonType {
    private final String fName;

    public ComparisonType(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
