package com.mathworks.toolbox.javabuilder.internal;

/**
 * The version of MCR targeted by this version of JavaBuilder.
 */
class MWMCRVersion
{
    public static int[] getMCRVersionNums() {
        // A new array on each call, so callers may change it freely.
        return new int[]{8, 0, 0};
    }
}
