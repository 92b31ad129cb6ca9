package com.mathworks.toolbox.javabuilder;

/**
 * An object that holds runtime resources until it is disposed.
 */
public interface Disposable {
    /**
     * Frees the resources held by this object. Calling it again does nothing.
     */
    void dispose();
}
