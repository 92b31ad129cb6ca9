package com.mathworks.jmi;

/**
 * Marks a Java object whose component the engine places in its own windows.
 */
public interface ComponentBridge {
}
