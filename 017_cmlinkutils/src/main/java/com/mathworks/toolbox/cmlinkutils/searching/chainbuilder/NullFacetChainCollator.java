/*
 * No-op collator: additions and listeners are ignored, and getUUID, getResults and
 * getUnfilteredResults return null rather than empty values, so callers must handle null.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.util.Collection;

public class NullFacetChainCollator<T extends SearchData<?>> implements FacetChainCollator<T>
{
    @Override
    public String getUUID()
    {
        return null;
    }

    @Override
    public void addAll( Collection<T> x )
    {
    }

    @Override
    public Collection<T> getResults()
    {
        return null;
    }

    @Override
    public Collection<T> getUnfilteredResults()
    {
        return null;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void addListener( Listener<T> listener )
    {
    }
}
