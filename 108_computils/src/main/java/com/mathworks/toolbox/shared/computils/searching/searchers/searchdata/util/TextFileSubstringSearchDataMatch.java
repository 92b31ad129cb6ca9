package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

/**
 * Represents the data that should be displayed in a text file search results view
 */
public class TextFileSubstringSearchDataMatch extends AbstractSearchDataMatch {

    /**
     * Constructs a text file result match object with context-sensitive data
     *
     * @param line the line in the text file containing the search string
     * @param matchString the result string to highlight
     * @param startIndex start sub string offset
     * @param endIndex end sub string offset
     */
    public TextFileSubstringSearchDataMatch(
            final String line,
            final String matchString,
            final int startIndex,
            final int endIndex) {
        // The indices are stored without being checked. They must be offsets into line, with the
        // end exclusive, for the display window and highlighting to line up.
        super(line, matchString, startIndex, endIndex);
    }
    
}
