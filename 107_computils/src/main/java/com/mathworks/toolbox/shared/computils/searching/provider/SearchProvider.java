package com.mathworks.toolbox.shared.computils.searching.provider;

import com.mathworks.util.Disposable;

import java.util.Collection;

import org.apache.commons.collections15.Factory;

/**
 * Provides a collection of items of type {@code T} for use by a searching algorithm.
 * Allows caching; {@see CachingSearchProviderWrapper}
 *
 * @param <T>
 */
public interface SearchProvider<T> extends Factory<Collection<T>>, Disposable {

    /**
     * Fired when the items a provider would create have changed; CachingSearchProviderWrapper uses
     * it to mark its cache stale.
     */
    public interface Listener {
        public void contentsUpdated();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public int getSize();
}
