package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.io.IOException;

/**
 * An exception that occurred when doing interprocess operations. Intended to
 * be used as an internal error and one that is not recoverable.
 */
public class InterprocessException
    extends IOException
{
    /**
     * Only a message is kept; this class has no constructor that takes a cause.
     */
    public InterprocessException(final String message)
    {
        super(message);
    }
}
