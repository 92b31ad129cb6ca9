/*
 * Heads a facet chain: it passes elements through unchanged and feeds them into the chain in
 * chunks through a ProgressBroadcastingSearch. Refresh requests, whether called directly or raised
 * by a registered facet controller, run performRefresh on an UpdateExecutor, and each run builds a
 * new search. That search is swapped into an atomic reference, which cancels the one it replaces,
 * before it starts on a fresh collection from the factory. Dispose cancels the current search,
 * leaves the reference empty and refreshes the collator.
 */
package com.mathworks.toolbox.shared.computils.searching.chainbuilder.chain;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.searching.AbstractFacet;
import com.mathworks.toolbox.shared.computils.searching.ProgressBroadcastingSearch;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;

public class RootFacet<T, E extends Exception> extends AbstractFacet<T, T, SearchData, E>
    implements Disposable
{
    /**
     * Number of elements in each chunk handed to a consumer task.
     */
    private static final Integer CHUNK_SIZE = 10;

    private final Factory<Collection<T>> fFactory;
    private final FacetChainCollator<SearchData> fFacetChainSearchDataCollator;
    private final ProgressController fProgressController;
    private final UpdateExecutor fUpdateExecutor;
    private final AtomicReference<ProgressBroadcastingSearch<T, E>> fProgressBroadcastingSearchAtomicReference;
    private final ExecutorService fExecutorService;
    private final Transformer<ExecutorService, ConsumerThreadPool> fThreadPoolFactory;

    public RootFacet(final Factory<Collection<T>> factory,
                     ProgressController progressController,
                     FacetChainCollator<SearchData> facetChainSearchDataCollator,
                     ExecutorService executorService,
                     Collection<FacetController<?>> facetControllers,
                     Transformer<ExecutorService, ConsumerThreadPool> threadPoolFactory)
    {
        fFactory = factory;
        fFacetChainSearchDataCollator = facetChainSearchDataCollator;
        fProgressController = progressController;
        fUpdateExecutor = new UpdateExecutor(executorService);
        fProgressBroadcastingSearchAtomicReference = new AtomicReference<ProgressBroadcastingSearch<T, E>>();
        fExecutorService = executorService;
        // Each controller gets a listener that maps true to dispose and false to refresh.
        for(FacetController facetController : facetControllers) {
            facetController.addRefreshFacetChainListener(new FacetController.RefreshListener() {
                @Override
                public void refreshRequired(boolean dispose) {
                    if(dispose) {
                        RootFacet.this.dispose();
                    } else {
                        RootFacet.this.refresh();
                    }
                }
            });
        }

        fThreadPoolFactory = threadPoolFactory;
    }

    /**
     * The root does no filtering: elements go on as they are.
     */
    @Override
    protected Collection<T> process(Collection<T> elements, FacetChainCollator<SearchData> collector) throws E {
        return elements;
    }

    public void refresh() {
        // The caller only queues the work; performRefresh runs on fUpdateExecutor.
        fUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                performRefresh();
            }
        });
    }

    private void performRefresh() {
        ProgressBroadcastingSearch<T, E> progressBroadcastingSearch = new ProgressBroadcastingSearch<T, E>(fThreadPoolFactory,
                                                                                                           fProgressController,
                                                                                                           fExecutorService);

        // The new search is registered before it starts, so a concurrent refresh or dispose
        // cancels this one rather than an older search.
        cancelAnyExistingSearch(progressBroadcastingSearch);

        // The factory is asked on every refresh, so each search works on the collection as it is
        // at that moment.
        Collection<T> filteredCollection = fFactory.create();
        progressBroadcastingSearch.start(fFacetChainSearchDataCollator,
                                         filteredCollection,
                                         CHUNK_SIZE,
                                         new FacetChainElementAccepter());

    }

    /**
     * Runs on the consumer threads and passes each chunk to the inherited accept with the chain's
     * collator.
     */
    private class FacetChainElementAccepter implements ElementAccepter<T, E> {
        @Override
        public void accept(Collection<T> elements) throws E {
            sendToFacetChain(elements);
        }
    }

    private void sendToFacetChain(Collection<T> finishedElementCollection) throws E {
        accept(finishedElementCollection, fFacetChainSearchDataCollator);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void dispose() {
        // Swapping in null leaves nothing to cancel until the next refresh registers a new search.
        cancelAnyExistingSearch(null);
        fFacetChainSearchDataCollator.refresh();
    }

    private void cancelAnyExistingSearch(ProgressBroadcastingSearch<T, E> progressBroadcastingSearch) {
        // The atomic swap means that when calls overlap, each one cancels the search it replaced,
        // and no search is cancelled twice through this method.
        ProgressBroadcastingSearch<T, E> search = fProgressBroadcastingSearchAtomicReference.getAndSet(progressBroadcastingSearch);
        if(search != null) {
            search.cancel();
        }
    }

}
