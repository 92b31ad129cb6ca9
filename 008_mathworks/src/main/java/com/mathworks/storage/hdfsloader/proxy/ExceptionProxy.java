/*
 * Unchecked wrapper that carries any Throwable, keeping the original for getRaw and its class name
 * for getName.
 */
package com.mathworks.storage.hdfsloader.proxy;

public class ExceptionProxy extends RuntimeException
{
    private final Throwable fUnderlyingThrowable;

    public ExceptionProxy(Throwable t)
    {
        // The message is copied and the cause chain is rewrapped recursively, so each level of
        // cause becomes an ExceptionProxy, and a null cause stays null.
        super(t.getMessage(), wrapIfNotNull(t.getCause()));
        fUnderlyingThrowable = t;
    }

    public Throwable getRaw()
    {
        return fUnderlyingThrowable;
    }
    
    public String getName()
    {
        return fUnderlyingThrowable.getClass().getName();
    }
    
    private static Throwable wrapIfNotNull(Throwable t)
    {
        return t == null
                ? null
                : new ExceptionProxy(t);
    }
}
