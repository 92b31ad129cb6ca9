/*
 * Forwards a refresh to the listeners only when the supplied factory returns true at the time of
 * the change, so the condition is asked afresh each time.
 */
package com.mathworks.toolbox.shared.computils.searching.controller;

import org.apache.commons.collections15.Factory;

public class ConditionallyRefreshingFacetController<T> extends AbstractFacetController<T> {

    private final Factory<Boolean> fRefreshFactory;

    public ConditionallyRefreshingFacetController(T parameter, Factory<Boolean> refreshFactory) {
        super(parameter);
        fRefreshFactory = refreshFactory;
    }

    @Override
    protected void doRefresh(boolean requiresRepaint) {
        // The factory's Boolean is unboxed here.
        boolean shouldRefresh = fRefreshFactory.create();
        if(shouldRefresh) {
            broadcastRefreshRequired(requiresRepaint);
        }
    }
}
