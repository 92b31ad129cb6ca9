/*
 * Stand-in for the host comparison tool's preference: whether a text comparison shows its line number columns
 * (com.mathworks.comparisons.prefs.preference.CPreferenceColumnsVisible); true until set.
 */
package com.mathworks.comparisons.prefs.preference;

import com.mathworks.comparisons.prefs.ComparisonPreference;

import java.util.Arrays;
import java.util.List;

public final class CPreferenceColumnsVisible extends ComparisonPreference<Boolean> {
    private static final CPreferenceColumnsVisible INSTANCE = new CPreferenceColumnsVisible();

    private CPreferenceColumnsVisible() {
        super("ColumnsVisible", true);
    }

    public static CPreferenceColumnsVisible getInstance() {
        return INSTANCE;
    }

    @Override
    public List<String> getPath() {
        return Arrays.asList("Text", "ColumnsVisible");
    }
}
