package com.mathworks.toolbox.javabuilder.internal;

/**
 * The calling form of one compiled function: its name, its most outputs and inputs, and whether
 * either side takes a variable number (varargout, varargin).
 */
public class MWFunctionSignature {
    public final int numOutputs;
    public final boolean hasVarargout;
    public final String name;
    public final int numInputs;
    public final boolean hasVarargin;

    public MWFunctionSignature(int numOutputs, boolean hasVarargout, String name, int numInputs, boolean hasVarargin) {
        this.numOutputs = numOutputs;
        this.hasVarargout = hasVarargout;
        this.name = name;
        this.numInputs = numInputs;
        this.hasVarargin = hasVarargin;
    }
}
