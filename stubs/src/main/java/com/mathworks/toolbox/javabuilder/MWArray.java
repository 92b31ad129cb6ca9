package com.mathworks.toolbox.javabuilder;

/**
 * Stand-in for the deployment runtime's array type (the runtime's native array layer is in no part
 * and is not rebuilt): the base of the array kinds that the remoting visitors tell apart.
 */
public abstract class MWArray {
}
