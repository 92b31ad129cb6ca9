package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata;

import java.io.File;

/**
 * An implementation of {@link SearchData} for model files.
 */
public class ModelSearchData extends AbstractSearchData {
    
    /**
     * Creates a new {@code ModelSearchData} with the supplied path.
     * 
     * @param path the location of the associated file
     */
    public ModelSearchData(File path) {
        // With no match string, getDisplayName shows the name without highlighting.
        this(path, null);
    }

    /**
     * Creates a new {@code ModelSearchData} with the supplied path.
     * 
     * @param path the location of the associated file
     * @param matchString the string being searched for in the file
     */
    public ModelSearchData(File path, String matchString){
        // Same as the one-argument constructor, except that the display name is highlighted
        // wherever matchString occurs.
        super(path, matchString);
    }

}
