package com.mathworks.toolbox.shared.computils.searching.provider;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link SearchProvider} that wraps another provider caching the results of {@link #create()} for
 * re-use.<br>
 * <br>
 * The calling of the wrapper delegate provider can be delayed until creation is called for.
 *
 * @param <T>
 */
public class CachingSearchProviderWrapper<T> extends AbstractSearchProvider<T> {

    private final SearchProvider<T> fDelegate;
    private final AtomicReference<Collection<T>> fCache = new AtomicReference<Collection<T>>();
    /**
     * Starts true, so the first create or getSize calls the delegate; nothing is fetched in the
     * constructor.
     */
    private final AtomicBoolean fNeedsRefresh = new AtomicBoolean(true);
    private final SearchProvider.Listener fListener;

    public CachingSearchProviderWrapper(final SearchProvider<T> delegate) {
        fDelegate = delegate;
        fListener = new SearchProvider.Listener() {

            // Marks the cache stale and tells this wrapper's listeners; the delegate is asked again
            // on the next create or getSize, not now.
            public void contentsUpdated() {
                fNeedsRefresh.set(true);
                broadcastUpdated();
            }

        };
        fDelegate.addListener(fListener);
    }

    /**
     * Detaches from the delegate but does not dispose it.
     */
    public void dispose() {
        fDelegate.removeListener(fListener);
    }

    public Collection<T> create() {
        populateCache();
        return fCache.get();
    }

    /**
     * Synchronized so two callers that both see a stale cache don't both call the delegate's
     * create.
     */
    private synchronized void populateCache() {
        if (fNeedsRefresh.getAndSet(false)) {
            boolean fetched = false;
            try {
                fCache.set(fDelegate.create());
                fetched = true;
            } finally {
                if (!fetched) {
                    fNeedsRefresh.set(true);
                }
            }
        }
    }

    public int getSize() {
        populateCache();
        return fCache.get().size();
    }

}
