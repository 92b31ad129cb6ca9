/*
 * Stand-in for the host comparison tool's text search (com.mathworks.comparisons.gui.hierarchical.find.StringFindUtils).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringFindUtils {
    private StringFindUtils() {
    }

    /** Whether the text holds the criteria's text, with case and word bounds as the criteria say. */
    public static boolean isMatchFoundInString(String text, StringFindCriteria criteria) {
        return !getMatchRanges(text, criteria).isEmpty();
    }

    /** The [start, end) ranges of the text that the criteria's text matches, in order. */
    public static List<int[]> getMatchRanges(String text, StringFindCriteria criteria) {
        List<int[]> ranges = new ArrayList<>();
        if (text == null || criteria.getText() == null || criteria.getText().isEmpty()) {
            return ranges;
        }
        String quoted = Pattern.quote(criteria.getText());
        String regex = criteria.isWholeWord() ? "(?<![\\w])" + quoted + "(?![\\w])" : quoted;
        int flags = criteria.isMatchCase() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        Matcher matcher = Pattern.compile(regex, flags).matcher(text);
        while (matcher.find()) {
            ranges.add(new int[]{matcher.start(), matcher.end()});
        }
        return ranges;
    }
}
