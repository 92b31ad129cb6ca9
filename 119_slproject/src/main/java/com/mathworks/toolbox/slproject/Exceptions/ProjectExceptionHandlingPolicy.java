package com.mathworks.toolbox.slproject.Exceptions;

/**
 * Handling policy for project exceptions
 */
public interface ProjectExceptionHandlingPolicy
{
    /**
     * Check if a dialog should be shown for the exception.
     * @return Boolean indicating if the dialog is enabled.
     */
    boolean showDialog();

    /**
     *  Check if the exception show be logged.
     *  @return Boolean indicating if the exception should be logged.
     */
    boolean logException();
}
