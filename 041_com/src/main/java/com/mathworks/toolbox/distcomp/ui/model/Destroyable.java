package com.mathworks.toolbox.distcomp.ui.model;

/**
 * An object that holds listeners or other resources and lets them go when it is no longer used.
 */
public interface Destroyable {

    void destroy();
}
