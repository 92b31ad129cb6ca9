package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Collection;

/**
 * It should be possible for a collator to be reused so {@link #refresh()} should not result in being disposed.
 */
public interface FacetChainCollator<T extends SearchData<?>>
        extends Unique
{
    /**
     * Adds one batch. Registered listeners are told about that batch.
     */
    void addAll( Collection<T> x );

    Collection<T> getResults();

    Collection<T> getUnfilteredResults();

    /**
     * Clears results. The collator must stay usable afterwards, not disposed.
     */
    void refresh();

    void addListener( Listener<T> listener );

    public interface Listener<T>
    {
        void resultsAdded( Collection<T> results );

        void refreshed();
    }
}
