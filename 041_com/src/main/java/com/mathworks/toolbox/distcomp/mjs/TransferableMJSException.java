package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.util.MatlabIdentified;

/**
 * Exception that can be transfered across RMI boundaries. Capture as much of the original
 * exception as is of use in reconstructing the original, with as much as possible of the
 * original state including stack trace.
 *
 */
public class TransferableMJSException extends MJSException implements I18nMatlabIdentifiedException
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
     * Transient, so after deserialization it is null and getOriginalException returns null.
     */
    private final transient Throwable  fOriginalException;


    /**
     * The message ID given to transferable exceptions
     * created by createException
     */
    public static final String  DEFAULT_MESSAGE_ID = "parallel:cluster:MJSServerError";

    /**
     * Constructor, 
     *
     * @param messageID the message ID
     * @param originalExceptionMessageID the message ID of the original Exception, if available
     * @param originalExceptionMessage  message of the original Exception
     * @param originalExceptionLocalizedMessage localized message of the original I18nMatlabIdentifiedException if
     *  applicable or just a copy of the original Exception message
     * @param originalExceptionClass a String representation of the Class of the original exception
     * @param originalExceptionStackTrace a stack trace of the original exception as a String
     * @param originalException the original exception (or one that will be relabelled in matlab). 
     * Transient to avoid serialisation of data that is either not needed or usable in client.  
     * However, is still set for Java exception handling.         
     */
    protected TransferableMJSException(final String messageID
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
     * Create transferable exception from the original.
     *
     * @param e An exception
     * 
     * @return An exception that can be safely transferred across RMI boundaries.
     */
    public static TransferableMJSException createException(final Throwable e)
    {
        // Passed through unchanged when already of this type.
        if (e instanceof TransferableMJSException)
        {
            return (TransferableMJSException) e;
        }
        
        // The IO variant's fields are carried over, while the outer message ID becomes
        // DEFAULT_MESSAGE_ID.
        if (e instanceof TransferableIOException)
        {
            final TransferableIOException ex = (TransferableIOException) e;
            return new TransferableMJSException(DEFAULT_MESSAGE_ID
                                             , ex.getOriginalExceptionMessageID()
                                             , ex.getMessage()
                                             , ex.getLocalizedMessage()
                                             , ex.getOriginalExceptionClass()
                                             , ex.getOriginalExceptionStackTrace()
                                             , e);
        }
        
        // Tested only after both transferable types, so those are never handed to the provider.
        if (e instanceof TransferableMJSExceptionProvider)
        {
            // Allow the implementor of this interface to
            // bisect this from the local object
            return ((TransferableMJSExceptionProvider) e).toTransferableException();
        }
        
        // Default handling of exceptions
        
        final String messageID  = e instanceof MatlabIdentified ? 
                                  ((MatlabIdentified) e).getMessageID()
                                : "parallel:cluster:UnidentifiedJavaException";
        
        // A null e reaches this call and throws NullPointerException. The message may also be
        // null.
        final String message    = e.getMessage();
        
        // If the MATLAB equivalent to get localized message is not present
        // it isn't usually an I18n exception so just use the same message
        final String localizedMessage = e instanceof I18nMatlabIdentifiedException ?
                                        e.getLocalizedMessage()
                                      : e.getMessage();
        
        final String theClass       = e.getClass().getName();
        // The trace is a string so it remains readable after the transient original is dropped in
        // transfer.
        final String stackTrace     = ExceptionUtils.getStackTraceString(e);

        // The original's message ID is kept second, and DEFAULT_MESSAGE_ID is always the outer ID.
        // A non-identified exception stores "parallel:cluster:UnidentifiedJavaException".
        return new TransferableMJSException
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
        // Throwable's own message is never set by the constructor, so this override supplies it.
        return fOriginalExceptionMessage;
    }

    @Override
    public String getLocalizedMessage()
    {
        // For non-internationalized exceptions built by the default path this equals getMessage.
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
