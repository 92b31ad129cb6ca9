package com.mathworks.toolbox.coder.model;

/**
 * An enumerated project value with a key and a value.
 */
public interface ProjectEnum {

    /**
     * Implementations supply a key and a value as two separate strings.
     */
    String getKey();
    String getValue();
}
