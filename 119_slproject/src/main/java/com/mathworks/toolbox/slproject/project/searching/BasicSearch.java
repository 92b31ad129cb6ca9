/*
 * Search assembled from a BasicSearchBuilder. Its fields are copied from the builder once, in the
 * constructor, so setter calls on the builder after build do not affect this instance. The
 * constructor wraps the builder's provider, collator, executor, thread-pool factory and chunk size
 * in a RootFacet and registers the builder's facet under it. The controllers that trigger a
 * refresh are the search-term and in-project controllers. dispose releases the facet chain and
 * then the provider.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.chain.RootFacet;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.provider.SearchProvider;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Disposable;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class BasicSearch<T>
        implements Search<T> {

    /**
     * Copy-on-write, so dispose can iterate without being affected by concurrent additions.
     */
    private final List<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    private final FacetController<Boolean> fInProjectFacetController;
    private final FacetController<String> fStringController;

    private final ProgressController fProgressController;
    private final FacetChainCollator<SearchData<T>> fFacetChainCollator;
    private final FilterContainer<SearchData<T>, ProjectManager, ProjectException> fFilter;
    private final SearchProvider<?> fSearchProvider;

    <P> BasicSearch(final BasicSearchBuilder<P, T> builder) {
        fInProjectFacetController = builder.fComboBoxController;
        fProgressController = builder.fProgressController;
        fStringController = builder.fSearchBarController;
        fFacetChainCollator = builder.fFacetChainCollator;
        fFilter = builder.fFilter;
        fSearchProvider = builder.fSearchProvider;
        // getRefreshGeneratingControllers reads fStringController and fInProjectFacetController.
        // Those two assignments must therefore come before this call, or RootFacet would receive
        // nulls.
        final RootFacet facetChain = new RootFacet(builder.fSearchProvider,
                                                   builder.fProgressController,
                                                   builder.fFacetChainCollator,
                                                   builder.fExecutorService,
                                                   getRefreshGeneratingControllers(),
                                                   builder.fConsumerThreadPoolFactory,
                                                   builder.fChunkSize);

        // The builder's facet becomes the single child of the root, so provider output reaches it
        // through RootFacet.
        facetChain.registerChildFacet(builder.fFacet);

        // Keep track of objects we need to dispose
        fDisposables.add(facetChain);
        fDisposables.add(fSearchProvider);
    }

    @Override
    public Collection<FacetController<?>> getRefreshGeneratingControllers() {
        // Returns a new fixed-size list on each call, with the string controller first and the
        // in-project controller second.
        return Arrays.<FacetController<?>>asList(fStringController, fInProjectFacetController);
    }

    @Override
    public FacetController<Boolean> getComboBoxController() {
        return fInProjectFacetController;
    }

    @Override
    public FacetController<String> getStringController() {
        return fStringController;
    }

    @Override
    public FacetChainCollator<SearchData<T>> getFacetChainCollator() {
        return fFacetChainCollator;
    }

    @Override
    public FilterContainer<SearchData<T>, ProjectManager, ProjectException> getSearchDataResultsFilter() {
        return fFilter;
    }

    @Override
    public ProgressController getProgressController() {
        return fProgressController;
    }
    
    @Override
    public int getInputSize() {
        // Reports the provider's current size, so the value can change between calls.
        return fSearchProvider.getSize();
    }

    @Override
    public void dispose() {
        // Items are disposed in the order they were added: the facet chain, then the search
        // provider.
        for (final Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    @Override
    public void addListener(Listener listener) {
    }

    @Override
    public void removeListener(Listener listener) {
    }
}
