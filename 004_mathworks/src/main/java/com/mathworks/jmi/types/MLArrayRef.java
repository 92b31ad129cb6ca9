package com.mathworks.jmi.types;

import java.lang.reflect.Array;

/**
 * A reference to an engine array handed to Java: the array's data as Java values. A cell array
 * holds its elements as MLArrayRef[]; a character array is a String; a function handle is a String
 * that starts with "@", or a Java functional object (a Runnable or a java.util.function type).
 */
public class MLArrayRef {
    private final Object data;

    public MLArrayRef(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public boolean isCell() {
        return data instanceof MLArrayRef[];
    }

    public boolean isChar() {
        return data instanceof String && !isFunctionObject();
    }

    public boolean isFunctionObject() {
        if (data instanceof String) {
            return ((String) data).startsWith("@");
        }
        return data instanceof Runnable || (data != null
            && data.getClass().getInterfaces().length > 0
            && data.getClass().getInterfaces()[0].getPackage() != null
            && "java.util.function".equals(data.getClass().getInterfaces()[0].getPackage().getName()));
    }

    public MLArrayRef cellAt(int index) {
        return ((MLArrayRef[]) data)[index];
    }

    /** The number of elements. */
    public int getN() {
        if (data == null) {
            return 0;
        }
        if (data instanceof String) {
            return isFunctionObject() ? 1 : ((String) data).length();
        }
        if (data.getClass().isArray()) {
            return Array.getLength(data);
        }
        return 1;
    }

    public boolean isEmpty() {
        return getN() == 0;
    }
}
