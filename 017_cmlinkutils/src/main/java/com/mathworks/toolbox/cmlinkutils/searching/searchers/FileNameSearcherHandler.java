package com.mathworks.toolbox.cmlinkutils.searching.searchers;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.io.File;

/**
 * A simple handling mechanism to indicate which files should be included, and how to create a new {@link
 * SearchData<File>} representing the file given a match string
 */
public interface FileNameSearcherHandler {

    /**
     * Whether or not the file should be searched through
     *
     * @param file to check
     * @return true if the file should be searched, false otherwise
     */
    boolean accept(File file);

    /**
     * Create a new file data holder representing the file given a match string
     *
     * @param file        representing the data
     * @param matchString to show as a match on that data.
     * @return The data holder which can then be used in search results
     */
    SearchData<File> create(File file, String matchString);
}
