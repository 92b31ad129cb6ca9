/*
 * Policy that keeps showing the error dialog for an exception type but never logs it.
 */
package com.mathworks.toolbox.slproject.Exceptions;

public class DisableLoggingPolicy implements ProjectExceptionHandlingPolicy
{
    @Override
    public boolean logException()
    {
        return false;
    }

    @Override
    public boolean showDialog()
    {
        return true;
    }
}
