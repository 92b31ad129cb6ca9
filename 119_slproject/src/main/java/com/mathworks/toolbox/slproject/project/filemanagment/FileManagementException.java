/*
 * Checked exception for file management failures, carrying a message and optionally the underlying
 * exception as its cause.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

public class FileManagementException extends Exception
{
    public FileManagementException(String message)
    {
        super(message);
    }

    public FileManagementException(String message, Exception cause)
    {
        super(message, cause);
    }
}
