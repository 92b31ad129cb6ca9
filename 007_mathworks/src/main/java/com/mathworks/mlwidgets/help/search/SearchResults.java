package com.mathworks.mlwidgets.help.search;

import java.util.Collection;

/**
 * Gives both indexed access and iteration over the same results.
 */
public interface SearchResults<T extends SearchResult> extends Iterable<T> {
    /**
     * Get the ith result from this set of results
     *
     * @param i the index of the result to get
     * @return the search result
     */
    public T getResult(int i);

    /**
     * 
     * @return the number of results
     */
    public int getNumResults();

    /**
     * Notes a product that the engine could not search.
     */
    public void addUnavailableProduct(UnavailableProduct product);

    public Collection<UnavailableProduct> getUnavailableProducts();
}
