package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

/**
 * A type that understands the location of a match in a file
 */
public interface MatchLocation<T> {

    /**
     * This is used for match-by-match highlighting purposes
     * @return the location of a match in the context of a specific file
     */
    public T getLocationForHighlighting();

    /**
     * This is used for displaying purposes only. A value of {@code null} is allowed.
     * @return a user friendly location
     */
    public String getLocationForDisplay();
}
