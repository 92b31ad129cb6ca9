package com.mathworks.toolbox.distcomp.util;

/**
 * Exception class identifying that a problem occurred initializing the
 * persistence layer (e.g. database).
 */
public class DatabaseInitException extends ServiceStarterException
{
    /**
     * As a ServiceStarterException, this is caught by handlers for service start failures.
     */
    public DatabaseInitException(String message)
    {
        super(new Exception(message));
    }
    
    public DatabaseInitException(String message, Throwable cause)
    {
        super(new Exception(message, cause));
    }
    
    public DatabaseInitException(Throwable cause)
    {
        super(cause);
    }
}
