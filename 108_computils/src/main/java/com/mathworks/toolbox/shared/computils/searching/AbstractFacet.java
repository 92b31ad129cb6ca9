package com.mathworks.toolbox.shared.computils.searching;

import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract implementation of the {@link Facet} interface.
 *
 */
public abstract class AbstractFacet<T, S, U, E extends Exception> implements Facet<T, S, U, E> {
    /**
     * Copy-on-write, so children may be registered during accept. A traversal already running sees
     * the earlier snapshot.
     */
    private final Collection<Facet<S, ?, U, E>> fChildren = new CopyOnWriteArrayList<Facet<S, ?, U, E>>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerChildFacet(Facet<S, ?, U, E> facet) {
        fChildren.add(facet);
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * Processing of the elements is achieved by calling the
     * {@link #process(Collection, FacetChainCollator)} method.
     * </p>
     */
    @Override
    public void accept(
            Collection<T> elements,
            FacetChainCollator<U> chainCollator)
    throws E {
        // process runs once. Its result goes to every child in registration order, and an
        // exception from one child skips the remaining children.
        Collection<S> processedElements = process(elements, chainCollator);
        for (Facet<S, ?, U, E> facet : fChildren) {
            facet.accept(processedElements, chainCollator);
        }
    }

    /**
     * Processes the given {@code elements} such that they are ready to
     * be passed to any child facets.
     *
     * @param elements
     *      the elements to be processed.
     * @param chainCollator
     *      the object in charge of accumulating any traversal chains.
     * @return
     *      a collection of elements ready to be processed by any child facets.
     * @throws E
     *      if an error occurs during processing.
     */
    protected abstract Collection<S> process(
            Collection<T> elements,
            FacetChainCollator<U> chainCollator)
        throws E;
}
