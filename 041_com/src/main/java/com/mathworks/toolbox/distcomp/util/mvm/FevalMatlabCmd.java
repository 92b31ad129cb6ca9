package com.mathworks.toolbox.distcomp.util.mvm;

import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;

/**
 * This class represents a function call to be performed on the session running within the MATLAB MVM.
 */
public class FevalMatlabCmd<T>
        extends AbstractMatlabCmd<T, FevalMatlabCmd<T>>
{
    /**
     * This empty array is shared; withArguments replaces the reference rather than writing into
     * it.
     */
    private static final Object[] NO_ARGUMENTS = new Object[0];

    private final String fFunctionName;
    private Object[] fArguments = NO_ARGUMENTS;
    /**
     * Zero outputs are requested unless withOutputCount is called.
     */
    private Integer fOutputCount = 0;

    /**
     * @param functionName the name of the function to evaluate. This should not include any arguments.
     */
    public FevalMatlabCmd(final String functionName)
    {
        fFunctionName = functionName;
    }

    public String getFunctionName() {
        return fFunctionName;
    }

    /**
     * @param arguments the arguments to the function
     * @return the FevalMatlabCmd
     */
    public FevalMatlabCmd<T> withArguments(final Object... arguments) {
        // The clone means later changes to the caller's array do not alter the call. A null array
        // throws NullPointerException here.
        this.fArguments = arguments.clone();
        return this;
    }

    public FevalMatlabCmd<T> withOutputCount(final int outputCount) {
        this.fOutputCount = outputCount;
        return this;
    }

    @Override
    protected FevalMatlabCmd<T> getThis() {
        return this;
    }

    @Override
    public MatlabRequest<T> createMatlabRequest() {
        return new MatlabFevalRequest(fFunctionName, fOutputCount, getOutputWriter(), getErrorWriter(), fArguments);
    }
}
