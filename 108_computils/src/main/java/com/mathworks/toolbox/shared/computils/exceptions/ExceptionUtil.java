package com.mathworks.toolbox.shared.computils.exceptions;

/**
 * Helpers for showing exceptions to users.
 */
public class ExceptionUtil
{
    private ExceptionUtil()
    {
    }

    /**
     * The message to show a user for an exception: its localized message, or its class name when
     * it has none.
     */
    public static String getUserMessage(Exception e)
    {
        final String message = e.getLocalizedMessage();
        return message != null ? message : e.getClass().getName();
    }
}
