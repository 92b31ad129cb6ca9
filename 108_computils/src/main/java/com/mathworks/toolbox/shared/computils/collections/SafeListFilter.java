package com.mathworks.toolbox.shared.computils.collections;

/**
 * An abstract filter implementation of {@link SafeTransformer}.
 * <p>
 * 
 * @param <T>
 *            the type of objects that can be accepted by this transformer and produced by it upon
 *            acceptance.
 */
public abstract class SafeListFilter<T> implements SafeTransformer<T, T>
{
    /**
     * Determine whether or not the input <code>T</code> should be accepted by this filter.
     *
     * @param input the input object to be accepted
     * @return true to accept, false to reject.
     */
    public abstract boolean accept(T input);

    /**
     * Returns the element iff {@link #accept(Object)} is <code>true</code>. A
     * <code>null</code> result value is returned if the filter does not <em>accept</em> the
     * element in play.
     */
    public T transform(T input)
    {
        // Returns null both when the input is rejected and when an accepted input is itself null.
        // ListTransformer skips either one.
        final boolean accept = accept(input);
        return (accept ? input : null);
    }
}
