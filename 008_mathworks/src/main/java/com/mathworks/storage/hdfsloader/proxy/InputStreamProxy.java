/*
 * InputStream decorator that forwards each overridden stream call to the wrapped stream inside a
 * ClasspathGuard from the stored strategy. Failures from the wrapped stream, including
 * IOException, are rethrown as unchecked ExceptionProxy, so callers see no checked exceptions from
 * these methods. The proxy keeps no buffer or position of its own, and all stream state lives in
 * the wrapped stream.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

import java.io.InputStream;

class InputStreamProxy extends InputStream
{
    private final InputStream fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    InputStreamProxy(InputStream is, ClasspathStrategy cs)
    {
        fImpl = is;
        fClasspathStrategy = cs;
    }

    /**
     * Forwarding the array read directly keeps the wrapped stream's own implementation in place of
     * the base class default.
     */
    @Override
    public int read(byte[] bytes) { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.read(bytes); } catch (Throwable t) {throw new ExceptionProxy(t); } }

    @Override
    public int read(byte[] bytes, int i, int i1) { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.read(bytes, i, i1); } catch (Throwable t) {throw new ExceptionProxy(t); } }

    @Override
    public long skip(long l) { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.skip(l); } catch (Throwable t) {throw new ExceptionProxy(t); } }

    @Override
    public int available() { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.available(); } catch (Throwable t) {throw new ExceptionProxy(t); }}

    /**
     * Closing the proxy closes the wrapped stream.
     */
    @Override
    public void close() { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { fImpl.close(); } catch (Throwable t) {throw new ExceptionProxy(t); } }

    /**
     * mark and reset are synchronized on the proxy, as in the base class, before they delegate.
     */
    @Override
    public synchronized void mark(int i) { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { fImpl.mark(i); }  catch (Throwable t) {throw new ExceptionProxy(t); } }

    @Override
    public synchronized void reset() { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { fImpl.reset(); } catch (Throwable t) {throw new ExceptionProxy(t); } }

    @Override
    public boolean markSupported() { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.markSupported(); }  catch (Throwable t) {throw new ExceptionProxy(t); } }

    @Override
    public int read() { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.read(); }  catch (Throwable t) {throw new ExceptionProxy(t); } }
}
