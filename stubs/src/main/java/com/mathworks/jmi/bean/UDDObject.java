package com.mathworks.jmi.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's bridge to an engine-side object (the host engine is not rebuilt).
 * An object holds its properties, each itself reached as an object by name.
 */
public class UDDObject {
    private final Map<String, UDDObject> properties = new HashMap<>();

    public synchronized UDDObject findProperty(String name) {
        return properties.computeIfAbsent(name, n -> new UDDObject());
    }

    // issue 38: the object's property values
    private final Map<String, Object> values = new HashMap<>();

    public synchronized Object getPropertyValue(String name) {
        return values.get(name);
    }

    public synchronized void setPropertyValue(String name, Object value) {
        values.put(name, value);
    }
}
