/*
 * Wraps a PathInterface so that toString, toUri and getRaw each run with a ClasspathGuard open,
 * and reports every Throwable as an unchecked ExceptionProxy.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

import java.net.URI;

/*
 * Delegates every call to the wrapped Path implementation while a ClasspathGuard
 * is held.
 */
public class PathProxy implements PathInterface {
    private final PathInterface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    public PathProxy(PathInterface impl, ClasspathStrategy classpathStrategy) {
        this.fImpl = impl;
        fClasspathStrategy = classpathStrategy;
    }

    @Override
    public String toString() {
        // The catch also covers the resource, so a failure while creating or closing the guard is
        // wrapped the same way as a failure from the delegate.
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.toString();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public URI toUri() {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.toUri();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return The raw Path instance.
     */
    @Override
    public Object getRaw() {
        // Unlike the reader and writer proxies, getRaw here also holds the guard.
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.getRaw();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }
}
