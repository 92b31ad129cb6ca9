package com.mathworks.toolbox.parallel.util.resourcemanagement;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This wraps a {@link Disposable} object such that it can be shared a single object.
 *
 * A wrapper for a particular resource cannot be used after disposed.
 * However, if {@link #duplicate} is invoked, then a new wrapper is constructed.
 * Once all wrappers have disposed, and at least one attempt has been made to
 * dispose the wrapper, the resource (encapsulated object) is also disposed.
 *
 * Not threadsafe (unenforced).
 */
public class DisposableObjectWrapper<T extends Disposable> implements Disposable {
    private final T fResource;
    /**
     * One counter is shared by the original wrapper and all its duplicates. It holds the number of
     * wrappers not yet disposed.
     */
    private final AtomicInteger fSharedReferenceCounter;
    private boolean fThisWrapperDisposed = false;

    /**
     * Create a disposable wrapper around a resource.
     *
     * The wrapper counts how many copies have been made (through {@link #duplicate()}. The resource will be
     * disposed if #dispose is invoked on the same number of disposables as this wrapper has been duplicated.
     *
     * Typical usage.
     *
     *        DisposableObjectWrapper<FooResource> fooResource = new DisposableObjectWrapper<>(new FooResource());
     *        try {
     *            doStuff1(fooResource.duplicate());
     *            doStuff2(fooResource.duplicate());
     *            doStuff3(fooResource.duplicate());
     *            // Fine to use fooResource now.
     *            doStuff4(fooResource.getResource());
     *        } finally {
     *            fooResource.disposeIfNecessary();
     *        }
     *
     *
     * @param resource the resource to wrap.
     */
    public DisposableObjectWrapper(final T resource) {
        fResource = resource;
        // The new wrapper counts itself, so one dispose brings the count to zero.
        fSharedReferenceCounter = new AtomicInteger(1);
    }


    private DisposableObjectWrapper(final T resource, final AtomicInteger sharedReferenceCounter) {
        fResource = resource;
        fSharedReferenceCounter = sharedReferenceCounter;
    }

    /**
     * Create a duplicate wrapper for the same resource. The resource will not be released
     * until all duplicated wrappers are also released. Must not be called after #dispose or #disposeIfNecessary is invoked.
     * @return a new duplicate wrapper which wraps the same underlying resource.
     */
    public DisposableObjectWrapper<T> duplicate() {
        // For example, an original plus two duplicates gives a count of 3. Three disposes then
        // release the resource.
        final int count = fSharedReferenceCounter.incrementAndGet();
        assert (count > 1); // More than one now.
        // This check runs even with assertions off. A count of 1 or less means the counter had
        // already reached zero, so the resource was disposed.
        if (count <= 1) {
            throw new IllegalStateException();
        }
        
        return new DisposableObjectWrapper<T>(fResource, fSharedReferenceCounter);
    }

    /**
     * Extract the underlying resource for use.
     * If this is a wrapper for a stale object or the resource object has been disposed, an {@link IllegalStateException} will be thrown.
     * @return The underlying resource.
     */
    public synchronized T getResource() {
        if (fThisWrapperDisposed) {
            throw new IllegalStateException();
        }
        assert (fSharedReferenceCounter.get() >= 0);
        return fResource;
    }

    /**
     * Extracts the resource only if it hasn't been disposed.  Otherwise, returns null.
     */
    public synchronized T getIfNotDisposed() {
        // This calls getResource under the same lock; Java monitors are reentrant.
        return (!fThisWrapperDisposed) ? getResource() : null;
    }

    /**
     * Call when likely that all other wrappers have disposed but wrapper is no longer available for duplication.
     */
    public void disposeIfNecessary() {
       // Lax mode lets a wrapper that is already disposed be disposed again without tripping the
       // assertion.
       disposeImpl(true);
    }

    @Override
    public void dispose() {
        disposeImpl(false);
    }

    private synchronized void disposeImpl(boolean lax) {
        // Only the first dispose of each wrapper decrements, so repeat calls cannot release the
        // resource early.
        if (!fThisWrapperDisposed) {
            final int count = fSharedReferenceCounter.decrementAndGet();
            // Only the wrapper whose dispose brings the count to zero disposes the resource.
            if (count == 0) {
                fResource.dispose();
            }
            fThisWrapperDisposed = true;
        } else {
            // A second strict dispose fails only when assertions are enabled; otherwise it does
            // nothing.
            assert (lax);
        }
    }

    @Override
    public String toString() {
        return "DisposableObjectWrapper{" +
                "fResource=" + fResource +
                ", fSharedReferenceCounter=" + fSharedReferenceCounter +
                '}';
    }
}
