/*
 * Stand-in for the host comparison tool's fixed name and value
 * (com.mathworks.comparisons.gui.hierarchical.param.ImmutableNameValuePair).
 */
package com.mathworks.comparisons.gui.hierarchical.param;

public class ImmutableNameValuePair implements NameValuePair {
    private final String fName;
    private final String fValue;

    public ImmutableNameValuePair(String name, String value) {
        fName = name;
        fValue = value;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public String getValue() {
        return fValue;
    }
}
