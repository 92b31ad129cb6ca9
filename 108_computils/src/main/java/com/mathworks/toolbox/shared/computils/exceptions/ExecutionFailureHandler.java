package com.mathworks.toolbox.shared.computils.exceptions;

/**
 * Interface for handling exceptions occurring during an operation execution.
 */
public interface ExecutionFailureHandler
{
    /**
     * Handle an exception generated while executing an operation.
     *
     * @param e the exception to handle.
     * @param operationName the operation name
     */
    public void handle(Exception e, String operationName);
}
