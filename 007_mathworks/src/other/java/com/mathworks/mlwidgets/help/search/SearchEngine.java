/*
 * Engine that searches by criteria, reporting ranked results to an observer, with a cleanup step.
 */
package com.mathworks.mlwidgets.help.search;

public interface SearchEngine<T extends RankedSearchResult> {

    public void search(SearchCriteria criteria, SearchCompletionObserver<T> observer);
    
    public void cleanup();
}
