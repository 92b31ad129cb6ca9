/*
 * Wraps a SequenceFileWriterInterface so that append, sync and close each run inside a
 * ClasspathGuard and rethrow any Throwable as an unchecked ExceptionProxy. getRaw bypasses both.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

import java.io.IOException;

/*
 * Delegates every call to the wrapped SequenceFile.Writer implementation while a
 * ClasspathGuard is held.
 */
public final class SequenceFileWriterProxy implements SequenceFileWriterInterface {
    private final SequenceFileWriterInterface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    public SequenceFileWriterProxy(SequenceFileWriterInterface impl, ClasspathStrategy classpathStrategy) {
        fImpl = impl;
        fClasspathStrategy = classpathStrategy;
    }

    @Override
    public void append(WritableInterface key, WritableInterface value) {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.append(key, value);
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void sync() throws IOException {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.sync();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void close() throws IOException {
        // A failure closing the delegate and a failure closing the guard both end in the same
        // catch. If both occur, the guard's exception is added as suppressed to the delegate's
        // before wrapping.
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.close();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return The underlying SequenceFile.Writer instance.
     */
    @Override
    public Object getRaw() {
        return fImpl.getRaw();
    }
}
