/*
 * Stand-in for the host comparison tool's contract of state kept in preferences
 * (com.mathworks.comparisons.prefs.PreferenceAware).
 */
package com.mathworks.comparisons.prefs;

public interface PreferenceAware {
    void saveToPreferences();
}
