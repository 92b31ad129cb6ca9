/*
 * Base for collators that keeps a listener list and a per-instance UUID; subclasses store results
 * themselves and then call broadcastResultsAdded with the batch they just added.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractFacetChainCollator<T extends SearchData<?>> implements FacetChainCollator<T>
{
    /**
     * Copy-on-write, so a broadcast iterates a snapshot, and a listener added during a broadcast
     * is first called on the next one.
     */
    private final Collection<Listener<T>> fListeners;
    private final String                  fUUID;

    protected AbstractFacetChainCollator()
    {
        fListeners = new CopyOnWriteArrayList<Listener<T>>();
        fUUID = UUIDGenerator.generateUUID();
    }

    protected final void broadcastResultsAdded( Collection<T> results )
    {
        for (Listener<T> l : fListeners)
        {
            l.resultsAdded(results);
        }
    }

    /**
     * Only drops the listeners and sends no refreshed() event; subclasses clear their own data and
     * then call this, as FlatFacetChainCollator does.
     */
    @Override
    public void refresh()
    {
        fListeners.clear();
    }

    @Override
    public final void addListener( Listener<T> listener )
    {
        fListeners.add(listener);
    }

    @Override
    public final String getUUID()
    {
        return fUUID;
    }
}
