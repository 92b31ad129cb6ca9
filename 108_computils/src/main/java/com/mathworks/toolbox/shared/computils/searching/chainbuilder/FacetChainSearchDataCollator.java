package com.mathworks.toolbox.shared.computils.searching.chainbuilder;

import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.shared.computils.util.UUIDGenerator;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An aggregator that can thread safely aggregate a list of search data objects,
 * compress the number of elements using the path of the file stored in the search data as an identifier.
 *
 */
public class FacetChainSearchDataCollator<T extends SearchData> implements FacetChainCollator<T>
{
    /**
     * Identifier returned by getUUID, fixed for the life of the collator.
     */
    private final String fUUID = UUIDGenerator.generateUUID();
    private final Collection<Listener<T>> fListeners = new CopyOnWriteArrayList<Listener<T>>();
    /**
     * Keyed by canonical file path, falling back to the raw path, so each file has one entry in
     * the results.
     */
    private final ConcurrentMap<String, T> fSearchData = new ConcurrentHashMap<String, T>();

    @Override
    public void addAll(final Collection<T> searchDataList)
    {
        for (final T fData : searchDataList) {
            String fDataFileAbsolutePath;

            try {
                fDataFileAbsolutePath = fData.getFile().getCanonicalPath();
            } catch (IOException e) {
                // Could not cannonicalize file, use the getPath, which could potentailly lead to duplicates in case of
                // relative dirs.
                fDataFileAbsolutePath = fData.getFile().getPath();
            }

            // When a batch names a file already stored, its matches are merged into the stored
            // object and the incoming object itself is not kept.
            final SearchData objectAlreadyInMap = fSearchData.putIfAbsent(fDataFileAbsolutePath, fData);
            if (objectAlreadyInMap != null) {
                // Merge the match data in this object and the object stored.
                final Map<SearchDataMatch, MatchLocation<?>> matchesToAdd = fData.getMatchData();
                for (SearchDataMatch searchDataMatchToAdd : matchesToAdd.keySet()) {
                    objectAlreadyInMap.addMatch(searchDataMatchToAdd, matchesToAdd.get(searchDataMatchToAdd));
                }
            } else {
                // The new object was added to the map by putIfAbsent.
            }
        }

        // Listeners receive the batch exactly as passed in, not the merged objects held in the
        // map, and run on the adding thread.
        for (final Listener<T> listener : fListeners) {
            listener.resultsAdded(searchDataList);
        }
    }

    @Override
    public Collection<T> getResults()
    {
        // This is a live read-only view, so later adds and refreshes show through it.
        return Collections.unmodifiableCollection(fSearchData.values());
    }

    @Override
    public void refresh()
    {
        // Results are cleared before listeners hear refreshed, so getResults is already empty when
        // they run.
        fSearchData.clear();
        for (final Listener<T> listener : fListeners) {
            listener.refreshed();
        }

    }

    @Override
    public void addListener(final Listener<T> listener)
    {
        fListeners.add(listener);
    }

    @Override
    public String getUUID()
    {
        return fUUID;
    }
}
