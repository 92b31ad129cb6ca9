package com.mathworks.mlwidgets.help.search;

/**
 * The engine could not search: its refresh failed (reason 0) or the search stopped on an
 * unexpected error (reason 1). Both show the general search error message.
 */
public class SearchUnavailableException extends SearchException {
    public SearchUnavailableException(int reason) {
        super();
    }
}
