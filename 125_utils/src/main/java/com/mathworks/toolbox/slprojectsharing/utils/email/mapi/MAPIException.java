package com.mathworks.toolbox.slprojectsharing.utils.email.mapi;

import com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources;

/**
 * Thrown when MAPI provides an error code back to us.
 */
@SuppressWarnings("serial")
public class MAPIException extends Exception
{
    /**
     * Formats the numeric code into the "mapi.error.send" resource message.
     */
    public MAPIException(long errorCode) { this(EmailResources.getString("mapi.error.send", errorCode)); }
    public MAPIException(String s) { super(s); }
    public MAPIException(String message, Throwable cause) { super(message, cause); }
}
