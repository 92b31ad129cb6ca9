package com.mathworks.toolbox.shared.computils.searching.chainbuilder;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Collection;

/**
 * Instances of this class will be at the end of a {@link FacetChainBuilder facet chain}.
 *
 * This allows for asynchronous searching where any number of {@link FacetChainCollator.Listener listeners} can be added to
 * observe results as they are generated.
 *
 */
public interface FacetChainCollator<T> extends Unique {
    /**
     * Add the items to this collator and notify listeners.

     * @param itemsList the items to add
     */
    public void addAll(Collection<T> itemsList);

    /**
     * @return an unmodifiable version of the current results.
     */
    public Collection<T> getResults();

    /**
     * Clear results and notify listeners.
     */
    public void refresh();

    /**
     * Add a listener to this collator.
     */
    public void addListener(Listener<T> listener);

    /**
     * Listeners can be added to collators and will receive notified when results are added and when results are cleared.
     */
    public interface Listener<T> {
        /**
         * Results added listener. This will notify listeners when new results have been found by the facet chain.
         *
         * N.B. Threading
         * The objects passed to this method must be thread safe.
         *
         * @param results
         */
        void resultsAdded(Collection<T> results);

        /**
         * Refreshed listener.
         */
        void refreshed();
    }

}
