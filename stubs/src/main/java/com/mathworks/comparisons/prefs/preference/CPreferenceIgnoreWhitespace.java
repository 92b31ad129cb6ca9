/*
 * Stand-in for the host comparison tool's preference: whether a text comparison ignores white space
 * (com.mathworks.comparisons.prefs.preference.CPreferenceIgnoreWhitespace); false until set.
 */
package com.mathworks.comparisons.prefs.preference;

import com.mathworks.comparisons.prefs.ComparisonPreference;

import java.util.Arrays;
import java.util.List;

public final class CPreferenceIgnoreWhitespace extends ComparisonPreference<Boolean> {
    private static final CPreferenceIgnoreWhitespace INSTANCE = new CPreferenceIgnoreWhitespace();

    private CPreferenceIgnoreWhitespace() {
        super("IgnoreWhitespace", false);
    }

    public static CPreferenceIgnoreWhitespace getInstance() {
        return INSTANCE;
    }

    @Override
    public List<String> getPath() {
        return Arrays.asList("Text", "IgnoreWhitespace");
    }
}
