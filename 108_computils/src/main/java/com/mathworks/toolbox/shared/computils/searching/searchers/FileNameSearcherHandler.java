package com.mathworks.toolbox.shared.computils.searching.searchers;

import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;

import java.io.File;

/**
 * An interface for determining which file names the {@link FileNameSearcher} should process and
 * what {@link SearchData} object it should create for each file.
 */
public interface FileNameSearcherHandler {

    /**
     * Decides whether a file should be processed by a {@link FileNameSearcher}
     * 
     * @param file the file to process
     * @return true if the file should be processed
     */
    public boolean accept (File file);

    /**
     * Creates the appropriate search data for the supplied file and match string
     * @param file the file to create search data for
     * @param matchString the string to search on
     * @return the search data for the supplied file
     */
    public SearchData create (File file, String matchString);

}
