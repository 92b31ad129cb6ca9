package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata;

import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Represents data about a file's search results.
 */
public interface SearchData extends Unique {

    /**
     * Gets the file with which the data is associated.
     * 
     * @return the file associated with the data
     */
    public File getFile();

    /**
     * Gets the default name to display in a tree structure. This may provide more information
     * about the file's matches.
     *
     * @param basePath the basePath of the search
     * @param baseName the baseName of the search
     * @return the default name to display for the associated file
     */
    public String getDisplayName(File basePath, String baseName) throws IOException;

    /**
     * Gets the map containing search data specific to the type of search being performed
     *
     * @return the map containing specific data
     */
    public Map<SearchDataMatch, MatchLocation<?>> getMatchData();

    /**
     * Adds a search match to the SearchData
     *
     * @param searchDataMatch the specific search match data type
     * @param matchLocation the specific location data for the searchDataMatch type
     */
    public void addMatch(SearchDataMatch searchDataMatch, MatchLocation<?> matchLocation);

}
