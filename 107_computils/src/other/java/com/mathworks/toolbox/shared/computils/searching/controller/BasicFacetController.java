/*
 * Passes every parameter or enabled change straight to the refresh listeners with its flag
 * unchanged.
 */
package com.mathworks.toolbox.shared.computils.searching.controller;

public class BasicFacetController<T> extends AbstractFacetController<T> {

    public BasicFacetController(T parameter) {
        super(parameter);
    }

    @Override
    protected void doRefresh(boolean requiresDispose) {
        broadcastRefreshRequired(requiresDispose);
    }
}
