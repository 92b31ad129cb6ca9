package com.mathworks.toolbox.shared.computils.filtering.filterbuilding;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * Analogous to the role of a visitor, an OperatorFactory can build specific operators depending on
 * what it is asked to build.
 */
public interface OperatorFactory
{
    /**
     * Build an operator for {@code first} and {@code second}.
     *
     * @param first  The base to apply the operator onto.
     * @param second The filter to combine with it.
     * @return Null if no such {@link com.mathworks.toolbox.shared.computils.filtering.Filter} exists, otherwise a
     *         non-null filter composed of {@code first} and {@code second}.
     * @see Filter
     */
    <T, S, E extends Exception> Filter<T, S, E> build(Filter<T, S, E> first, Filter<T, S, E> second);
}
