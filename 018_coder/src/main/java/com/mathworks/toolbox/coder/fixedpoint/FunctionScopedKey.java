package com.mathworks.toolbox.coder.fixedpoint;

/**
 * Key scoped to a function. Equality compares both the function and the key;
 * the hash code is taken from the key alone.
 */
public class FunctionScopedKey<K>
{
    private final Function fFunction;
    private final K fKey;

    public FunctionScopedKey(Function function,
                             K key)
    {
        fFunction = function;
        fKey = key;
    }

    public final Function getFunction()
    {
        return fFunction;
    }

    public final K getKey()
    {
        return fKey;
    }

    @Override
    public final boolean equals(Object rhs)
    {
        return fFunction.equals(((FunctionScopedKey)rhs).getFunction()) &&
               fKey.equals(((FunctionScopedKey)rhs).getKey());
    }

    /**
     * Hashing only the key stays consistent with equals, since equal objects have equal keys.
     * Equal keys in different functions share a hash.
     */
    @Override
    public final int hashCode()
    {
        return fKey.hashCode();
    }
}
