package com.mathworks.toolbox.shared.computils.filtering;

/**
 * A Filter can be used to determine if a target of type T is applicable based on a context of type S.
 *
 * @param <T> The type of target the Filter works on
 * @param <S> The type of the context the Filter works with
 * @param <E> A subtype of Exception listing the exceptions the Filter may throw
 */
public interface Filter<T, S, E extends Exception>
{
    /**
     * Return {@code true} if {@code target} is applicable, according to this Filter.
     *
     * @param target  The target to apply the filter over.
     * @param context The context to be given to the filter.
     * @return {@code true} if {@code target} is applicable, otherwise {@code false}.
     * @throws E If the filter encountered an error.
     */
    boolean isApplicable(T target, S context) throws E;

    /**
     * Returns a description for an atomic version of this, non-composed Filter.
     *
     * @return A short description of the filter.
     */
    String getDescription();

    /**
     * Returns a textual description of this Filter. This description may potentially include other sub-filters, such
     * that the returned string may be prefixed along the lines of "A and B".
     * <p>
     * It is assumed that when being asked for the description of this Filter, two invocations will be made to find the
     * description of this Filter and a possible second sub-Filter. In order to prevent both these invocations from
     * prefixing the returned {@code String} with some generic text (ie "NOT: ..." or "In addition to THIS, ..."), the
     * second sub-Filter should be passed into this method, which should then compare this Filter with that one and
     * potentially prefix the generic text accordingly.
     *
     * @param second The other Filter, which this is being combined with.
     * @return A textual description of this Filter.
     * @see #getDescription()
     */
    String getDescription(Filter<T, S, E> second);

}
