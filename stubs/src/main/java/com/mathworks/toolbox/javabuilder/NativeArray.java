package com.mathworks.toolbox.javabuilder;

import java.util.Objects;

/**
 * Stand-in for the deployment runtime's native array (in no part, not rebuilt): here it holds the
 * value as Java sees it. Called members only.
 */
public final class NativeArray {
    private final Object fValue;

    public NativeArray(Object value) {
        fValue = value;
    }

    public Object value() {
        return fValue;
    }

    /** A copy that shares the data, as the runtime's shared copies do. */
    public NativeArray sharedCopy() {
        return new NativeArray(fValue);
    }

    public boolean equals(Object obj) {
        return obj instanceof NativeArray && Objects.equals(fValue, ((NativeArray) obj).fValue);
    }

    public int hashCode() {
        return Objects.hashCode(fValue);
    }
}
