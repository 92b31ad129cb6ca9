package com.mathworks.toolbox.shared.computils.searching.filteringfacets;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.searching.AbstractFacet;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetControllerListener;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A filtering facet.
 *
 * <p>
 * This allows you to use a filter in a facet chain.
 * </p>
 *
 * @param <T> to be filtered.
 * @param <C> filter context
 */
public abstract class AbstractFilteringFacet<T, C, S, U, E extends Exception> extends AbstractFacet<T, T, U, E> {
    
    private final FacetController<S> fController;
    /**
     * Replaced whole on each parameter change, so process always reads one complete filter.
     */
    private final AtomicReference<Filter<T,C,E>> fFilter = new AtomicReference<Filter<T,C,E>>();
    private final C fFilterContext;

    protected AbstractFilteringFacet(final FacetController<S> controller, final C filterContext) {
        
        fController = controller;
        // buildFilter runs inside this constructor, before fFilterContext and any subclass fields
        // are assigned, so it must not rely on them.
        fFilter.set(buildFilter(fController.getParameter()));
        fFilterContext = filterContext;
        
        controller.addFacetControllerListener(new FacetControllerListener<S>() {
            public void enabledFlagChanged(final boolean isEnabled) { }

            public void parameterChanged(final S parameter) {
                // Later parameters go through parameterChangedNotification, not buildFilter, and
                // its result replaces the current filter.
                fFilter.set(parameterChangedNotification(parameter));
            }
        });    
    }
    
    /**
     * Build a filter.
     * @param parameter used to configure the filter.
     * @return the filter to be used.
     */
    protected abstract Filter<T,C,E> buildFilter(final S parameter);
    
    /**
     * Called whenever the parameter of this facet has been changed. This allows the subclass to alter the filter.
     * @param parameter that has been set.
     * @return the filter to be set.
     */
    protected abstract Filter<T,C,E> parameterChangedNotification(final S parameter);
    
    @Override
    protected final Collection<T> process(final Collection<T> itemsList, final FacetChainCollator<U> c) throws E 
    {
        // While the controller is disabled, every item passes through unfiltered.
        if (fController.isEnabled()) {
            // Apply the filter.
            return ListTransformer.transform(
                itemsList,
                new Transformer<T, T, E>() {
                    public T transform(final T o) throws E {
                        // The filter is read per item, so a parameter change during a pass applies
                        // the new filter to the rest of the batch. Rejected items become null.
                        return fFilter.get().isApplicable(o, fFilterContext) ? o : null;
                    }
                });
        } 
        return itemsList;
    }

    @Override
    public String getDescription() {
        // Describes the current filter, which changes with the parameter.
        return fFilter.get().getDescription();
    }

}
