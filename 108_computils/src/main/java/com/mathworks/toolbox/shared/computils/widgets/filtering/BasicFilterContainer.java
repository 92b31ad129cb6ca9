/*
 * Holds one filter in an atomic reference and notifies the inherited listeners whenever a set call
 * swaps it for a different instance.
 */
package com.mathworks.toolbox.shared.computils.widgets.filtering;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

import java.util.concurrent.atomic.AtomicReference;

public class BasicFilterContainer<T, S, E extends Exception> extends BroadcastingFilterContainer<T, S, E> {

    private final AtomicReference<Filter<T, S, E>> fFilter;

    public BasicFilterContainer() {
        fFilter = new AtomicReference<Filter<T, S, E>>();
    }
    
    @Override
    public Filter<T, S, E> getFilter() {
        return fFilter.get();
    }

    @Override
    public void setFilter(Filter<T, S, E> filter) {
        final Filter<T, S, E> previousFilter = fFilter.getAndSet(filter);
        // This is an identity comparison, so setting the same instance again, or null over null,
        // broadcasts nothing.
        if (previousFilter != filter) {
            broadcastFilterChange();
        }
    }
}
