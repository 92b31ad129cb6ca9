package com.mathworks.toolbox.shared.computils.file.resources;

/**
 * File exception thrown when an operation has been cancelled.
 */
public class CancelledException extends FileException
{
    public CancelledException()
    {
        // The message is resolved from the resource bundle when the exception is constructed.
        super("exception.cancelled");
    }
}
