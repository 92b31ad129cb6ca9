package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.util.MatlabIdentified;

/**
 * An MJSException which carries the message, message identifier, class name and stack trace of an original
 * exception as plain strings, so that it can be transferred between server and client.
 */
public class TransferableMJSException extends MJSException implements I18nMatlabIdentifiedException
{
  private static final long serialVersionUID = 1L;
  
  // Properties of this exception
  private final String fMessageID;

  // Properties of the cause
  private final String fOriginalExceptionMessageID;
  private final String fOriginalExceptionMessage;
  private final String fOriginalExceptionLocalizedMessage;
  private final String fOriginalExceptionClass;
  private final String fOriginalExceptionStackTrace;
  
  /**
   * The DEFAULT_MESSAGE_ID showing the top-level message-ID.
   */
  public static final String DEFAULT_MESSAGE_ID = "parallel:cluster:MJSServerError";
  
  /** Constructor used by the createException method and subclasses */
  protected TransferableMJSException(String messageID,
                                     String originalExceptionMessageID,
                                     String originalExceptionMessage,
                                     String originalExceptionLocalizedMessage,
                                     String originalExceptionClass,
                                     String originalExceptionStackTrace)
  {
    // No cause or message is given to super. getMessage and getLocalizedMessage return the stored
    // strings instead.
    fMessageID = messageID;
    fOriginalExceptionMessageID = originalExceptionMessageID;
    fOriginalExceptionMessage = originalExceptionMessage;
    fOriginalExceptionLocalizedMessage = originalExceptionLocalizedMessage;
    fOriginalExceptionClass = originalExceptionClass;
    fOriginalExceptionStackTrace = originalExceptionStackTrace;
  }

  /**
   * Create a TransferableMJSException from the specified exception. If the cause is
   * already transferable, then it will simply be returned.
   * If the argument is null, NullPointerException is thrown.

   * @param cause the cause to copy info from
   * @return the transferable exception
   */
  public static TransferableMJSException createException(Throwable cause)
  {
    // An exception that is already transferable, including
    // TransferableAuthorisationFailedException, is returned unchanged rather than wrapped again.
    if(cause instanceof TransferableMJSException) {
      return ((TransferableMJSException)cause);
    } else if(cause instanceof TransferableIOException) {
      final TransferableIOException transferableIOException = (TransferableIOException)cause;
      // Converting from the IO variant copies its original-exception fields, and the top-level ID
      // is reset to DEFAULT_MESSAGE_ID.
      return new TransferableMJSException(DEFAULT_MESSAGE_ID,
                                          transferableIOException.getOriginalExceptionMessageID(),
                                          transferableIOException.getMessage(),
                                          transferableIOException.getLocalizedMessage(),
                                          transferableIOException.getOriginalExceptionClass(),
                                          transferableIOException.getOriginalExceptionStackTrace());
    } else if(cause instanceof AuthorisationFailedException)  {
      // Authorisation failures build their own transferable subclass, so the rejected user
      // identity is kept. This branch comes after the first one, so a transferable subclass never
      // reaches it.
      return ((AuthorisationFailedException)cause).toTransferableException();
    } else {    
      // A cause without a MatlabIdentified ID gets the fixed fallback ID.
      final String id = (cause instanceof MatlabIdentified) ? 
                        ((MatlabIdentified)cause).getMessageID() : 
                        "parallel:cluster:UnidentifiedJavaException";
      // Both message slots take cause.getMessage(), so they are identical and may be null. A null
      // cause throws NullPointerException.
      return new TransferableMJSException(DEFAULT_MESSAGE_ID,
                                          id,
                                          cause.getMessage(),
                                          cause.getMessage(),
                                          cause.getClass().getName(),
                                          ExceptionUtils.getStackTraceString(cause));
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public String getMessageID()
  {
    // This is the top-level ID. The cause's ID is available from getOriginalExceptionMessageID.
    return fMessageID;
  }
  
  /** {@inheritDoc} */
  @Override
  public String getMessage()
  {
    // This returns the original exception's message, not a text for DEFAULT_MESSAGE_ID.
    return fOriginalExceptionMessage;
  }

  /** {@inheritDoc} */
  @Override
  public String getLocalizedMessage()
  {
    return fOriginalExceptionLocalizedMessage;
  }

  /**
   * Getter to obtain the message identifier of the original exception that caused this exception to be thrown (if
   * any).
   * 
   * @return the message identifier of the original exception.
   */ 
  public String getOriginalExceptionMessageID()
  {
    return fOriginalExceptionMessageID;
  }
  
  /**
   * Getter to obtain name of the original exception class that caused this exception to be thrown (if any).
   * 
   * @return the class name of the original exception.
   */ 
  public String getOriginalExceptionClass()
  {
    return fOriginalExceptionClass;
  }
  
  /**
   * Getter to obtain stack trace of the original exception that caused this exception to be thrown (if any).
   * 
   * @return the stack trace obtained is stored as a string.
   */ 
  public String getOriginalExceptionStackTrace()
  {
    return fOriginalExceptionStackTrace;
  }
}
