package com.mathworks.desktop.attr;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class StringAttribute extends Attribute<String> {
    public StringAttribute(String name) {
        super(name);
    }

    public StringAttribute(String name, String defaultValue) {
        super(name, defaultValue);
    }
}
