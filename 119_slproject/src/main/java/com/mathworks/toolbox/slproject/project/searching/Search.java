package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Disposable;

import java.util.Collection;

/**
 * Defines the methods needed to display a search
 * 
 * @param <T> The type of search result contained in the search
 */
public interface Search<T>
        extends Disposable {

    /**
     * @return The {@link FacetController} for the combo box
     */
    FacetController<Boolean> getComboBoxController();

    /**
     * @return The search term controller
     */
    FacetController<String> getStringController();

    /**
     * @return The {@link FacetChainCollator} used to aggregate and present the facet chain search results
     */
    FacetChainCollator<SearchData<T>> getFacetChainCollator();

    /**
     * @return The {@link FilterContainer} used to filter results
     */
    FilterContainer<SearchData<T>, ProjectManager, ProjectException> getSearchDataResultsFilter();

    /**
     * @return The {@link ProgressController} for the given search
     */
    ProgressController getProgressController();
    
    /**
     * @return The number of inputs used to search
     */
    int getInputSize();
    
    /**
     * @return The list of {@link FacetController}s that should have events firing cause a search refresh
     */
    Collection<FacetController<?>> getRefreshGeneratingControllers();

    /**
     * Registers for result-count broadcasts. BasicSearch ignores these calls, so counts are
     * delivered only by decorators such as BroadcastingSearchDecorator.
     */
    public void addListener(Listener listener);

    /**
     * Removing a listener that was never added has whatever effect the implementation gives it;
     * BasicSearch ignores it.
     */
    public void removeListener(Listener listener);

    /**
     * Defines the additional listeners for search events
    */
    public interface Listener {
        /**
         * Called with the new total each time the result count is rebroadcast.
         */
        void broadcastNumberOfResults(int newNumberOfResults);
    }
}
