/*
 * Wraps another OutputStream so that each write, flush and close runs inside a ClasspathGuard
 * built from the stored strategy. The guard is closed when the call returns or throws. Any
 * Throwable, from the delegate or from opening or closing the guard, is rethrown as an unchecked
 * ExceptionProxy.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

import java.io.OutputStream;

public final class OutputStreamProxy extends OutputStream {
    private final OutputStream fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    /**
     * Package-private, so only code in this package creates these wrappers; both arguments are
     * stored as given.
     */
    OutputStreamProxy(OutputStream impl, ClasspathStrategy classpathStrategy) {
        fImpl = impl;
        fClasspathStrategy = classpathStrategy;
    }

    @Override
    public void write(byte[] buffer) {
        // Overrides the default so the whole array goes to the delegate in one guarded call,
        // rather than byte by byte through write(int).
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.write(buffer);
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.write(buffer, offset, length);
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void flush() {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.flush();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void close() {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.close();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void write(int b) {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.write(b);
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }
}
