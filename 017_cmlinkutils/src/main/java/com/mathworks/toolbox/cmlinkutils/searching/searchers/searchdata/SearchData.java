package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.IOException;
import java.util.Map;

/**
 * The data used in searching.
 * <p/>
 * Only one value can ever be stored for a {@link SearchData} object. T can be an object that has the
 * appropriate {@link Object#hashCode} and {@link Object#equals} implementations to prevent duplicate values from being added to a search.
 * <p/>
 * Components as a value can be added and retreived.
 *
 * @param <T> The type that this object represents.
 */
public interface SearchData<T> extends Unique {

    /**
     * The object represented by this search result.
     *
     * @return stored value.
     */
    T getResult();

    /**
     * Generates a value suitable for display to the user.
     * <p/>
     * The method may or may not generate the same string every time that it is invoked; therefore, clients should not assume that repeated invocations
     * will be identical.
     *
     * @param tToPathGenerator for the given T result object
     * @return a short name for the result.
     * @throws java.io.IOException If anything goes wrong when obtaining the file information.
     */
    String getDisplayName(final Transformer<T, String, IOException> tToPathGenerator) throws IOException;

    /**
     * @return The data representing a match on a given T. Each match is represented by a {@link SearchDataMatch} which offers the ability to get a substring
     * of the line that contains the match.
     */
    Map<SearchDataMatch, MatchLocation<?>> getMatchData();

    /**
     * Adds a piece of data to the match map.
     *
     * @param searchDataMatch The data included with the match
     * @param location        used to retrieve the location in a useful format (it may not always be just a line #)
     */
    void addMatch(SearchDataMatch searchDataMatch, MatchLocation<?> location);
}
