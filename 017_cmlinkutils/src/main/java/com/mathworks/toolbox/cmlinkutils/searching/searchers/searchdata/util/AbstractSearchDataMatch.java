package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;

import java.util.Objects;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * This holds one match inside a single line. Every instance gets a fresh UUID, so equalContent,
 * not getUUID, tells whether two matches describe the same text.
 */
public abstract class AbstractSearchDataMatch implements SearchDataMatch {

    protected final String fUUID;


    protected final String fLine;
    protected final String fMatchString;
    protected final int fStartIndex;
    protected final int fEndIndex;

    /**
     * Construct a data object for searches.
     *
     * @param matchString String to match for
     * @param line        The line containing the matchString
     * @param matcher     matcher used to locate the match
     */
    protected AbstractSearchDataMatch(final String matchString,
                                      final String line,
                                      final Matcher matcher) {
        // Newlines and tabs are swapped for the same number of spaces, so the match indices still
        // line up with the stored line.
        fLine = SearchStringUtil.replaceNewLineWithWhitespace(line);
        fMatchString = matchString;
        // Only the first match in the line is recorded. With no match the range is the empty 0..0.
        if (matcher.find()) {
            fStartIndex = matcher.start();
            fEndIndex = matcher.end();
        } else {
            // No match found
            fStartIndex = 0;
            fEndIndex = 0;
        }
        fUUID = UUIDGenerator.generateUUID();
    }

    /**
     * Construct an object for searches, where the location of the match in the string is already known
     *
     * @param line        The line containing the matchString
     * @param matchString String to match for
     * @param startIndex  where the match began
     * @param endIndex    where the match ended
     */
    protected AbstractSearchDataMatch(final String line,
                                      final String matchString,
                                      final int startIndex,
                                      final int endIndex) {
        fLine = SearchStringUtil.replaceNewLineWithWhitespace(line);
        fMatchString = matchString;
        fStartIndex = startIndex;
        fEndIndex = endIndex;
        fUUID = UUIDGenerator.generateUUID();
    }

    /**
     * This builds a window of contextWidth characters around the match, with indices rebased to
     * that window.
     */
    private DisplayedData buildDisplayedData(final String context,
                                             final String matchString,
                                             final int contextWidth) {
        // Match strings longer than the context width are cut down to the context width
        if (matchString.length() > contextWidth) {
            // When the match string is wider than the window, the window is the match string's
            // first contextWidth characters, highlighted from 0.
            return new DisplayedSearchDataMatch(matchString.substring(0, contextWidth), 0, Math.min(fEndIndex, contextWidth));
        }

        // Special case: strings shorter than the context width get padded on the right
        if (context.length() < contextWidth) {
            // A short line is padded on the right to contextWidth, so the match indices need no
            // shift.
            return new DisplayedSearchDataMatch(StringUtils.rightPad(context, contextWidth), fStartIndex, fEndIndex);
        }

        // Otherwise, create a shorter string with the match and some context
        final int numberOfMatchCharacters = matchString.length();
        final int requiredPaddingDiameter = contextWidth - numberOfMatchCharacters;
        int paddingDiameter = requiredPaddingDiameter;
        // An odd padding is rounded down so both sides get the same radius. For example, width 40
        // and a 5-character match give 35, then 34, then a radius of 17.
        if (paddingDiameter % 2 == 1) {
            paddingDiameter = paddingDiameter - 1;
        }
        final int paddingRadius = paddingDiameter / 2;
        // The window starts radius characters before the match, but never before the start of the
        // line.
        int reducedStartIndex = Math.max(fStartIndex - paddingRadius, 0);
        final int reducedEndIndex = reducedStartIndex + contextWidth;
        String reducedContext;
        // If the window would pass the end of the line, it is moved left to end exactly there. For
        // example, with a 50-character line, width 40 and a match at 45..48, the start is 28 and
        // the end would be 68, so the window becomes 10..50 and the match sits at 35..38.
        if (context.length() < reducedEndIndex) {
            reducedStartIndex = context.length() - contextWidth;
            reducedContext = context.substring(reducedStartIndex, context.length()); // always greedy
        } else {
            reducedContext = context.substring(reducedStartIndex, reducedEndIndex); // greedy if possible
        }

        return new DisplayedSearchDataMatch(reducedContext, fStartIndex - reducedStartIndex, Math.min(fEndIndex - reducedStartIndex, contextWidth));
    }

    /**
     * @param contextWidth final number of characters to be used
     * @return tuple data
     */
    @Override
    public DisplayedData getDataForDisplay(final int contextWidth) {
        return buildDisplayedData(fLine, fMatchString, contextWidth);
    }

    @Override
    public String getUUID() {
        return fUUID;
    }

    @Override
    public boolean equalContent(final SearchDataMatch other) {
        // The line, match string and both indices must all be equal; the UUID is ignored.
        if (!(other instanceof AbstractSearchDataMatch)) {
            return false;
        }
        final AbstractSearchDataMatch that = (AbstractSearchDataMatch) other;
        return Objects.equals(this.fLine, that.fLine)
               && Objects.equals(this.fMatchString, that.fMatchString)
               && Objects.equals(this.fStartIndex, that.fStartIndex)
               && Objects.equals(this.fEndIndex, that.fEndIndex);
    }

    /**
     * This is an immutable result of getDataForDisplay whose indices are relative to its own
     * context string.
     */
    private static class DisplayedSearchDataMatch implements DisplayedData {

        private final int fStartIndex;
        private final int fEndIndex;
        private final String fMatchStringInContext;

        private DisplayedSearchDataMatch(final String matchStringInContext,
                                         final int startIndex,
                                         final int endIndex) {
            fStartIndex = startIndex;
            fEndIndex = endIndex;
            fMatchStringInContext = matchStringInContext;
        }

        @Override
        public int getStartIndex() {
            return fStartIndex;
        }

        @Override
        public int getEndIndex() {
            return fEndIndex;
        }

        @Override
        public String getMatchStringInContext() {
            return fMatchStringInContext;
        }
    }
}
