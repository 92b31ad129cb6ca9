package com.mathworks.toolbox.cmlinkutils.searching.provider;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches the results of calls to the delegate provider's {@link #create}
 * and listens for updates to its contents.
 */
public class CachingSearchProviderWrapper<T> extends AbstractSearchProvider<T> {
    private final SearchProvider<T> fDelegate;
    private final Listener fListener;
    private final AtomicReference<Collection<T>> fCache = new AtomicReference<Collection<T>>();
    /**
     * Starts true so that the first create or getSize fills the cache from the delegate.
     */
    private final AtomicBoolean fNeedsRefresh = new AtomicBoolean(true);

    /**
     * Constructs a CachingSearchProviderWrapper.
     *
     * @param delegate to wrap.
     */
    public CachingSearchProviderWrapper(final SearchProvider<T> delegate) {
        fDelegate = delegate;
        fListener = new Listener() {
            public void contentsUpdated() {
                // Marks the cache stale and tells this wrapper's listeners. The delegate is queried
                // again lazily on the next create or getSize.
                fNeedsRefresh.set(true);
                broadcastUpdated();
            }
        };
        fDelegate.addListener(fListener);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Only unregisters from the delegate; the delegate itself is not disposed.
        fDelegate.removeListener(fListener);
    }

    /**
     * {@inheritDoc}
     */
    public Collection<T> create() {
        populateCache();
        // The same collection instance goes to every caller until the delegate reports an update.
        return fCache.get();
    }

    /**
     * Synchronized so concurrent callers make one delegate query per staleness, not one each.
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

    /**
     * If the delegate detects that its contents have changed,
     * then the size will be recalculated. If no changes to the contents
     * have been requested since the last call to this method, the previous
     * value will be returned or calculated, if this method
     * has never been called.
     *
     * @return the size
     */
    public int getSize() {
        populateCache();
        return fCache.get().size();
    }
}
