package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * Stand-in for the deployment runtime's array that refers to a native array (the runtime's native
 * array layer is in no part and is not rebuilt): the array kinds made by the runtime extend it.
 * Called members only.
 */
public abstract class MWMatrixRef extends MWArray implements Cloneable {
    private final NativeArray fArray;

    protected MWMatrixRef(NativeArray array) {
        fArray = array;
    }

    protected MWMatrixRef(NativePtr pointer) {
        fArray = pointer.array();
    }

    protected NativeArray getNativeArray() {
        return fArray;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Two references are equal when they are of one kind and their native arrays hold equal values. */
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && fArray.equals(((MWMatrixRef) obj).fArray);
    }

    public int hashCode() {
        return fArray.hashCode();
    }
}
