package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.Facet;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.provider.SearchProvider;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.concurrent.ExecutorService;

import org.apache.commons.collections15.Transformer;

/**
 * Defines the methods to build a {@link Search} object.
 * <p>
 * @param <P> the type of input that the search accepts
 * @param <R> the type of results the search produces
 */
public interface SearchBuilder<P, R> {

    /**
     * Set the {@link FacetChainCollator} which controls the results of the search.
     * @param facetChainCollator to use
     * @return this
     */
    SearchBuilder<P, R> setFacetChainCollator(final FacetChainCollator<SearchData<R>> facetChainCollator);
    
    /**
     * Set the {@link ProgressController} used to show and report on the progress of the search
     * @param progressController to use
     * @return this
     */
    SearchBuilder<P, R> setProgressController(final ProgressController progressController);

    /**
     * Set the {@link FacetController} for the combo box.
     * @param comboBoxFacetController to use
     * @return this
     */
    SearchBuilder<P, R> setComboBoxFacetController(final FacetController<Boolean> comboBoxFacetController);

    /**
     * Set the search term controller. This is the controller which retrieves the user input.
     * @param searchTermController to use
     * @return this
     */
    SearchBuilder<P, R> setSearchTermController(final FacetController<String> searchTermController);

    /**
     * Set the {@link SearchProvider} which determines the input to the {@link Facet} chain
     * @param searchProvider to use
     * @return this
     */
    SearchBuilder<P, R> setSearchProvider(final SearchProvider<P> searchProvider);

    /**
     * Set the {@link ExecutorService} to be used to handle the dispatching of the {@link SearchProvider}'s results to
     * the initial {@link Facet} objects in the chain
     * @param executorService to use
     * @return this
     */
    SearchBuilder<P, R> setExecutorService(final ExecutorService executorService);

    /**
     * Set the {@link ConsumerThreadPool} factory to be used to construct instances at each stage of the {@link Facet}
     * chain
     * @param consumerThreadPoolFactory to use
     * @return this
     */
    SearchBuilder<P, R> setConsumerThreadPoolFactory(final Transformer<ExecutorService, ConsumerThreadPool> consumerThreadPoolFactory);

    /**
     * Set the {@link FilterContainer} used to filter the facet result set.
     * @param filter to use
     * @return this
     */
    SearchBuilder<P, R> setFilter(final FilterContainer<SearchData<R>, ProjectManager, ProjectException> filter);

    /**
     * Set the {@link Facet} which serves as the root of the search
     * @param facet to use
     * @return this
     */
    SearchBuilder<P, R> setFacet(final Facet<P, R, SearchData<R>, ProjectException> facet);

    /**
     * Set the chunk size that shall be used to decide how many results to merge at a time.
     * @param chunkSize the number of results to merge at step
     * @return this
     */
    SearchBuilder<P, R> setChunkSize(final int chunkSize);

    /**
     * Build a new search of the specified type
     * @return the built {@link Search}
     */
    Search<R> build();
}
