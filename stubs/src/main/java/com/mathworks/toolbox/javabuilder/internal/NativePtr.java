package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.NativeArray;

/**
 * Stand-in for the deployment runtime's pointer to a native array (in no part, not rebuilt).
 * Called members only.
 */
public final class NativePtr {
    private final NativeArray fArray;

    public NativePtr(NativeArray array) {
        fArray = array;
    }

    public NativeArray array() {
        return fArray;
    }
}
