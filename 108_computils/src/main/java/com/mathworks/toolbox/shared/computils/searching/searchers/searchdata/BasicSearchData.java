package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata;

import java.io.File;

/**
 * A generic implementation of {@link SearchData}.
 */
public class BasicSearchData extends AbstractSearchData {
    
    /**
     * Creates a new <code>BasicSearchData</code> with the supplied path.
     * 
     * @param path the location of the associated file
     */
    public BasicSearchData(File path) {
        // With no match string, getDisplayName shows the name without highlighting.
        this(path, null);
    }

    /**
     * Creates a new <code>BasicSearchData</code> with the supplied path.
     * 
     * @param path the location of the associated file
     * @param matchString the string to search for in a given file
     */
    public BasicSearchData(File path, String matchString) {
        // Same as the one-argument constructor, except that the display name is highlighted
        // wherever matchString occurs.
        super(path, matchString);
    }

}
