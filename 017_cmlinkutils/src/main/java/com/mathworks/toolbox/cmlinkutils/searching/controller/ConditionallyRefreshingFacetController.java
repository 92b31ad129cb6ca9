package com.mathworks.toolbox.cmlinkutils.searching.controller;

import org.apache.commons.collections15.Factory;

/**
 * A controller which only issues a refresh under certain circumstances.
 */
public class ConditionallyRefreshingFacetController<T> extends AbstractFacetController<T> {
    private final Factory<Boolean> fRefreshFactory;

    /**
     * Construct a conditionally refreshing controller.
     *
     * @param parameter will be passed to the facet
     * which sits downstream.
     * @param refreshFactory determines whether a refresh should be fired or not.
     */
    public ConditionallyRefreshingFacetController(
        final T parameter,
        final Factory<Boolean> refreshFactory) {

        super(parameter);
        fRefreshFactory = refreshFactory;
    }

    @Override
    protected void doRefresh(final boolean dispose) {
        // The factory is consulted afresh on each change. When it yields false, listeners still
        // hear of the change, but no refresh is broadcast. A null result throws on unboxing.
        if (fRefreshFactory.create()) {
            broadcastRefreshRequired(dispose);
        }
    }
}
