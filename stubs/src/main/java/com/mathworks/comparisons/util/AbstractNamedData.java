/*
 * Stand-in for the host comparison tool's named constant with a value
 * (com.mathworks.comparisons.util.AbstractNamedData).
 */
package com.mathworks.comparisons.util;

public abstract class AbstractNamedData<T> {
    private final String fName;
    private final T fValue;

    protected AbstractNamedData(String name, T value) {
        fName = name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public T getValue() {
        return fValue;
    }

    @Override
    public String toString() {
        return fName;
    }
}
