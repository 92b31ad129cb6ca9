package com.mathworks.toolbox.shared.computils.collections;

/**
 * An abstract filter implementation of {@link Transformer}.
 * <p>
 * 
 * @param <T>
 *            the type of objects that can be accepted by this transformer and produced by it upon
 *            acceptance.
 * @param <E>
 *            the type of exceptions thrown by this transformer.
 */
public abstract class ListFilter<T, E extends Exception> implements Transformer<T, T, E>
{
    /**
     * Determine whether or not the input <code>T</code> should be accepted by this filter.
     *
     * @param input the input object to be accepted
     * @return true to accept, false to reject.
     * @throws E on error.
     */
    public abstract boolean accept(T input) throws E;

    /**
     * Returns the element iff {@link #accept(Object)} is <code>true</code>. A
     * <code>null</code> result value is returned if the filter does not <em>accept</em> the
     * element in play.
     */
    public T transform(T input) throws E
    {
        // Returns null both for a rejected input and for an accepted null input. ListTransformer
        // drops null results, so neither reaches its output.
        final boolean accept = accept(input);
        return (accept ? input : null);
    }
}
