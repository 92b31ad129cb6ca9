package com.mathworks.mlwidgets.explorer.extensions.matlab;

/**
 * A variable of a workspace as the engine lists it: its name, size (such as "1x3") and class.
 */
public class Variable {
    private final String fName;
    private final String fSize;
    private final String fType;

    public Variable(String name, String size, String type) {
        fName = name;
        fSize = size;
        fType = type;
    }

    public String getName() {
        return fName;
    }

    public String getSize() {
        return fSize;
    }

    public String getType() {
        return fType;
    }
}
