package com.mathworks.jmi.types;

/** A reference to an engine array handed to Java: the array's data as Java values. */
public class MLArrayRef {
    private final Object fData;

    public MLArrayRef(Object data) {
        fData = data;
    }

    public Object getData() {
        return fData;
    }
}
