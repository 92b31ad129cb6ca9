package com.mathworks.toolbox.shared.computils.searching.chainbuilder.chain;

import java.util.Collection;

/**
 * Some subclasses of {@link com.mathworks.toolbox.shared.computils.searching.AbstractFacet} may wish to
 * return elements to some call back method (rather than just have to return them).
 *
 * This element accepter allows a class to pass an optional accepter of elements.
 *
 * @param <T> type of the objects the accepter accepts.
 * @param <E> the type of the exception that any implementers of this interface 
 * may throw when accepting an object.
 *
 */
public interface ElementAccepter<T, E extends Exception>
{
    /**
     * Accept a collection of items.
     *
     * @param c - a collection of elements to accept.
     * @throws E
     */
    void accept(Collection<T> c) throws E;

}
