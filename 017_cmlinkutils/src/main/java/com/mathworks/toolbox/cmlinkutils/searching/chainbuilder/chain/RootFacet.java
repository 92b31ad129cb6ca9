package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.chain;

import com.mathworks.toolbox.cmlinkutils.searching.AbstractFacet;
import com.mathworks.toolbox.cmlinkutils.searching.ProgressBroadcastingSearch;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;

/**
 * The {@code RootFacet} is the root of a facet chain.
 * It pulls requested {@link SearchData} from the search provider via a factory
 * and launches a search.
 * Facets composing {@link RootFacet} will subsequently receive dispatches of
 * {@link SearchData} retrieved from the search provider
 */
public final class RootFacet<P, S, E extends Exception>
    extends AbstractFacet<P, P, SearchData<S>, E>
    implements Disposable {

    private final Factory<Collection<P>> fFactory;
    private final FacetChainCollator<SearchData<S>> fFacetChainSearchDataCollator;
    private final ProgressController fProgressController;
    private final UpdateExecutor fUpdateExecutor;
    private final AtomicReference<ProgressBroadcastingSearch<P, E>> fProgressBroadcastingSearchAtomicReference;
    private final ExecutorService fExecutorService;
    private final Transformer<ExecutorService, ConsumerThreadPool> fThreadPoolFactory;
    private final int fChunkSize;

    /**
     * @param factory provides the collection of {@link SearchData} to work through.
     * @param progressController handles the state of the progress bar.
     * @param facetChainSearchDataCollator collates the flattened chain
     * of {@link SearchData} from the objects composed into this {@link RootFacet}.
     * @param executorService is used to perform updates safely.
     * @param facetControllers allow registration for filter parameter
     * changes. This refreshes the facet and forces a new {@link ProgressBroadcastingSearch} from {@code factory}.
     * @param threadPoolExecutor is used to generate the producing and consuming threads
     * which are passed to the {@link ProgressBroadcastingSearch} as it is started.
     * @param chunkSize number of items transfered in each chunk of data sent to the facet chain
     */
    public RootFacet(final Factory<Collection<P>> factory,
                     final ProgressController progressController,
                     final FacetChainCollator<SearchData<S>> facetChainSearchDataCollator,
                     final ExecutorService executorService,
                     final Collection<FacetController<?>> facetControllers,
                     final Transformer<ExecutorService, ConsumerThreadPool> threadPoolExecutor,
                     final int chunkSize) {
        fFactory = factory;
        fFacetChainSearchDataCollator = facetChainSearchDataCollator;
        fProgressController = progressController;
        fUpdateExecutor = new UpdateExecutor(executorService);
        fProgressBroadcastingSearchAtomicReference = new AtomicReference<ProgressBroadcastingSearch<P, E>>();
        fExecutorService = executorService;
        // Each controller's refresh request either disposes the whole chain or restarts the
        // search, depending on its dispose flag.
        for (final FacetController<?> facetController : facetControllers) {
            facetController.addRefreshFacetChainListener(new FacetController.RefreshListener() {
                public void refreshRequired(final boolean dispose) {
                    if(dispose) {
                        RootFacet.this.dispose();
                    } else {
                        refresh();
                    }
                }
            });
        }
        fThreadPoolFactory = threadPoolExecutor;
        fChunkSize = chunkSize;
    }

    /**
     * {@inheritDoc}
     */
    protected Collection<P> process(final Collection<P> elements,
                               final FacetChainCollator<SearchData<S>> facetChainSearchDataCollator) throws E {
        // The root applies no filter and passes every element on unchanged.
        return elements;
    }

    /**
     * Refreshes the facet, forcing a new {@link SearchData} chunk to
     * be read from the factory.
     * If a search is already running then it is cancelled first and a new one
     * is started.
     */
    public void refresh() {
        // Refresh work is handed to the update executor rather than run on the caller's thread.
        // This lets controllers request refreshes from wherever they are.
        fUpdateExecutor.execute(new Runnable() {
            public void run() {
                performRefresh();
            }
        });
    }


    private void performRefresh() {
        final ProgressBroadcastingSearch<P, E> search =
            new ProgressBroadcastingSearch<P, E>(
                fThreadPoolFactory, fProgressController, fExecutorService);

        // The new search is stored before the old one is cancelled and before it starts. A
        // concurrent refresh or dispose therefore always finds, and cancels, the search that is
        // actually running.
        cancelAnyExistingSearch(search);

        // The factory is asked again on every refresh, so each search works through the provider's
        // current contents.
        search.start(fFactory.create(), fChunkSize, new FacetChainElementAccepter(fFacetChainSearchDataCollator));
    }

    @Override
    public String getDescription() {
        // Empty because the root has no filter to describe.
        return "";
    }

    public void dispose() {
        // Storing null cancels the running search without replacing it. A later refresh still
        // starts a fresh one.
        cancelAnyExistingSearch(null);
        fFacetChainSearchDataCollator.refresh();
    }

    private void cancelAnyExistingSearch(
        final ProgressBroadcastingSearch<P, E> newSearch) {

        // The atomic swap means each search is cancelled by exactly one caller, even when refresh
        // and dispose race.
        final ProgressBroadcastingSearch<P, E> existingSearch =
            fProgressBroadcastingSearchAtomicReference.getAndSet(newSearch);
        if (existingSearch != null) {
            existingSearch.cancel();
        }
    }

    /**
     * Adapts the search's chunk delivery to this facet's accept, bound to one collator.
     */
    private final class FacetChainElementAccepter implements ElementAccepter<P, E> {

        private final FacetChainCollator<SearchData<S>> fFacetChainCollator;

        public FacetChainElementAccepter(final FacetChainCollator<SearchData<S>> collator) {
            fFacetChainCollator = collator;
        }

        /**
         * Resets the collator at the start of each search, so results from an earlier search are
         * not mixed in.
         */
        public void initialise() {
            fFacetChainCollator.refresh();
        }

        public void accept(final Collection<P> chunk) throws E {
            // Qualified with RootFacet.this because this inner class declares its own accept.
            RootFacet.this.accept(chunk, fFacetChainCollator);
        }
    }
}
