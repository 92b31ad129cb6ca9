package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.util.MatlabIdentified;

import java.io.IOException;

/**
 * Exception that can be transfered across RMI boundaries. Capture as much of the original
 * exception as is of use in reconstructing the original, with as much as possible of the
 * original state including stack trace.
 *
 */
public class TransferableIOException extends IOException implements I18nMatlabIdentifiedException
{
    /**
     * Peers must share this value to deserialize each other's instances.
     */
    private static final long   serialVersionUID = 1L;

    private final String        fMessageID;
    private final String        fOriginalExceptionMessageID;
    private final String        fOriginalExceptionMessage;
    private final String        fOriginalExceptionLocalizedMessage;
    private final String        fOriginalExceptionClass;
    private final String        fOriginalExceptionStackTrace;
    /**
     * Not serialized, so it is null after crossing RMI and only the string fields remain.
     */
    private final transient Throwable  fOriginalException;

    /** Message id given to transferable exceptions created by createException */
    public static final String  DEFAULT_MESSAGE_ID = "parallel:cluster:MJSServerError";

    /**
     * Constructor, 
     *
     * @param messageID the message ID
     * @param originalExceptionMessageID the message ID of the original Exception, if available
     * @param originalExceptionMessage the message of the original Exception
     * @param originalExceptionLocalizedMessage MATLAB equivalent to getLocalizedMessage()
     * @param originalExceptionClass the class of the original Exception as a String
     * @param originalExceptionStackTrace a stack trace of the original exception as a String
     * @param originalException the original exception (or one that will be relabelled in matlab). 
     * Transient to avoid serialisation of data that is either not needed or usable in client.  
     * However, is still set for Java exception handling.         
     */
    protected TransferableIOException(final String messageID
                                    , final String originalExceptionMessageID
                                    , final String originalExceptionMessage
                                    , final String originalExceptionLocalizedMessage
                                    , final String originalExceptionClass
                                    , final String originalExceptionStackTrace
                                    , final Throwable  originalException)
    {
        fMessageID                          = messageID;
        fOriginalExceptionMessageID         = originalExceptionMessageID;
        fOriginalExceptionMessage           = originalExceptionMessage;
        fOriginalExceptionLocalizedMessage  = originalExceptionLocalizedMessage;
        fOriginalExceptionClass             = originalExceptionClass;
        fOriginalExceptionStackTrace        = originalExceptionStackTrace;
        fOriginalException                  = originalException;
    }

    /**
     * Create transferable io exception from the original.
     *
     * @param e An exception
     * 
     * @return An exception that can be safely transferred across RMI boundaries.
     */
    public static TransferableIOException createException(final Throwable e)
    {
        // Already transferable, so it is returned unchanged rather than wrapped again.
        if (e instanceof TransferableIOException)
        {
            return (TransferableIOException) e;
        }
        
        // Copies the MJS variant's fields, but the outer message ID is reset to
        // DEFAULT_MESSAGE_ID.
        if (e instanceof TransferableMJSException)
        {
            final TransferableMJSException ex = (TransferableMJSException) e;
            return new TransferableIOException(DEFAULT_MESSAGE_ID
                                             , ex.getOriginalExceptionMessageID()
                                             , ex.getMessage()
                                             , ex.getLocalizedMessage()
                                             , ex.getOriginalExceptionClass()
                                             , ex.getOriginalExceptionStackTrace()
                                             , e);
        }
        
        // Checked after the two transferable types, so a class that is both is passed through
        // rather than asked to convert.
        if (e instanceof TransferableIOExceptionProvider)
        {
            // Allow the implementor of this interface to
            // bisect this from the local object
            return ((TransferableIOExceptionProvider) e).toTransferableException();
        }
        
        // Default handling of exceptions
        
        final String messageID  = e instanceof MatlabIdentified ? 
                                  ((MatlabIdentified) e).getMessageID()
                                : "parallel:cluster:UnidentifiedJavaException";
        
        // A null e passes every instanceof check and throws NullPointerException here. The message
        // itself may be null.
        final String message    = e.getMessage();
        
        // If the MATLAB equivalent to get localized message is not present
        // it isn't usually an I18n exception so just use the same message
        final String localizedMessage = e instanceof I18nMatlabIdentifiedException ?
                                        e.getLocalizedMessage()
                                      : e.getMessage();
        
        final String theClass       = e.getClass().getName();
        // The trace is kept as a string so it survives serialization while the original is
        // transient.
        final String stackTrace     = ExceptionUtils.getStackTraceString(e);

        // The outer ID is always DEFAULT_MESSAGE_ID, and the source's ID goes in the second slot.
        // A plain IOException gets "parallel:cluster:UnidentifiedJavaException" there.
        return new TransferableIOException
            ( DEFAULT_MESSAGE_ID, messageID, message, localizedMessage, theClass, stackTrace, e); 
    }

    /**
     * Get original exception. Not serializable and probably only available locally.
     *
     * @return The original (or equivalent) exception if available, otherwise null
     */
    public Throwable getOriginalException()
    {
        return fOriginalException;
    }

    @Override
    public String getMessageID()
    {
        return fMessageID;
    }

    @Override
    public String getMessage()
    {
        // The implicit super() leaves Throwable's own message null, so the stored copy must be
        // returned here.
        return fOriginalExceptionMessage;
    }

    @Override
    public String getLocalizedMessage()
    {
        // In the default path this is the same text as getMessage unless the source is an I18n exception.
        return fOriginalExceptionLocalizedMessage;
    }

    /**
     * @return original exception message id
     */
    public String getOriginalExceptionMessageID()
    {
        return fOriginalExceptionMessageID;
    }

    
    public String getOriginalExceptionClass()
    {
        return fOriginalExceptionClass;
    }

    
    public String getOriginalExceptionStackTrace()
    {
        return fOriginalExceptionStackTrace;
    }
}
