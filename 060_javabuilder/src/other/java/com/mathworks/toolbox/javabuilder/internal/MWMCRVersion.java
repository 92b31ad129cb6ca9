/*
 * Returns a fixed three-element version number array, new per call.
 */
package com.mathworks.toolbox.javabuilder.internal;

class MWMCRVersion {
    public static int[] getMCRVersionNums() {
        return new int[] { 7, 15, 0 };
    }
}
