package com.mathworks.jmi.types;

/**
 * Stand-in for the host's reference to an engine array (the host engine is not rebuilt): it holds
 * a Java value; a cell array holds its elements as MLArrayRefs.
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

    public MLArrayRef cellAt(int index) {
        return ((MLArrayRef[]) data)[index];
    }

    /** A char array holds a String. */
    public boolean isChar() {
        return data instanceof String;
    }

    /** A function handle holds a Java functional object (a Runnable or a java.util.function type). */
    public boolean isFunctionObject() {
        return data instanceof Runnable || (data != null
            && data.getClass().getInterfaces().length > 0
            && data.getClass().getInterfaces()[0].getPackage() != null
            && "java.util.function".equals(data.getClass().getInterfaces()[0].getPackage().getName()));
    }

    /** An empty array holds nothing, an empty string or no cells. */
    public boolean isEmpty() {
        return data == null || "".equals(data) || (isCell() && ((MLArrayRef[]) data).length == 0);
    }

    /** The number of columns: a cell array's element count, else 1 (0 when empty). */
    public int getN() {
        return isCell() ? ((MLArrayRef[]) data).length : isEmpty() ? 0 : 1;
    }
}
