/*
 * Stand-in for the host comparison tool's preference store under the name its text comparison
 * plug-ins use (com.mathworks.comparisons.prefs.ComparisonPrefsManager): the same values as
 * ComparisonPreferenceManager.
 */
package com.mathworks.comparisons.prefs;

public final class ComparisonPrefsManager {
    private static final ComparisonPrefsManager INSTANCE = new ComparisonPrefsManager();

    private ComparisonPrefsManager() {
    }

    public static ComparisonPrefsManager getInstance() {
        return INSTANCE;
    }

    public <T> T getValue(ComparisonPreference<T> preference) {
        return ComparisonPreferenceManager.getInstance().getValue(preference);
    }
}
