package com.mathworks.mlwidgets.help.search;

/**
 * Interface implemented by classes that wish to receive notification of completion
 * of asynchronous searches.
 *
 */
public interface SearchCompletionObserver {
    
    /**
     * Callback method invoked when a search completes successfully
     * @param results The results of the search.
     */
    void searchComplete(SearchResults results);
    
    /**
     * Callback method invoked when a search fails to complete normally.
     * @param cause The exception that caused the search failure.
     */
    void searchFailed(SearchException cause);

}
