/*
 * Stand-in for the host comparison tool's preference with a default value
 * (com.mathworks.comparisons.prefs.ComparisonPreference).
 */
package com.mathworks.comparisons.prefs;

import java.util.List;

public abstract class ComparisonPreference<T> {
    private final String fName;
    private final T fDefaultValue;

    protected ComparisonPreference(String name, T defaultValue) {
        fName = name;
        fDefaultValue = defaultValue;
    }

    public String getName() {
        return fName;
    }

    public T getDefaultValue() {
        return fDefaultValue;
    }

    public abstract List<String> getPath();
}
