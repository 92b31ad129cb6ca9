/*
 * Wraps a SequenceFileReaderInterface so each reading call runs while a ClasspathGuard built from
 * the stored strategy is open. The guard is closed when the call returns or throws. Every
 * Throwable, including checked IOExceptions from the delegate and failures of the guard itself, is
 * rethrown as an unchecked ExceptionProxy. getRaw is the exception: it goes straight to the
 * delegate.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

import java.io.IOException;

/*
 * Delegates every call to the wrapped SequenceFile.Reader implementation while a
 * ClasspathGuard is held.
 */
public final class SequenceFileReaderProxy implements SequenceFileReaderInterface {
    private final SequenceFileReaderInterface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    public SequenceFileReaderProxy(SequenceFileReaderInterface proxy,
                                   ClasspathStrategy classpathStrategy) {
        fImpl = proxy;
        fClasspathStrategy = classpathStrategy;
    }

    @Override
    public String getKeyClassName() {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.getKeyClassName();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public String getValueClassName() {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.getValueClassName();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public long getPosition() throws IOException {
        // getPosition still declares IOException, but the catch wraps it, so callers get an
        // ExceptionProxy and never the IOException itself.
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.getPosition();
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public boolean next(WritableInterface key, WritableInterface value) {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            return fImpl.next(key, value);
        } catch (Throwable t) {
            throw new ExceptionProxy(t);
        }
    }

    @Override
    public void sync(long position) {
        try (ClasspathGuard cx = new ClasspathGuard(fClasspathStrategy)) {
            fImpl.sync(position);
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

    /**
     * {@inheritDoc}
     *
     * @return The underlying SequenceFile.Reader instance.
     */
    @Override
    public Object getRaw() {
        // Returned without a ClasspathGuard and without wrapping, so any exception from the
        // delegate propagates exactly as thrown.
        return fImpl.getRaw();
    }
}
