package com.mathworks.toolbox.cmlinkutils.filtering;

/**
 * Filter for filtering logic.
 *
 * @param <T> the type to be filtered.
 * @param <S> the context the filter is operating within.
 */
public interface Filter<T, S, E extends Exception> {
    /**
     * Provides the filtering logic.
     * Extending classes should implement this method to carry out the filtering.
     * @param t Object being investigated for inclusion.
     * @param s Context supplied to perform the filtering within.
     * @return whether the object satisfies this filter.
     */
    boolean isApplicable(T t, S s) throws E;

    /**
     * @return String describing this filter, in correct brackets.
     */
    String getDescription();

    /**
     * @param parent Filter that this is a direct child of.
     * @return String describing this filter, in correct brackets.
     */
    String getDescription(Filter<T, S, E> parent);
}
