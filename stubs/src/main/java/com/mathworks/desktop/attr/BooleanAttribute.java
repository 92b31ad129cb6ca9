package com.mathworks.desktop.attr;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class BooleanAttribute extends Attribute<Boolean> {
    public BooleanAttribute(String name) {
        this(name, false);
    }

    public BooleanAttribute(String name, boolean defaultValue) {
        super(name, defaultValue);
    }
}
