/*
 * Mutable builder whose constructor fills every optional field with a default. The defaults are an
 * empty filter, a combo-box controller holding null, an empty search-term controller, a basic
 * progress controller, the shared project executor, and a chunk size of 10. Each setter replaces
 * one field and returns this, so calls can be chained in any order before build. Fields are
 * package-private because BasicSearch reads them directly from the builder it is given. The class
 * is marked thread-confined.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.Facet;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.BasicFacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.provider.SearchProvider;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPoolFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.NullFilterContainer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.concurrent.ExecutorService;

import org.apache.commons.collections15.Transformer;

/**
 * Used to build a default search. If no value is set, then a default value is
 * used
 * 
 * @param <P> The type of input provided to the instantiated {@link Search}
 * @param <S> The type of search result contained by the search
 */
@ThreadCheck( access = ThreadConfined.class)
public final class BasicSearchBuilder<P, S> implements SearchBuilder<P, S> {

    /**
     * Package-private fields, read by BasicSearch at build time. Any value set after build has no
     * effect on searches already built.
     */
    FacetChainCollator<SearchData<S>> fFacetChainCollator;
    SearchProvider<P> fSearchProvider;
    /**
     * The constructor assigns a ConsumerThreadPoolFactory here, so that class must itself be a
     * Transformer from ExecutorService to ConsumerThreadPool.
     */
    Transformer<ExecutorService, ConsumerThreadPool> fConsumerThreadPoolFactory;
    Facet<P, S, SearchData<S>, ProjectException> fFacet;
    FilterContainer<SearchData<S>, ProjectManager, ProjectException> fFilter;
    FacetController<Boolean> fComboBoxController;
    FacetController<String> fSearchBarController;
    ProgressController fProgressController;
    ExecutorService fExecutorService;
    /**
     * Boxed Integer, filled by autoboxing from the int setter. It is passed straight through to
     * RootFacet.
     */
    Integer fChunkSize;

    public BasicSearchBuilder(final FacetChainCollator<SearchData<S>> facetChainCollator,
                              final SearchProvider<P> searchProvider,
                              final ConsumerThreadPoolFactory consumerThreadPoolFactory,
                              final Facet<P, S, SearchData<S>, ProjectException> rootFacet) {
        super();
        fFacetChainCollator = facetChainCollator;
        fSearchProvider = searchProvider;
        fConsumerThreadPoolFactory = consumerThreadPoolFactory;
        fFacet = rootFacet;
        fFilter = new NullFilterContainer<>();
        // The default combo-box controller starts with a null parameter. BasicFileSearchBuilder
        // replaces it with a controller that starts at true.
        fComboBoxController = new BasicFacetController<Boolean>(null);
        fSearchBarController = new BasicFacetController<String>("");
        fProgressController = new BasicProgressController();
        // Defaults to the shared project executor instance rather than a pool owned by this
        // builder.
        fExecutorService = ProjectExecutor.getInstance();
        fChunkSize = 10;
    }

    @Override
    public Search<S> build() {
        // Passes the builder itself. BasicSearch copies what it needs, so one builder can produce
        // several searches that share the same controller, provider and facet objects.
        return new BasicSearch<S>(this);
    }

    @Override
    public SearchBuilder<P, S> setFacetChainCollator(FacetChainCollator<SearchData<S>> facetChainCollator) {
        this.fFacetChainCollator = facetChainCollator;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setSearchProvider(SearchProvider<P> searchProvider) {
        this.fSearchProvider = searchProvider;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setConsumerThreadPoolFactory(Transformer<ExecutorService, ConsumerThreadPool> consumerThreadPoolFactory) {
        this.fConsumerThreadPoolFactory= consumerThreadPoolFactory;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setFacet(Facet<P, S, SearchData<S>, ProjectException> rootFacet) {
        this.fFacet = rootFacet;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setFilter(FilterContainer<SearchData<S>, ProjectManager, ProjectException> filter) {
        this.fFilter = filter;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setComboBoxFacetController(FacetController<Boolean> comboBoxFacetController) {
        this.fComboBoxController = comboBoxFacetController;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setSearchTermController(FacetController<String> searchTermController) {
        this.fSearchBarController = searchTermController;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setProgressController(ProgressController progressController) {
        this.fProgressController = progressController;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setExecutorService(ExecutorService executorService) {
        this.fExecutorService = executorService;
        return this;
    }

    @Override
    public SearchBuilder<P, S> setChunkSize(final int chunkSize) {
        // Autoboxed into fChunkSize. No range check is made, so zero or negative values reach
        // RootFacet unchanged.
        this.fChunkSize = chunkSize;
        return this;
    }
}
