/*
 * Builds a faceted file search from a search provider and two facet controllers, one for an
 * in-project flag and one for a search string. The constructor creates a root facet over the
 * provider and links an in-project filtering facet beneath it. It then attaches searcher facets,
 * driven by the string controller, below that filter. The same two controllers are handed to both
 * the root facet and the results filter container as the controllers that trigger a refresh.
 * Getters expose the parts built or passed in, and dispose releases the root facet and then the
 * provider.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.chain.RootFacet;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.searching.provider.SearchProvider;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.searching.filterbuilding.SearchDataResultsFilterContainer;
import com.mathworks.toolbox.slproject.project.searching.filteringfacets.InProjectFilteringFacet;
import com.mathworks.toolbox.slproject.project.searching.searchers.SearcherFacetProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.apache.commons.collections15.Transformer;

class BasicFileSearch implements FileSearch {

    private final FacetChainCollator<SearchData> fFacetChainCollator;
    private final ProgressController fProgressController;
    private final RootFacet<File, ProjectException> fRootFacet;
    private final SearchDataResultsFilterContainer fSearchDataResultsFilterContainer;
    private final FacetController<Boolean> fInProjectFacetController;
    private final FacetController<String> fStringController;
    private final SearchProvider<File> fSearchProvider;

    BasicFileSearch(final ProjectManager projectManager,
                    final FacetChainCollator<SearchData> facetChainCollator,
                    final ProgressController progressController,
                    final FacetController<Boolean> inProjectFacetController,
                    final FacetController<String> stringController,
                    final SearchProvider<File> searchProvider,
                    final ExecutorService executorService,
                    final Transformer<ExecutorService, ConsumerThreadPool> consumerThreadPoolFactory) {
        this.fFacetChainCollator = facetChainCollator;
        this.fProgressController = progressController;
        this.fSearchProvider = searchProvider;
        this.fInProjectFacetController = inProjectFacetController;
        this.fStringController = stringController;

        // getRefreshGeneratingControllers reads fStringController and fInProjectFacetController,
        // so both fields must be assigned before this line; moving it earlier would put nulls in
        // the list the root facet receives.
        fRootFacet = new RootFacet<>(fSearchProvider, fProgressController, fFacetChainCollator, executorService, getRefreshGeneratingControllers(), consumerThreadPoolFactory);
        // The in-project filter is linked directly under the root facet, so every later facet in
        // the chain sees results that have already passed that filter.
        final InProjectFilteringFacet inProjectFilteringFacet = InProjectFilteringFacet.createAndLink(
                fRootFacet, fInProjectFacetController, projectManager);
        // Searcher facets built from the string controller are attached beneath the in-project
        // filter rather than the root, which makes the string search the last stage of the chain.
        new SearcherFacetProvider(fStringController, projectManager).provide(inProjectFilteringFacet);
        // The results filter gets its own fresh list holding the same two controllers the root
        // facet was given.
        fSearchDataResultsFilterContainer = new SearchDataResultsFilterContainer(getRefreshGeneratingControllers());
    }

    @Override
    public FacetController<Boolean> getInProjectController() {
        return fInProjectFacetController;
    }

    @Override
    public FacetController<String> getStringController() {
        return fStringController;
    }

    @Override
    public FacetChainCollator<SearchData> getFacetChainCollator() {
        return fFacetChainCollator;
    }

    @Override
    public SearchDataResultsFilterContainer getSearchDataResultsFilter() {
        return fSearchDataResultsFilterContainer;
    }

    @Override
    public ProgressController getProgressController() {
        return fProgressController;
    }

    @Override
    public int getNumberOfFiles() {
        // The file count comes straight from the provider's size, so it reflects whatever the
        // provider currently holds.
        return fSearchProvider.getSize();
    }

    @Override
    public void dispose() {
        // The root facet, which was built over the provider, is disposed first, then the provider
        // itself.
        fRootFacet.dispose();
        fSearchProvider.dispose();
    }

    @Override
    public Collection<FacetController<?>> getRefreshGeneratingControllers() {
        // Each call returns a new fixed-size list with the string controller first and the
        // in-project controller second. The cast makes the list's element type FacetController<?>
        // so the two differently typed controllers fit in one list.
        return Arrays.asList((FacetController<?>) fStringController, fInProjectFacetController);
    }
}
