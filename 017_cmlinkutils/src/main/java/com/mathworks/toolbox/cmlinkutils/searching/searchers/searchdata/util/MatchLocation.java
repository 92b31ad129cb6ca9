package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

/**
 * An interface that represents a location in a given file (text file location, sketch component, etc.).
 * <p/>
 * The reason for having two separate get methods is because sometimes the output object returned from
 * {@link MatchLocation#getLocationForHighlighting()} is used to create the {@link MatchLocation#getLocationForDisplay()}. But in other cases,
 * an object does not have to be created and saved for later.
 */
public interface MatchLocation<T> {
    /**
     * Returns the location.
     *
     * @return the location
     */
    public T getLocationForHighlighting();

    /**
     * Returns a String representation of location. This should be used by clients, and not {@link MatchLocation#getLocationForHighlighting()}.
     *
     * @return String representation of location
     */
    public String getLocationForDisplay();
}
