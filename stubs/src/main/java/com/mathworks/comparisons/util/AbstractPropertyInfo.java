/*
 * Stand-in for the host comparison tool's base of an argument to a property read
 * (com.mathworks.comparisons.util.AbstractPropertyInfo): one value.
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;

public abstract class AbstractPropertyInfo<T> implements ComparisonSourcePropertyInfo {
    private final T fValue;

    protected AbstractPropertyInfo(T value) {
        fValue = value;
    }

    public T getValue() {
        return fValue;
    }
}
