package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchConstants;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchStringUtil;
import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A simple implementation of {@link SearchData}.
 * <p/>
 * Contains a final value, which is a match represented by type T, and an optional match string which represents strings that needed to match.
 * This is done to make it simple to highlight the matching portions of the any display representations.
 *
 * @param <T> The type this object represents.
 */
public abstract class GenericSearchData<T> implements SearchData<T> {

    private final T fValue;
    private final String fMatchString;

    public GenericSearchData(final T value, final String matchString) {
        fValue = value;
        fMatchString = matchString;
    }

    @Override
    public abstract Map<SearchDataMatch, MatchLocation<?>> getMatchData();

    @Override
    public abstract void addMatch(final SearchDataMatch searchDataMatch, final MatchLocation<?> match);

    @Override
    public abstract String getUUID();

    @Override
    public final T getResult() {
        return fValue;
    }

    @Override
    public final String getDisplayName(final Transformer<T, String, IOException> tToPathGenerator) throws IOException {
        // When there are matches, the count is appended, e.g. "foo.m (3)"; with no matches nothing
        // is appended.
        String extraInfo = "";
        if (!getMatchData().isEmpty()) {
            extraInfo = String.format(" (%s)", getMatchData().size());
        }

        String fileName = tToPathGenerator.transform(this.getResult());
        // With no match string the name is only HTML-escaped, as it is shown as HTML.
        if (fMatchString != null) {
            fileName = highlightMatches(fileName);
        } else {
            fileName = StringEscapeUtils.escapeHtml(fileName);
        }
        return fileName + extraInfo;
    }


    /**
     * This wraps every literal, case-insensitive occurrence of the match string in the highlight
     * span. For "abcXYZdef" with "xyz", the first find gives 3..6, so "abc" is emitted, then the
     * span around "XYZ", then "def".
     */
    private String highlightMatches(final String str) {
        final Matcher matcher = SearchStringUtil.compileRegexPattern(fMatchString).matcher(str);
        final StringBuilder newString = new StringBuilder();

        int prevIndex = 0;
        int subStringIndex = 0;

        while (matcher.find()) {
            // Escape the matched portions.
            final int endIndex = matcher.end();
            // prevIndex and subStringIndex always hold the same value, so this slice runs from the
            // end of the previous match to the end of the current one.
            final String matchedString = str.substring(subStringIndex, endIndex);

            // Get the start and end of the match within matchedString
            final int start = matcher.start() - subStringIndex;
            // This is the match's end within matchedString, which equals matchedString's length.
            final int end = endIndex - prevIndex;
            newString.append(addHighlighting(matchedString, start, end));

            subStringIndex = endIndex;
            prevIndex = endIndex;
        }
        newString.append(StringEscapeUtils.escapeHtml(str.substring(subStringIndex)));

        return newString.toString();
    }

    /**
     * The text before startHighlight and the highlighted range [startHighlight, endHighlight) are
     * each HTML-escaped, so the span markup is the only raw HTML.
     */
    private static String addHighlighting(final String string, final int startHighlight, final int endHighlight) {
        final String trimmedString;
        trimmedString = string.substring(0, startHighlight);
        return StringEscapeUtils.escapeHtml(trimmedString)
               + SearchConstants.OPEN_SPAN
               + StringEscapeUtils.escapeHtml(string.substring(startHighlight, endHighlight))
               + SearchConstants.CLOSE_SPAN;
    }
}
