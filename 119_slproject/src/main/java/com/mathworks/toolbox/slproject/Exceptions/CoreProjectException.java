package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Exception for indicating a problem with a SL Project.  Currently thrown when a project function
 * exception occurs rather than a failed to create exception
 */

@SuppressWarnings("WeakerAccess")
public class CoreProjectException extends ProjectException
{
    // Resource message constructors

    public CoreProjectException(String resourceKey)
    {
        // The resource key is also the log string, so logs record the key while the message holds
        // the resolved resource text.
        super(getResourceMessage(resourceKey), resourceKey);
    }

    public CoreProjectException(Throwable cause)
    {
        // There is no resource key here. The message is the cause's own message and the log string
        // is null.
        super(cause.getMessage(),cause, null);
    }

    public CoreProjectException(String resourceKey, Throwable cause)
    {
        super(getResourceMessage(resourceKey), cause, resourceKey);
    }

    /**
     * Format arguments fill the resource string's placeholders in the order given.
     */
    public CoreProjectException(String resourceKey, String format1)
    {
        super(getResourceMessage(resourceKey, format1), resourceKey);
    }

    public CoreProjectException(String resourceKey, String format1, String format2)
    {
        super(getResourceMessage(resourceKey, format1, format2), resourceKey);
    }

    public CoreProjectException(String resourceKey, String format1, Throwable cause)
    {
        super(getResourceMessage(resourceKey, format1), cause, resourceKey);
    }

    public CoreProjectException(String resourceKey, String format1, String format2, Throwable cause)
    {
        super(getResourceMessage(resourceKey, format1, format2), cause, resourceKey);
    }

    //Needs for some long exception constructions
    public CoreProjectException(String resourceKey, String format1, String format2, String format3, Throwable cause)
    {
        super(getResourceMessage(resourceKey, format1, format2, format3), cause, resourceKey);
    }

    public CoreProjectException(String resourceKey, File file)
    {
        // File arguments are passed through toString, so a null file throws NullPointerException
        // before the superclass is reached.
        super(getResourceMessage(resourceKey, file.toString()), resourceKey);
    }

    public CoreProjectException(String resourceKey, File file1, File file2)
    {
        super(getResourceMessage(resourceKey, file1.toString(), file2.toString()), resourceKey);
    }

    /**
     * The file path is the first format argument and the extra string is the second.
     */
    public CoreProjectException(String resourceKey, File file, String format, Throwable cause)
    {
        super(getResourceMessage(resourceKey, file.toString(), format), cause, resourceKey);
    }

    public CoreProjectException(String resourceKey, File file1, File file2, Throwable cause)
    {
        super(getResourceMessage(resourceKey, file1.toString(), file2.toString()), cause, resourceKey);
    }

    public CoreProjectException(String resourceKey, File file, Throwable cause)
    {
        super(getResourceMessage(resourceKey, file.toString()), cause, resourceKey);
    }

    /**
     * Creates a message from a resource bundle element without arguments
     * @param resource The resource key.
     * @return The resource string.
     */
    private static String getResourceMessage(String resource)
    {
        return SlProjectResources.getString(resource);
    }

    /**
     * Creates a message from a resource bundle element
     * @param resource The resource key, the value should optionally contain one or more %s to be replaced by arguments.
     * @param format The message arguments
     * @return The complete string, with the message formatted.
     */
    private static String getResourceMessage(String resource, Object ... format)
    {
        return SlProjectResources.getString(resource, format);
    }
}
