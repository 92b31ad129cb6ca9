package com.mathworks.toolbox.cmlinkutils.searching.provider;

import java.util.Collection;

/**
 * Wrapper class for SearchProviders which forwards all
 * the interface methods to its delegate.
 *
 * Sub-classes should override {@link #create} or any other methods
 * of interest.
 */
public class SearchProviderDecorator<T> implements SearchProvider<T> {
    /**
     * Every call is forwarded here; subclasses override only what they change.
     */
    private final SearchProvider<T> fDelegate;

    /**
     * Constructs a basic SearchProviderDecorator which forwards all calls to
     * {@code delegate}.
     *
     * @param delegate to wrap.
     */
    public SearchProviderDecorator(final SearchProvider<T> delegate) {
        fDelegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    public void addListener(final Listener listener) {
        // Listeners are registered on the delegate itself, so removal must pass the same instance
        // through this decorator or the delegate.
        fDelegate.addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeListener(final Listener listener) {
        fDelegate.removeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public int getSize() {
        return fDelegate.getSize();
    }

    /**
     * {@inheritDoc}
     */
    public Collection<T> create() {
        return fDelegate.create();
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Unlike the caching wrapper, disposing this decorator disposes the wrapped provider too.
        fDelegate.dispose();
    }
}
