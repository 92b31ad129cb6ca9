/*
 * Search result that carries a float score and can be compared with others.
 */
package com.mathworks.mlwidgets.help.search;

public interface RankedSearchResult extends SearchResult, Comparable<RankedSearchResult>{
    public float getScore();
}
