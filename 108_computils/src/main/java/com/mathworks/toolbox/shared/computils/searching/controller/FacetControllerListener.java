/*
 * Callbacks a controller fires when its enabled flag or its parameter changes.
 */
package com.mathworks.toolbox.shared.computils.searching.controller;

public interface FacetControllerListener<T>
{
    void enabledFlagChanged(boolean isEnabled);

    void parameterChanged(T parameter);
}
