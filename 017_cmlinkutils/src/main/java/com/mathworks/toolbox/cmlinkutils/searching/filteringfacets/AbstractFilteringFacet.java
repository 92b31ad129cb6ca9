package com.mathworks.toolbox.cmlinkutils.searching.filteringfacets;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.searching.AbstractFacet;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetControllerListener;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared functionality for facets which have a filter attached to them.
 */
public abstract class AbstractFilteringFacet<T, C, S, U extends SearchData<T>, E extends Exception>
    extends AbstractFacet<T, T, U, E> {
    private final FacetController<S> fController;
    /**
     * Atomic because the filter is replaced from controller callbacks while process may run
     * concurrently.
     */
    private final AtomicReference<Filter<T, C, E>> fFilter = new AtomicReference<Filter<T, C, E>>();
    private final C fFilterContext;

    /**
     * Constructs an AbstractFilteringFacet.
     *
     * @param controller contains the filter parameter which will be passed
     * to the filter created by parameterChangedNotification().
     * @param initialFilter is used until the controller's parameter changes.
     * @param filterContext will be passed to the filter
     * on application.
     */
    protected AbstractFilteringFacet(
        final FacetController<S> controller,
        final Filter<T, C, E> initialFilter,
        final C filterContext) {

        fController = controller;
        fFilter.set(initialFilter);
        fFilterContext = filterContext;

        controller.addFacetControllerListener(new FacetControllerListener<S>() {
            public void enabledFlagChanged(final boolean flag) {
                // no-op
            }

            // A new filter is built on every parameter change; the initial filter applies only
            // until the first change.
            public void parameterChanged(final S parameter) {
                fFilter.set(parameterChangedNotification(parameter));
            }
        });
    }

    /**
     * Constructs a new filter from a changed controller parameter.
     *
     * @param parameter is used to setup the filter.
     * @return the filter to use from now on.
     */
    protected abstract Filter<T, C, E> parameterChangedNotification(S parameter);

    /**
     * {@inheritDoc}
     */
    protected final Collection<T> process(final Collection<T> elements,
                                          final FacetChainCollator<U> facetChainSearchDataCollator) throws E {
        // The filter is read once per chunk, so a whole chunk is judged by one filter even if it
        // is replaced midway.
        final Filter<T, C, E> filter = fFilter.get();
        // A disabled controller passes every element through unfiltered. The description still
        // reports the current filter.
        if (fController.isEnabled()) {
            return ListTransformer.transform(
                elements,
                new Transformer<T, T, E>() {
                    public T transform(final T element) throws E {
                        // Rejected elements are mapped to null in the transformed result.
                        return filter.isApplicable(element, fFilterContext) ?
                            element : null;
                    }
                });
        } else {
            return elements;
        }
    }

    /**
     * {@inheritDoc}
     */
    public final String getDescription() {
        return fFilter.get().getDescription();
    }
}
