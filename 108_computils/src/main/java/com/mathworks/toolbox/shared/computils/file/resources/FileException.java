package com.mathworks.toolbox.shared.computils.file.resources;

import java.io.IOException;

/**
 * File exception whose message is looked up in the file resources.
 */
public class FileException extends IOException
{
    public FileException(String key, String... args)
    {
        // A missing key throws MissingResourceException from this constructor.
        super(FileResources.getString(key, args));
    }

    public FileException(String key, Throwable cause, String... args)
    {
        super(FileResources.getString(key, args), cause);
    }

    public FileException(Exception exception)
    {
        // Keeps the wrapped exception's message verbatim, with no resource lookup.
        super(exception.getMessage(), exception);
    }
}
