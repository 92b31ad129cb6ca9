/*
 * Collator whose data lives in a replaceable inner collator, a disposable wrapper around a merging
 * search-data collator, so refresh can swap in an empty one. Adds, reads and listener registration
 * take the read lock and may run together; refresh takes the write lock, so none of them see a
 * half-done swap. Listeners are remembered at this level and re-registered on each new inner
 * collator, so they survive refreshes and are sent a refreshed() event.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FacetChainSearchDataCollatorContainer<T extends SearchData<?>> implements FacetChainCollator<T>
{
    private final String                    fUUID;
    /**
     * Every listener ever added here; refresh never clears this list, unlike the inner collator's
     * own list.
     */
    private final Collection<Listener<T>>   fListeners;
    private final AtomicReference<FacetChainCollator<T>> fContainer;
    private final ReadWriteLock fLock;
    private final SafeTransformer<T, String> fIdGenerator;

    public FacetChainSearchDataCollatorContainer( final SafeTransformer<T, String> idGenerator )
    {
        fUUID = UUIDGenerator.generateUUID();
        fListeners = new CopyOnWriteArrayList<Listener<T>>();
        fContainer = new AtomicReference<FacetChainCollator<T>>();
        fLock = new ReentrantReadWriteLock();
        fIdGenerator = idGenerator;
        fContainer.set(new DisposableFacetChainCollator<T>(new FacetChainSearchDataCollator<T>(fIdGenerator)));
    }

    /**
     * Keys results by the toString of getResult(), so two results whose values print the same text
     * are merged.
     */
    public FacetChainSearchDataCollatorContainer()
    {
        this(new SafeTransformer<T, String>()
        {
            @Override
            public String transform( T x )
            {
                return x.getResult().toString();
            }
        });
    }

    /**
     * Assumes search data values refer to files.
     */
    public static FacetChainSearchDataCollatorContainer<SearchData<File>> createSameFileMatchGrouped()
    {
        // Keys by canonical path so different spellings of one file, such as a relative and an
        // absolute path, merge into one entry; if resolving fails, the plain path is used instead.
        return new FacetChainSearchDataCollatorContainer<SearchData<File>>(new SafeTransformer<SearchData<File>, String>()
        {
            @Override
            public String transform( SearchData<File> x )
            {
                File result = x.getResult();
                try
                {
                    return result.getCanonicalPath();
                }
                catch (IOException e)
                {
                    return result.getPath();
                }
            }
        });
    }

    @Override
    public String getUUID()
    {
        return fUUID;
    }

    @Override
    public void addAll( Collection<T> x )
    {
        fLock.readLock().lock();
        try
        {
            fContainer.get().addAll(x);
        }
        finally
        {
            fLock.readLock().unlock();
        }
    }

    @Override
    public Collection<T> getResults()
    {
        fLock.readLock().lock();
        try
        {
            return fContainer.get().getResults();
        }
        finally
        {
            fLock.readLock().unlock();
        }
    }

    @Override
    public Collection<T> getUnfilteredResults()
    {
        fLock.readLock().lock();
        try
        {
            return fContainer.get().getUnfilteredResults();
        }
        finally
        {
            fLock.readLock().unlock();
        }
    }

    @Override
    public void refresh()
    {
        fLock.writeLock().lock();

        try
        {
            // An unmodifiable view, not a copy; iterating it still reads a snapshot of the
            // copy-on-write list underneath.
            final Collection<Listener<T>> listeners = Collections.unmodifiableCollection(fListeners);
            final FacetChainCollator<T> container = new DisposableFacetChainCollator<T>(new FacetChainSearchDataCollator<T>(fIdGenerator));
            // Swapping first means that, once the write lock is released, every caller reaches the
            // new, empty collator.
            final FacetChainCollator<T> old = fContainer.getAndSet(container);
    
            if (old != null)
            {
                // Clears the old collator's data and listener list, so it no longer notifies
                // anyone.
                old.refresh();
            }
    
            for (Listener<T> l : listeners)
            {
                container.addListener(l);
            }
            
            // refreshed() is sent only after every listener is registered on the new collator, so
            // a listener reacting to it already receives later additions.
            for (Listener<T> l : listeners)
            {
                l.refreshed();
            }
        }
        finally
        {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public void addListener( final Listener<T> listener )
    {
        // The read lock keeps this from interleaving with refresh: the listener is either added
        // before the swap and re-registered, or added directly to the new collator.
        fLock.readLock().lock();
        try
        {
            fListeners.add(listener);
            fContainer.get().addListener(listener);
        }
        finally
        {
            fLock.readLock().unlock();
        }
    }
}
