package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

/**
 * Constants for use in formatting search results
 */
public class SearchConstants {
    
    /**
     * Enforce noninstantiation
     */
    private SearchConstants() {  }

    /**
     * OPEN_SPAN and CLOSE_SPAN wrap each highlighted match in the HTML display name and must be
     * used as a pair.
     */
    public static final String OPEN_SPAN = "<span style=\"background-color: #FFFF00;color:black\">";
    public static final String CLOSE_SPAN = "</span>";
    public static final int DEFAULT_CONTEXT_WIDTH = 40;
    
}
