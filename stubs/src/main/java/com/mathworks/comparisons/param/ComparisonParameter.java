/*
 * Stand-in for the host comparison tool's named, typed comparison parameter
 * (com.mathworks.comparisons.param.ComparisonParameter).
 */
package com.mathworks.comparisons.param;

public class ComparisonParameter {
    private final String fName;
    private final Class<?> fType;

    protected ComparisonParameter(String name, Class<?> type) {
        fName = name;
        fType = type;
    }

    public String getName() {
        return fName;
    }

    public Class<?> getType() {
        return fType;
    }

    @Override
    public String toString() {
        return fName;
    }
}
