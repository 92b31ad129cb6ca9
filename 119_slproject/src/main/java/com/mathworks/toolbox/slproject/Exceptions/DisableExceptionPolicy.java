package com.mathworks.toolbox.slproject.Exceptions;

/**
 * An exception policy that disables all excpetion handling methods of the handler.
 */
public class DisableExceptionPolicy implements ProjectExceptionHandlingPolicy
{
    /**
     * Registered for a class, this skips logging and the dialog. With dialogs globally off, the
     * user message still prints.
     */
    @Override
    public boolean logException()
    {
        return false;
    }

    @Override
    public boolean showDialog()
    {
        return false;
    }
}
