/*
 * Abstract unchecked exception for internal errors; only the message-only constructor adds the
 * fixed report-this prefix, while the other two pass their arguments straight through.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

public abstract class InternalStateException extends RuntimeException
{
    public InternalStateException(final String msg)
    {
        super("The following internal error occurred. Please report this to The MathWorks."
            + "\nMessage: " + msg);
    }

    public InternalStateException(final String msg, final Throwable t)
    {
        super(msg, t);
    }

    public InternalStateException(final Throwable t)
    {
        super(t);
    }
}
