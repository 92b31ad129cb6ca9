/*
 * Records the line number of a match in a text file; highlighting gets it as an Integer and
 * display gets its decimal string, so 12 becomes "12".
 */
package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

/**
 * Line number of a match in a text file
 */
public class TextFileMatchLocation implements MatchLocation<Integer> {

    private final int fLineNumber;

    public TextFileMatchLocation(final int lineNumber) {
        fLineNumber = lineNumber;
    }

    @Override
    public Integer getLocationForHighlighting() {
        return fLineNumber;
    }

    @Override
    public String getLocationForDisplay() {
        return String.valueOf(fLineNumber);
    }
}
