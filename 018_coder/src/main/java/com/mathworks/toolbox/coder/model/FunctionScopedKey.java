package com.mathworks.toolbox.coder.model;

import org.jetbrains.annotations.NotNull;

/**
 * Instances of this class bind together a function instance
 * with a "local scope" item of the specified type that is only
 * meaningfully interpretable within the scope of that function.
 * Examples of such scoped items include variables and intervals.
 */
public class FunctionScopedKey<K>
{
    private final Function fFunction;
    private final K fKey;

    public FunctionScopedKey(final Function function, final K key)
    {
        fFunction = function;
        fKey = key;
    }

    @NotNull
    public final Function getFunction()
    {
        return fFunction;
    }

    @NotNull
    public final K getKey()
    {
        return fKey;
    }

    /**
     * This accepts any FunctionScopedKey subclass, comparing only the function and the key.
     */
    @Override
    public boolean equals(final Object object)
    {
        return object instanceof FunctionScopedKey &&
                fFunction.equals(((FunctionScopedKey<?>) object).getFunction()) &&
                fKey.equals(((FunctionScopedKey<?>) object).getKey());
    }

    @Override
    public int hashCode()
    {
        // Only the key is hashed. Keys shared across functions land in the same bucket, but equals
        // still tells them apart.
        return fKey.hashCode();
    }
}
