package com.mathworks.mlwidgets.help.search;

/**
 * One result of a help search.
 */
public interface SearchResult {
}
