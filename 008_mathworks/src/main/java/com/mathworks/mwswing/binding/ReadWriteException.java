package com.mathworks.mwswing.binding;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Class to represent any kind of IO exception that can be thrown
 * during the reading and writing of XML files.
 */
public class ReadWriteException extends Exception
{
    /**
     * Loaded when the class initializes; if the bundle is missing, the class fails to initialize.
     */
    private static final ResourceBundle sRes = ResourceBundle.
        getBundle("com.mathworks.mwswing.binding.resources.RES_bindings");


    /**
     * Enumerated type of error codes.
     */
    public static enum IOErrorType
    {
        READ_UNKNOWN,
        FILE_READ_ERROR,
        SAX_READ_ERROR,
        READ_RESOURCE_ERROR,
        WRITE_FILE_ERROR,
        SAX_WRITE_ERROR
    }

    /**
     * Set by every constructor to the value passed in; callers read it through getState.
     */
    private final IOErrorType iState;

    /**
     * Constructs a <code>ReadWriteException</code> with a specified cause.
     * @param cause The cause of the exception.
     * @param state More details on the cause.
     */
    ReadWriteException(Throwable cause, IOErrorType state)
    {
        // With only a cause, the message comes from the cause, as Throwable(cause) defines.
        super(cause);
        iState = state;
    }

    /**
     * Constructs a <code>ReadWriteException</code> with a detailed message.
     * @param state More details on the cause.
     * @param message The message for the exception.  This uses the resourcebundle.
     * @param args The format arguments for the message.
     */
    ReadWriteException(IOErrorType state, String message, Object... args)
    {
        // message is a bundle key, not text. An unknown key throws MissingResourceException from
        // this constructor. args fill the {0}, {1} placeholders of the looked-up pattern.
        super(MessageFormat.format(lookup(message), args));
        iState = state;
    }
    
    /**
     * Constructs a <code>ReadWriteException</code> with a detailed message
     * and specified cause.
     * @param cause The cause of the exception.
     * @param state More details on the cause.
     * @param message The message for the exception.  This uses the resourcebundle.
     * @param args The format arguments for the message.
     */
    ReadWriteException(Throwable cause, IOErrorType state, String message, Object... args)
    {
        super(MessageFormat.format(lookup(message), args), cause);
        iState = state;
    }

    /**
     * Return the details of the cause of this exception.
     * @return The details of this exception.
     */
    public IOErrorType getState()
    {
        return iState;
    }

    private static String lookup(String key)
    {
        // Throws MissingResourceException if the key is not in the bundle.
        return sRes.getString(key);
    }
}
