package com.mathworks.toolbox.javabuilder;

/**
 * Stand-in for the deployment runtime's array type (the runtime's native array layer is in no part
 * and is not rebuilt): the base of the array kinds that the remoting visitors tell apart.
 */
public abstract class MWArray {

    /** Frees the native memory of the arrays held in the given array or collection; the stand-in's arrays hold none. */
    public static void disposeArray(Object arrays) {
    }
}
