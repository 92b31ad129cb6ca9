/*
 * Wraps a FileStatusInterface so each metadata call runs inside a ClasspathGuard from the stored
 * strategy. Any Throwable from the call is rethrown as an ExceptionProxy.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

class FileStatusProxy implements FileStatusInterface
{
    private final FileStatusInterface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    FileStatusProxy(FileStatusInterface impl, ClasspathStrategy cs)
    {
        fImpl = impl;
        fClasspathStrategy = cs;
    }

    @Override
    public boolean isDir()
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.isDir(); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public PathInterface getPath()
    {
        // The returned path is wrapped in a PathProxy with the same strategy, and that wrapper is
        // built while the guard is still open.
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return new PathProxy(fImpl.getPath(), fClasspathStrategy); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public long getLen()
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.getLen();}
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public Object getRaw()
    {
        // getRaw is forwarded without a guard.
        return fImpl.getRaw();
    }
}
