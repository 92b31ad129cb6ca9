/*
 * Search wrapper that forwards every call to the delegate supplied at construction. Subclasses
 * override only the methods whose behaviour they change and inherit the rest. Forwarding includes
 * dispose and listener registration, so a decorator that does not override them shares the
 * delegate's lifecycle and listeners.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Collection;

/**
 * Decorates a delegate {@link Search} so that additional behavior can be added
 * 
 * @param <T> The type of search result contained by the search
 */
public class SearchDecorator<T>
        implements Search<T> {

    /**
     * Fixed at construction. No null check is made, so a null delegate fails on the first
     * forwarded call.
     */
    private final Search<T> fDelegate;

    /**
     * Create a decorator around the delegate {@link Search}
     * 
     * @param delegate to decorate
     */
    public SearchDecorator(final Search<T> delegate) {
        fDelegate = delegate;
    }

    @Override
    public FacetController<Boolean> getComboBoxController() {
        return fDelegate.getComboBoxController();
    }

    @Override
    public FacetController<String> getStringController() {
        return fDelegate.getStringController();
    }

    @Override
    public FacetChainCollator<SearchData<T>> getFacetChainCollator() {
        return fDelegate.getFacetChainCollator();
    }

    @Override
    public FilterContainer<SearchData<T>, ProjectManager, ProjectException> getSearchDataResultsFilter() {
        return fDelegate.getSearchDataResultsFilter();
    }

    @Override
    public ProgressController getProgressController() {
        return fDelegate.getProgressController();
    }

    @Override
    public int getInputSize() {
        return fDelegate.getInputSize();
    }
    
    @Override
    public Collection<FacetController<?>> getRefreshGeneratingControllers() {
        return fDelegate.getRefreshGeneratingControllers();
    }

    @Override
    public void dispose() {
        // Disposing the decorator disposes the wrapped search, so callers should dispose only one
        // of the two.
        fDelegate.dispose();
    }

    @Override
    public void addListener(Listener listener) {
        // This forwards to the delegate. BroadcastingSearchDecorator overrides it to keep
        // listeners locally.
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        fDelegate.removeListener(listener);
    }
}
