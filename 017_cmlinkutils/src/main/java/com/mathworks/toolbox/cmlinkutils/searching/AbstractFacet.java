package com.mathworks.toolbox.cmlinkutils.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs process once, then passes the same output to each child in registration order. An exception
 * from a child skips the children after it.
 */
public abstract class AbstractFacet<T, S, U extends SearchData<?>, E extends Exception> implements
        Facet<T, S, U, E> {
    
    /**
     * Copy-on-write lets children register while accept is iterating; a running accept sees the
     * snapshot taken at its start.
     */
    private final Collection<Facet<S, ?, U, E>> fChildren = new CopyOnWriteArrayList<Facet<S, ?, U, E>>();

    
    @Override
    public void registerChildFacet(Facet<S, ?, U, E> child)
    {
        fChildren.add(child);
    }

    @Override
    public void accept(Collection<T> input, FacetChainCollator<U> collator) throws E 
    {
        Collection<S> output = process(input, collator);
        for (Facet<S, ?, U, E> child : fChildren)
        {
            child.accept(output, collator);
        }
    }
    
    /**
     * Perform the facet's processing on the input, and return the output
     * 
     * @param input
     *   The input
     * @param collator
     *   The {@link FacetChainCollator} that allows the collating of facet chains
     * @return
     *   The output
     * @throws E
     *   The exception thrown
     */
    protected abstract Collection<S> process(Collection<T> input, FacetChainCollator<U> collator) throws E;
}
