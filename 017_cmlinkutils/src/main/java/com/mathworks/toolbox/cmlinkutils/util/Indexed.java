package com.mathworks.toolbox.cmlinkutils.util;

/**
 * Just adds an index of type int
 */
public interface Indexed {
    /**
     * Exposes an int index; what it counts is left to implementers.
     */
    int getIndex();
}
