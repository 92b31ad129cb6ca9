package com.mathworks.toolbox.cmlinkutils.searching.controller;

/**
 * Real-time observer interface for a FacetController.
 */
public interface FacetControllerListener<T> {
    /**
     * Notifies when a filter flag has changed.
     *
     * @param flag set when filter has changed.
     */
    void enabledFlagChanged(boolean flag);

    /**
     * Notifies when a filter is not OK to use anymore
     * and a new one should be used.
     *
     * @param parameter is the new parameter of the changed filter.
     */
    void parameterChanged(T parameter);
}
