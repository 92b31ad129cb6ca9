/*
 * Forwards close and getRaw to a wrapped guard object and opens no classpath guard of its own.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.io.IOException;

public class ContextClassLoaderGuardProxy implements ContextClassLoaderGuardInterface
{
    private final ContextClassLoaderGuardInterface fImpl;

    public ContextClassLoaderGuardProxy(ContextClassLoaderGuardInterface fImpl)
    {
        this.fImpl = fImpl;
    }

    @Override
    public void close() throws IOException
    {
        // Any Exception from close, including IOException, becomes an unchecked ExceptionProxy,
        // while an Error passes through unwrapped.
        try { fImpl.close(); }
        catch (Exception e) { throw new ExceptionProxy(e); }
    }

    @Override
    public Object getRaw()
    {
        return fImpl.getRaw();
    }
}
