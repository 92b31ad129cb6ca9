package com.mathworks.toolbox.javabuilder;

/** Stand-in for the deployment runtime's array kind of the same name (see MWArray). */
public class MWNumericArray extends MWArray {
}
