/*
 * A text-file match that adds no behaviour to AbstractSearchDataMatch.
 */
package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

import java.util.regex.Matcher;

/**
 * Data match for a substring found in a line of a text file.
 */
public class TextFileSubstringSearchDataMatch extends AbstractSearchDataMatch {
    /**
     * The matcher's next find() sets the indices, which are 0 and 0 if it finds nothing; this
     * constructor takes the match string first, while the other takes the line first.
     */
    public TextFileSubstringSearchDataMatch(final String matchString,
                                            final String line,
                                            final Matcher matcher) {
        super(matchString, line, matcher);
    }

    public TextFileSubstringSearchDataMatch(final String line,
                                            final String matchString,
                                            final int startIndex,
                                            final int endIndex) {
        super(line, matchString, startIndex, endIndex);
    }
}
