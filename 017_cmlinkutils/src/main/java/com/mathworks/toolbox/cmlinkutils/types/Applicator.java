package com.mathworks.toolbox.cmlinkutils.types;

/**
 * Simple interface for an object that can be applied to other objects.
 */
public interface Applicator<T> {
    /**
     * Acts on the subject in place; nothing is returned.
     */
    void apply(T subject);
}
