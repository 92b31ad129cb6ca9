package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import java.util.ArrayList;
import java.util.List;

/**
 *  Exception type to store an error that occurred on a remote machine while executing MATLAB code.
 *  The error itself is held only in serialized form.
 */
public class RemoteMatlabErrorException extends RuntimeException
{
    /** Arguments that are used for formatting the exception's message, if any. */
    private final List<String> fMessageArguments;
    /** The serialized form of the remote error, if any. */
    private final Object fSerializedError;

    public RemoteMatlabErrorException( final String message,
                                       final Object serializedError,
                                       final List<String> messageArguments )
    {
        super(message);
        // A defensive copy, so later changes to the caller's list do not alter this exception. A
        // null list throws NullPointerException here.
        fMessageArguments = new ArrayList<String>(messageArguments);
        fSerializedError = serializedError;
    }

    /** @return The parameters for this exception (without the message ID or format string) */
    public List<String> getMessageArguments()
    {
        // Each call returns a new copy; changes made by a caller never reach the stored arguments.
        return new ArrayList<String>(fMessageArguments);
    }

    /** @return the serializedError */
    public Object getSerializedError()
    {
        // The serialized error is returned as stored, with no copy.
        return fSerializedError;
    }
}
