package com.mathworks.toolbox.cmlinkutils.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.util.Collection;

/**
 * 
 * Represents a facet.
 * 
 * @param <T>
 *   The type of the input to the facet 
 * @param <S>
 *   The type of the output of the facet
 * @param <U>
 *   The type of the {@link SearchData} 
 * @param <E>
 *   The type of the exception thrown
 */
public interface Facet<T, S, U extends SearchData<?>, E extends Exception> {
    
    /**
     * Register a child facet, to which the output of this facet is passed.
     * 
     * @param child
     *   The child facet.
     */
    void registerChildFacet(Facet<S, ?, U, E> child);

    /**
     * Provide input to the facet.
     * 
     * @param input
     *   The input
     * @param collator
     *   The {@link FacetChainCollator} that allows the collating of facet chains
     * @throws E
     */
    void accept(Collection<T> input, FacetChainCollator<U> collator) throws E;
    
    /**
     * @return
     *   A short description, of one line or so, of the facet.
     */
    String getDescription();
}
