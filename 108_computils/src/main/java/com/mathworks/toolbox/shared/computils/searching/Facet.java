package com.mathworks.toolbox.shared.computils.searching;

import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;

import java.util.Collection;

/**
 * Interface for all types of searchdata facets.
 *
 * <p>
 * The Facet interface is used to build up a searchdata facet hierarchy
 * resembling a tree structure. At the head of this tree is a top level
 * node facet which has zero or more child facets which may themselves
 * have further levels of child facets.
 * <br><br>
 * This hierarchical custom facet tree forms a visual representation of a
 * filter chain. Given an arbitrary collection set determined by the top
 * level facet, data is passed down the tree and is processed by any child
 * facets.
 * <br><br>
 * As an example...
 * <br><br><tt>
 * <br>Top Level facet: All files within directory X.
 * <br>Level 1 facet: Files with an id that starts with the letter 'A'.
 * <br>Level 2 facet: Of the previous set collated matches, ignore any less
 * <br>&nbsp;&nbsp;than 24 hours old.
 * </tt><br>
 * <br>
 * In the case above, the top level facet produces a random number of
 * elements matching its own search criteria. In this case all files within
 * directory X. These are then gathered by the Level 1 facet such that above
 * mentioned chain is apparent. Any matches added to the master collection of
 * elements as passed through the chain.
 * <br><br>
 * The most recent data chain is kept track of throughout the traversal and
 * is stored within the chain collator. In addition to the final collated
 * results, this can be queried by facets further down the tree.
 * </p>
 *
 */
public interface Facet<T, S, U, E extends Exception> {
    /**
     * Add a child facet to this hierarchy. The {@link AbstractFacet} class
     * provides a means of adding child nodes to existing ones.
     *
     * @param facet
     * the new child facet to add to this one.
     */
    void registerChildFacet(Facet<S, ?, U, E> facet);

    /**
     * Allows the given {@code collection} to be tested against the facets
     * within the hierarchy tree.
     *
     * @param collection
     * the collection of objects to search through.
     * @param chainCollator
     * the chain collator, in charge of delivering collation results.
     * @throws E
     * if an error occurs during selection.
     */
    void accept(Collection<T> collection, FacetChainCollator<U> chainCollator) throws E;
    
    /**
     * Returns a plain text description of this filter.
     *
     * @return description
     * a plain text description of this filter.
     */
    String getDescription();
}
