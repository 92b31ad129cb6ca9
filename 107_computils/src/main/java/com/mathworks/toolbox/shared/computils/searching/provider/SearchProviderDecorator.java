/*
 * Forwards every SearchProvider call unchanged to a wrapped provider, so a subclass can override
 * single methods and keep the rest delegated.
 */
package com.mathworks.toolbox.shared.computils.searching.provider;

import java.util.Collection;

/**
 * A {@link SearchProvider} that decorates another {@link SearchProvider}
 *
 * @param <T>
 */
public class SearchProviderDecorator<T> implements SearchProvider<T> {

    private final SearchProvider<T> fDelegate;

    public SearchProviderDecorator(final SearchProvider<T> delegate) {
        fDelegate = delegate;
    }

    /**
     * Listeners go on the delegate itself, so they receive the delegate's own update broadcasts.
     */
    public void addListener(final Listener listener) {
        fDelegate.addListener(listener);
    }

    public void removeListener(final Listener listener) {
        fDelegate.removeListener(listener);
    }

    public int getSize() {
        return fDelegate.getSize();
    }

    public Collection<T> create() {
        return fDelegate.create();
    }

    public void dispose() {
        fDelegate.dispose();
    }

}
