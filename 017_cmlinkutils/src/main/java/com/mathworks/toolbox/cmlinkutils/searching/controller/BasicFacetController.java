package com.mathworks.toolbox.cmlinkutils.searching.controller;

/**
 * A basic controller for a facet which issues a refresh signal at every
 * changed parameter or flag.
 */
public class BasicFacetController<T> extends AbstractFacetController<T> {
    /**
     * Construct a basic facet controller.
     *
     * @param parameter to pass to facet.
     */
    public BasicFacetController(final T parameter) {
        super(parameter);
    }

    @Override
    protected void doRefresh(final boolean dispose) {
        // Every change refreshes unconditionally, passing the dispose flag through untouched.
        broadcastRefreshRequired(dispose);
    }
}
