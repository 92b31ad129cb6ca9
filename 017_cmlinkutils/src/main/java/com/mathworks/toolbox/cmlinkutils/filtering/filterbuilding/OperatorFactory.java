package com.mathworks.toolbox.cmlinkutils.filtering.filterbuilding;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

/**
 * Generates Filters out of smaller existing filters.
 *
 * Extending classes provide a method for doing this, such as applying Boolean logic.
 */
public interface OperatorFactory {
    /**
     * @param <S> Context that the Filters operate within.
     * @param <T> Type that the Filters operate on.
     * @param lhs A filter to use in the construction.
     * @param rhs A filter to use in the construction.
     * @return A filter combining the input filters in some way.
     */
    public <T, S, E extends Exception> Filter<T, S, E> build(Filter<T, S, E> lhs, Filter<T, S, E> rhs);
}
