package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLInspectorRegistrar (not in any
 * part): hands the host's inspector services the property inspector.
 */
public interface MLInspectorRegistrar {
    MLInspector getInspector();
}
