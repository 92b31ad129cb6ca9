/*
 * Stand-in for the host comparison tool's preference: whether a text comparison shows only the lines that differ
 * (com.mathworks.comparisons.prefs.preference.CPreferenceShowDifferencesOnly); false until set.
 */
package com.mathworks.comparisons.prefs.preference;

import com.mathworks.comparisons.prefs.ComparisonPreference;

import java.util.Arrays;
import java.util.List;

public final class CPreferenceShowDifferencesOnly extends ComparisonPreference<Boolean> {
    private static final CPreferenceShowDifferencesOnly INSTANCE = new CPreferenceShowDifferencesOnly();

    private CPreferenceShowDifferencesOnly() {
        super("ShowDifferencesOnly", false);
    }

    public static CPreferenceShowDifferencesOnly getInstance() {
        return INSTANCE;
    }

    @Override
    public List<String> getPath() {
        return Arrays.asList("Text", "ShowDifferencesOnly");
    }
}
