package com.mathworks.toolbox.shared.computils.collections;

/**
 * Transforms an instance of type <code>T</code> into a potentially different-typed instance
 * <code>U</code>.
 *
 * @param <T> the type of the input object.
 * @param <U> the type of the output object.
 */
public interface SafeTransformer<T, U>
{
    /**
     * Transform the input <code>T</code> into a <code>U</code>.
     *
     * @param input the <code>T</code> to input.
     * @return output a <code>U</code> result.
     */
    public U transform(T input);
}
