package com.mathworks.toolbox.compiler.tall;

/**
 * Used to test for compatibility with MCR
 */
class MWMCRVersion {

    /**
     * The version numbers passed when creating an MCR instance.
     */
    public static int[] getMCRVersionNums() {
        // A new array is returned on each call, so a caller can change it without affecting
        // others.
        return new int[] {25, 2, 0};
    }
}
