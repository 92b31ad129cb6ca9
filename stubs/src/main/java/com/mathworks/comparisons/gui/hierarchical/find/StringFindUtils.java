/*
 * Stand-in for the host comparison tool's text search (com.mathworks.comparisons.gui.hierarchical.find.StringFindUtils).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import java.util.regex.Pattern;

public final class StringFindUtils {
    private StringFindUtils() {
    }

    /** Whether the text holds the criteria's text, with case and word bounds as the criteria say. */
    public static boolean isMatchFoundInString(String text, StringFindCriteria criteria) {
        if (text == null || criteria.getText() == null || criteria.getText().isEmpty()) {
            return false;
        }
        String quoted = Pattern.quote(criteria.getText());
        String regex = criteria.isWholeWord() ? "(?<![\\w])" + quoted + "(?![\\w])" : quoted;
        int flags = criteria.isMatchCase() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return Pattern.compile(regex, flags).matcher(text).find();
    }
}
