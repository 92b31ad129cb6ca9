package com.mathworks.toolbox.compiler.tall;

/**
 * MCR version numbers used when creating the in-process MCR instance.
 */
class MWMCRVersion {
    /**
     * Returns a new array each call, so callers can change it freely.
     */
    public static int[] getMCRVersionNums() {
        return new int[] {9, 1, 0};
    }
}
