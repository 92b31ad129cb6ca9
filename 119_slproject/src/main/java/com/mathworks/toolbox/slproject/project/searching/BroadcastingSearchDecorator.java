/*
 * Search wrapper that tells its own listeners the result count each time the wrapped search's
 * results filter changes. The count is taken from the collator's current results at that moment.
 * Listener registration is kept in this decorator rather than passed on to the delegate. All other
 * calls are forwarded unchanged by SearchDecorator.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link Search} decorator which broadcast results count to registered
 * {@link Listener}s
 */
public class BroadcastingSearchDecorator<T>
        extends SearchDecorator<T> {

    /**
     * Copy-on-write, so listeners can add or remove themselves during a broadcast without a
     * ConcurrentModificationException.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    private final FacetChainCollator<SearchData<T>> fFacetChainCollator;

    /**
     * Create a decorator around the delegate {@link Search}
     * 
     * @param delegate to decorate
     */
    public BroadcastingSearchDecorator(final Search<T> delegate) {
        super(delegate);
        // Captured once. If the delegate later returned a different collator, the count would
        // still come from this one.
        fFacetChainCollator = delegate.getFacetChainCollator();
        delegate.getSearchDataResultsFilter().add(new FilterContainer.Listener() {
            @Override
            public void filterChanged() {
                // Counts every result the collator holds when the filter fires. For example, 12
                // results give a broadcast of 12.
                int numberOfResults = fFacetChainCollator.getResults().size();
                broadcastNumberOfResults(numberOfResults);
            }
        });
    }

    @Override
    public void addListener(Listener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        fListeners.remove(listener);
    }

    private void broadcastNumberOfResults(int numberOfResults) {
        for (Listener listener : fListeners) {
            listener.broadcastNumberOfResults(numberOfResults);
        }
    }
}
