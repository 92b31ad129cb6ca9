package com.mathworks.desktop.attr;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class Attribute<T> {
    private final String fName;
    private final T fDefault;

    public Attribute(String name) {
        this(name, null);
    }

    public Attribute(String name, T defaultValue) {
        fName = name;
        fDefault = defaultValue;
    }

    public String getName() {
        return fName;
    }

    public T getDefaultValue() {
        return fDefault;
    }

    @Override
    public String toString() {
        return fName;
    }
}
