package com.mathworks.toolbox.testmeas.propertyeditor;

/**
 * The type of a property's value.
 */
public enum PropertyType {
    STRING,
    DOUBLE,
    INTEGER
}
