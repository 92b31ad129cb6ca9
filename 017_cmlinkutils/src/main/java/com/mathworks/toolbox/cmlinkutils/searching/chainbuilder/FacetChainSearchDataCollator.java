/*
 * Collator that merges results by a key from the supplied id generator, so results with the same
 * key become one entry whose match data grows with each addition. Results live in a concurrent
 * map, and listeners are told of each batch after all of it is stored. Refresh empties both the
 * map and the listener list.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FacetChainSearchDataCollator<T extends SearchData<?>> implements FacetChainCollator<T>
{
    private final String                    fUUID;
    private final Collection<Listener<T>>   fListeners;
    /**
     * Maps a key from fIdGenerator to the first result stored with that key; later results with
     * the same key are folded into it and not stored themselves.
     */
    private final ConcurrentMap<String, T>  fSearchData;
    private final SafeTransformer<T, String> fIdGenerator;

    public FacetChainSearchDataCollator( final SafeTransformer<T, String> idGenerator )
    {
        fUUID = UUIDGenerator.generateUUID();
        fListeners = new CopyOnWriteArrayList<Listener<T>>();
        fSearchData = new ConcurrentHashMap<String, T>();
        fIdGenerator = idGenerator;
    }

    @Override
    public void addAll( Collection<T> x )
    {
        for (T result : x)
        {
            String uniqueId = fIdGenerator.transform(result);
            // putIfAbsent returns the existing entry or null; e.g. adding result A and then result
            // B, both with id "x.m", stores A and then copies every match of B into A.
            T matchedData = fSearchData.putIfAbsent(uniqueId, result);
            if (matchedData != null)
            {
                Map<SearchDataMatch, MatchLocation<?>> matches = result.getMatchData();
                for (SearchDataMatch m : matches.keySet())
                {
                    matchedData.addMatch(m, matches.get(m));
                }
            }
        }

        // Listeners receive the whole input batch, including results that were merged into earlier
        // entries, not only the new entries.
        for (Listener<T> l : fListeners)
        {
            l.resultsAdded(x);
        }
    }

    @Override
    public Collection<T> getResults()
    {
        // Filtering will be applied later.
        return getUnfilteredResults();
    }

    @Override
    public Collection<T> getUnfilteredResults()
    {
        // A copy of the values at this moment, so later additions or a refresh don't change the
        // returned list.
        return new ArrayList<T>(fSearchData.values());
    }

    @Override
    public void refresh()
    {
        fSearchData.clear();
        fListeners.clear();
    }

    @Override
    public void addListener( Listener<T> listener )
    {
        fListeners.add(listener);
    }

    @Override
    public String getUUID()
    {
        return fUUID;
    }
}
