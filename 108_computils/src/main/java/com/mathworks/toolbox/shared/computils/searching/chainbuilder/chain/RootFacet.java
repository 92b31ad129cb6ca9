/*
 * Sits at the head of a facet chain; each signal from a supplied controller either starts a fresh
 * progress-broadcasting search or cancels the running one and clears the shared collator. A search
 * hands each batch it produces to an inner element accepter, which pushes it into the inherited
 * accept method with that collator. The search started last is held in an atomic reference, so a
 * newer refresh or a dispose can swap it out and cancel the older one. Items pass through this
 * facet's own process step unchanged.
 */
package com.mathworks.toolbox.shared.computils.searching.chainbuilder.chain;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.searching.AbstractFacet;
import com.mathworks.toolbox.shared.computils.searching.ProgressBroadcastingSearch;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPoolManager;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;

public class RootFacet<T, E extends Exception> extends AbstractFacet<T, T, SearchData, E> implements Disposable
{
    /**
     * Used as the consumer count for every thread pool built by fThreadPoolFactory.
     */
    private static final Integer NUMBER_OF_CONSUMERS = 5;
    private static final Integer CHUNK_SIZE = 10;

    private final Factory<Collection<T>> fFactory;
    private final FacetChainCollator<SearchData> fFacetChainSearchDataCollator;
    private final ProgressController fProgressController;
    private final UpdateExecutor fUpdateExecutor;
    /**
     * Holds the search started last, or null before the first refresh and after dispose; getAndSet
     * is atomic, so each search is returned by exactly one later swap.
     */
    private final AtomicReference<ProgressBroadcastingSearch<T, E>> fProgressBroadcastingSearchAtomicReference;
    private final ExecutorService fExecutorService;
    private final ExceptionHandler fExceptionHandler;
    private final Factory<ConsumerThreadPool> fThreadPoolFactory;

    public RootFacet(final Factory<Collection<T>> factory,
                     final ProgressController progressController,
                     final FacetChainCollator<SearchData> chainCollator,
                     final ExecutorService executorService,
                     final ExceptionHandler exceptionHandler,
                     final Collection<FacetController<?>> facetControllers)
    {
        fFactory = factory;
        fFacetChainSearchDataCollator = chainCollator;
        fProgressController = progressController;
        // Refresh work is submitted through this wrapper, built on the same executor service the
        // thread pools use.
        fUpdateExecutor = new UpdateExecutor(executorService);
        fProgressBroadcastingSearchAtomicReference = new AtomicReference<ProgressBroadcastingSearch<T, E>>();
        fExecutorService = executorService;
        fExceptionHandler = exceptionHandler;

        // One listener per controller: a true flag cancels and clears through dispose, while a
        // false flag schedules a new search through refresh.
        for (final FacetController<?> facetController : facetControllers) {
            facetController.addRefreshFacetChainListener(new FacetController.RefreshListener() {
                @Override
                public void refreshRequired(final boolean searchCancelled)
                {
                    if (searchCancelled) {
                        dispose();
                        return;
                    }
                    refresh();
                }
            });
        }

        // Each create call yields a new pool manager with NUMBER_OF_CONSUMERS consumers, all
        // backed by the shared executor service and exception handler.
        fThreadPoolFactory = new Factory<ConsumerThreadPool>()
        {
            public ConsumerThreadPool create()
            {
                return new ConsumerThreadPoolManager(fExecutorService, NUMBER_OF_CONSUMERS, fExceptionHandler);
            }
        };
    }

    @Override
    protected Collection<T> process(final Collection<T> itemsList, final FacetChainCollator<SearchData> fileCollator) throws E
    {
        // The root filters nothing; it returns the same collection it is given.
        return itemsList;
    }

    public void refresh() {
        // Hands performRefresh to the update executor instead of calling it on the caller's
        // thread.
        fUpdateExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                performRefresh();
            }
        });
    }

    private void performRefresh()
    {
        // Kick off the search and wait for it to finish. When started for the first time, this will simply populate the
        // results.

        final ProgressBroadcastingSearch<T, E> newProgressBroadcastingSearch =
                new ProgressBroadcastingSearch<T, E>(fThreadPoolFactory, fProgressController);

        // The swap sits in finally, so the new search becomes the current one, and the previous
        // one is cancelled if still running, even when creating results or starting throws.
        try {
            final Collection<T> results = fFactory.create();
            newProgressBroadcastingSearch.start(fFacetChainSearchDataCollator, results, CHUNK_SIZE, new FacetChainElementAccepter());
        } finally {
            final ProgressBroadcastingSearch<T, E> oldProgressBroadcastingSearch =
                    fProgressBroadcastingSearchAtomicReference.getAndSet(newProgressBroadcastingSearch);

            // A search that has already finished is left alone; only one still reported as running
            // is cancelled.
            if (oldProgressBroadcastingSearch != null && oldProgressBroadcastingSearch.isSearchRunning()) {
                oldProgressBroadcastingSearch.cancel();
            }
        }
    }

    /**
     * Bridges the search's callback to sendToFacetChain, so the search can push batches without
     * knowing about the chain.
     */
    private class FacetChainElementAccepter implements ElementAccepter<T,E>
    {
        @Override
        public void accept(final Collection<T> t) throws E
        {
            sendToFacetChain(t);
        }
    }

    private void sendToFacetChain(final Collection<T> t) throws E
    {
        accept(t, fFacetChainSearchDataCollator);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void dispose()
    {
        // Make sure no other process is running, means we can ensure the sendToFacetChain will not send results.
        final ProgressBroadcastingSearch<T, E> progressBroadcastingSearch = fProgressBroadcastingSearchAtomicReference.getAndSet(null);

        if (progressBroadcastingSearch != null && progressBroadcastingSearch.isSearchRunning()) {
            progressBroadcastingSearch.cancel();
        }

        // Runs even when no search was held, so a cancelling signal before any refresh still
        // clears the collator.
        fFacetChainSearchDataCollator.refresh();
    }
}
