/*
 * Stand-in for the host comparison tool's kind of compared data, with its parent kind
 * (com.mathworks.comparisons.register.ComparisonDataType). Equal names are equal kinds.
 */
package com.mathworks.comparisons.register;

public class ComparisonDataType {
    private final String fName;
    private final ComparisonDataType fParent;

    public ComparisonDataType(String name, ComparisonDataType parent) {
        fName = name;
        fParent = parent;
    }

    public String getName() {
        return fName;
    }

    public ComparisonDataType getParent() {
        return fParent;
    }

    public ComparisonDataType getParentDataType() {
        return fParent;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ComparisonDataType && fName.equals(((ComparisonDataType) other).fName);
    }

    @Override
    public int hashCode() {
        return fName.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
