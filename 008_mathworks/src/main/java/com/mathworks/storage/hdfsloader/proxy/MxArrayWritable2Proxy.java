/*
 * Wraps an MxArrayWritable2Interface so that the byte and length accessors and getRaw run inside a
 * ClasspathGuard. Any Throwable from these calls is rethrown as an ExceptionProxy.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

public class MxArrayWritable2Proxy implements MxArrayWritable2Interface
{
    private final MxArrayWritable2Interface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    public MxArrayWritable2Proxy(MxArrayWritable2Interface impl, ClasspathStrategy strategy)
    {
        fImpl = impl;
        fClasspathStrategy = strategy;
    }

    @Override
    public byte[] getBytes()
    {
        // The byte array is returned as the implementation gave it, and the proxy neither copies
        // it nor trims it to getLength.
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.getBytes(); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public int getLength()
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.getLength(); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public Object getRaw()
    {
        // Unlike the other proxies here, getRaw is guarded, while getUnderlyingClass below is
        // forwarded without a guard.
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.getRaw(); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public Class<?> getUnderlyingClass()
    {
        return fImpl.getUnderlyingClass();
    }
}
