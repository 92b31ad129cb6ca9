package com.mathworks.toolbox.shared.computils.exceptions;

/**
 * Interface for handling exceptions.
 */
public interface ExceptionHandler
{
    /**
     * Handle an exception.
     *
     * @param e the exception to handle.
     */
    public void handle(Exception e);
}
