/*
 * Stand-in for the host comparison tool's kind of event that a comparison sends, with the type of
 * value it carries (com.mathworks.comparisons.event.ComparisonEventData).
 */
package com.mathworks.comparisons.event;

public abstract class ComparisonEventData<T> {
    private final String fName;
    private final T fDefaultValue;

    protected ComparisonEventData(String name, T defaultValue) {
        fName = name;
        fDefaultValue = defaultValue;
    }

    public String getName() {
        return fName;
    }

    public T getDefaultValue() {
        return fDefaultValue;
    }

    @Override
    public String toString() {
        return fName;
    }
}
