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

    /**
     * Of a struct array, the field of the element at a linear (column-major) index: a struct is a
     * java.util.Map of field names to values, the array a Java array of them or an array of rows.
     */
    public MLArrayRef fieldAt(String field, int index) {
        Object element = data;
        if (isTwoDimensional()) {
            element = Array.get(Array.get(data, index % getM()), index / getM());
        } else if (data != null && data.getClass().isArray()) {
            element = Array.get(data, index);
        }
        Object value = ((java.util.Map<?, ?>) element).get(field);
        return value instanceof MLArrayRef ? (MLArrayRef) value : new MLArrayRef(value);
    }

    /** The number of elements; of a two-dimensional Java array (an array of rows), the columns. */
    public int getN() {
        if (data == null) {
            return 0;
        }
        if (isTwoDimensional()) {
            return Array.getLength(data) == 0 ? 0 : Array.getLength(Array.get(data, 0));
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

    /** The rows: of a two-dimensional Java array its length, else 1 (0 for no data). */
    public int getM() {
        if (data == null) {
            return 0;
        }
        return isTwoDimensional() ? Array.getLength(data) : 1;
    }

    public int getNDimensions() {
        return 2;
    }

    /** The Java values hold no sparse form. */
    public boolean isSparse() {
        return false;
    }

    /**
     * The engine's class id of the data: 1 cell, 3 logical, 4 char, 6 double, 7 single, 8 int8,
     * 10 int16, 12 int32, 14 int64; 0 for anything else.
     */
    public int getType() {
        if (isCell()) {
            return 1;
        }
        if (isChar()) {
            return 4;
        }
        Class c = data == null ? null : data.getClass();
        while (c != null && c.isArray()) {
            c = c.getComponentType();
        }
        if (c == Boolean.TYPE || c == Boolean.class) {
            return 3;
        }
        if (c == Double.TYPE || c == Double.class) {
            return 6;
        }
        if (c == Float.TYPE || c == Float.class) {
            return 7;
        }
        if (c == Byte.TYPE || c == Byte.class) {
            return 8;
        }
        if (c == Short.TYPE || c == Short.class) {
            return 10;
        }
        if (c == Integer.TYPE || c == Integer.class) {
            return 12;
        }
        if (c == Long.TYPE || c == Long.class) {
            return 14;
        }
        return 0;
    }

    /** Whether the data is a double array. */
    public boolean isDouble() {
        return getType() == 6;
    }

    /** Releases the reference; the Java values need no release. */
    public void dispose() {
    }

    private boolean isTwoDimensional() {
        return data != null && data.getClass().isArray() && data.getClass().getComponentType().isArray();
    }
}
