package com.mathworks.toolbox.distcomp.util;

/**
 * This interface specifies that the implementing class knows how to return a
 * matlab error identifier.
 */
public interface HasMatlabErrorId {

    /**
     * Returns a MATLAB error id.
     * @return The MATLAB error id relating to this particular error.
     */
    String getMatlabErrorId();
}
