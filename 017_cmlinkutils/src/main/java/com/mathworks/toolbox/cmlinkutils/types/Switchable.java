package com.mathworks.toolbox.cmlinkutils.types;

/**
 * Simple interface for an object that can be "switched" to some different state.
 */
public interface Switchable<T> {
    /**
     * Moves the object to the given target state; nothing is returned.
     */
    void switchTo(T to);
}
