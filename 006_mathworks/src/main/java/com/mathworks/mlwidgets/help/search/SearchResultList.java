package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The results of one search, in rank order, with the products that could not be searched.
 */
class SearchResultList<T extends SearchResult> implements SearchResults<T> {
    private final List<T> fResults = new ArrayList<T>();
    private final List<UnavailableProduct> fUnavailable = new ArrayList<UnavailableProduct>();

    void add(T result) {
        fResults.add(result);
    }

    public T getResult(int i) {
        return fResults.get(i);
    }

    public int getNumResults() {
        return fResults.size();
    }

    public Iterator<T> iterator() {
        return fResults.iterator();
    }

    public void addUnavailableProduct(UnavailableProduct product) {
        fUnavailable.add(product);
    }

    public Collection<UnavailableProduct> getUnavailableProducts() {
        return fUnavailable;
    }
}
