/*
 * Returns a fixed three-element int array, freshly allocated on each call, so callers cannot alter
 * later results.
 */
package com.mathworks.toolbox.javabuilder.internal;

class MWMCRVersion {
    public static int[] getMCRVersionNums() {
        return new int[] { 9, 8, 0 };
    }
}
