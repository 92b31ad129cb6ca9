package com.mathworks.toolbox.slproject.Exceptions;

/**
 * Generic exception for an operation cancelled on running a Matlab method.
 */
public class MatlabOperationCancelledException extends CoreProjectException
{
    public MatlabOperationCancelledException(Throwable e)
    {
        // The message comes from a fixed resource key, and the original exception is kept as the
        // cause.
        super("MATLAB.Cancelled", e);
    }
}
