/*
 * Stand-in for the host comparison tool's preference store (com.mathworks.comparisons.prefs.ComparisonPreferenceManager):
 * values kept in memory, each preference at its default until set.
 */
package com.mathworks.comparisons.prefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComparisonPreferenceManager {
    private static final ComparisonPreferenceManager INSTANCE = new ComparisonPreferenceManager();
    private final Map<ComparisonPreference<?>, Object> fValues = new ConcurrentHashMap<>();

    private ComparisonPreferenceManager() {
    }

    public static ComparisonPreferenceManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(ComparisonPreference<T> preference) {
        Object value = fValues.get(preference);
        return value == null ? preference.getDefaultValue() : (T) value;
    }

    public <T> void setValue(ComparisonPreference<T> preference, T value) {
        fValues.put(preference, value);
    }
}
