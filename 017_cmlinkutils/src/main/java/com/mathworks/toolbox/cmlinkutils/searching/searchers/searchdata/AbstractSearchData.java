package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchDataMatch;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A default implementation of {@link SearchData<File>} with a Java style concurrent hash map.
 * <p/>
 * The thread-safety is provided by Java and the internal logic has a best effort implementation to avoid adding duplicate matches.
 */
public abstract class AbstractSearchData extends GenericSearchData<File> {

    /**
     * Underlying map of data.
     */
    protected final Map<SearchDataMatch, MatchLocation<?>> fMap = new ConcurrentHashMap<SearchDataMatch, MatchLocation<?>>();

    protected AbstractSearchData(final File value, final String matchString) {
        super(value, matchString);
    }

    @Override
    public String getUUID() {
        // The absolute path is the identity, so two instances for the same file share one UUID.
        return getResult().getAbsolutePath();
    }

    @Override
    public Map<SearchDataMatch, MatchLocation<?>> getMatchData() {
        // This is a read-only view; additions must go through addMatch so the duplicate check
        // runs.
        return Collections.unmodifiableMap(fMap);
    }

    @Override
    public void addMatch(final SearchDataMatch searchDataMatch, final MatchLocation<?> matchLocations) {
        // Keys are compared with equalContent rather than the map's own lookup, and the location
        // must also be equal for an entry to count as a duplicate.
        if (!isDuplicate(searchDataMatch, matchLocations)) {
            fMap.put(searchDataMatch, matchLocations);
        }
    }

    /**
     * This scans every entry, so each add costs time proportional to the matches already stored.
     */
    private boolean isDuplicate(final SearchDataMatch searchDataMatch, final MatchLocation<?> matchLocations) {
        for (Map.Entry<SearchDataMatch, MatchLocation<?>> entry : fMap.entrySet()) {
            if (entry.getKey().equalContent(searchDataMatch) && entry.getValue().equals(matchLocations)) {
                return true;
            }
        }
        return false;
    }
}
