/*
 * Collator that keeps every added result in arrival order with no merging, so duplicates stay; it
 * applies no filtering, and getResults equals getUnfilteredResults.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.util.ArrayList;
import java.util.Collection;

public final class FlatFacetChainCollator<T extends SearchData<?>> extends AbstractFacetChainCollator<T>
{
    private final ArrayList<T> fValues;

    public FlatFacetChainCollator()
    {
        fValues = new ArrayList<T>();
    }

    @Override
    public void addAll( Collection<T> x )
    {
        fValues.addAll(x);
        super.broadcastResultsAdded(x);
    }

    @Override
    public Collection<T> getResults()
    {
        return getUnfilteredResults();
    }

    @Override
    public Collection<T> getUnfilteredResults()
    {
        return new ArrayList<T>(fValues);
    }

    @Override
    public void refresh()
    {
        // Data is cleared before the base class drops the listeners; no refreshed() event is sent.
        fValues.clear();
        super.refresh();
    }
}
